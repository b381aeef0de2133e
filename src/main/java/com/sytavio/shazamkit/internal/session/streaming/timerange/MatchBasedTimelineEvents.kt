/*
 * Indexes a match's media items by their time ranges so that a timeline can ask two things: the
 * next range bound after an offset, and which items are valid at an offset. Range bounds are
 * stored in seconds on the items and converted to milliseconds here. Items without ranges always
 * count as valid.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.internal.extensions.contains

internal class MatchBasedTimelineEvents(private val originalMatch: MatchResult.Match) :
    TimelineEvents {

    /**
     * These hold the lower and upper bounds in milliseconds; the sets drop a bound that several
     * ranges share.
     */
    private val ingressTimes: MutableSet<Double> = LinkedHashSet()
    private val egressTimes: MutableSet<Double> = LinkedHashSet()
    private val timeRangedMatchedMediaItems: MutableList<MatchedMediaItem> = ArrayList()
    private val alwaysValidMatchedMediaItems: MutableList<MatchedMediaItem> = ArrayList()

    init {
        originalMatch.matchedMediaItems.forEach { item ->
            if (item.timeRanges.isNotEmpty()) {
                timeRangedMatchedMediaItems += item

                item.timeRanges.forEach {
                    ingressTimes += secondsToMillis(it.lowerBound)
                    egressTimes += secondsToMillis(it.upperBound)
                }
            } else {
                // Valid forever if No Time Range Requirements
                alwaysValidMatchedMediaItems += item
            }
        }
    }

    /**
     * Merges both bound sets and returns the smallest bound strictly greater than offsetInMs. For
     * example, bounds 5000 and 9000 with an offset of 5000 give 9000. Past the last bound it
     * returns null.
     */
    override fun findNextEventTime(offsetInMs: Double): Double? {
        return (ingressTimes + egressTimes)
            .sorted()
            .firstOrNull { it > offsetInMs }
    }

    private fun secondsToMillis(seconds: Double): Double {
        return seconds * 1000
    }

    // Non-positive values are returned unchanged
    private fun millisToSeconds(millis: Double): Double {
        if (millis > 0.0) {
            return millis / 1000
        }
        return millis
    }

    override fun findMatchedMediaItemsValidAt(offsetInMs: Double): MatchResult.Match {
        val timeRangedMatches = timeRangedMatchedMediaItems
            .filter { item ->
                val timeRanges = item.timeRanges
                if (timeRanges.isEmpty()) {
                    return@filter false
                }
                timeRanges.any { it.contains(millisToSeconds(offsetInMs)) }
            }
        // Ranged items come first, followed by the always-valid ones.
        return MatchResult.Match(timeRangedMatches + alwaysValidMatchedMediaItems, originalMatch.querySignature)
    }
}

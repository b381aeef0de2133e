/*
 * Keeps the items that have no ranges, plus the items whose time ranges contain the moment the
 * query signature ends. If nothing survives, the match goes to removeMatchedMediaItems instead.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.extensions.contains

internal class TimeRangedMatchFilter(
    private val removeMatchedMediaItems: (MatchResult.Match) -> MatchResult.Match
) : (MatchResult.Match) -> MatchResult.Match {

    private fun hasTimeRangeValidNow(matchedMediaItem: MatchedMediaItem, sig: Signature): Boolean {
        // An item with no match offset is kept as valid.
        val offsetInMs = matchedMediaItem.matchOffsetInMs ?: return true
        val timeRanges = matchedMediaItem.timeRanges
        if (timeRanges.isEmpty()) {
            return false
        }

        // "Now" is the match offset plus the signature length, in seconds: an offset of 3000 ms
        // and a duration of 2000 ms give 5.0.
        val nowOffsetInSeconds = (offsetInMs.toDouble() + sig.durationInMs).millisToSeconds()

        timeRanges.forEach {
            if (it.contains(nowOffsetInSeconds)) {
                return true
            }
        }
        return false
    }

    // Non-positive values are returned unchanged
    private fun Double.millisToSeconds(): Double {
        if (this > 0.0) {
            return this / 1000
        }
        return this
    }

    override fun invoke(match: MatchResult.Match): MatchResult.Match {
        // An empty match is returned as is, and removeMatchedMediaItems is not called.
        if (match.matchedMediaItems.isEmpty()) {
            return match
        }
        val currentlyValidMatchedMediaItems = match.matchedMediaItems.filter { matchedMediaItem ->
            val hasTimeRange = matchedMediaItem.timeRanges.isNotEmpty()
            if (!hasTimeRange) {
                return@filter true
            }
            hasTimeRangeValidNow(matchedMediaItem, match.querySignature)
        }

        // This can only happen when some items had ranges and none of them contained now, since
        // unranged items always pass.
        if (currentlyValidMatchedMediaItems.isEmpty()) {
            return removeMatchedMediaItems(match)
        }

        return MatchResult.Match(currentlyValidMatchedMediaItems, match.querySignature)
    }
}

/*
 * Gives the next event offset in milliseconds and the match that is valid at an offset.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult

internal interface TimelineEvents {

    fun findNextEventTime(offsetInMs: Double): Double?

    fun findMatchedMediaItemsValidAt(offsetInMs: Double): MatchResult.Match
}

/*
 * Supplies a function that turns a match into a Timeline, backed by a fresh TimelineFactory
 * created on every call.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.session.streaming.timerange.Timeline
import com.sytavio.shazamkit.internal.session.streaming.timerange.TimelineFactory

internal object TimeRangesBasedTimelineFactoryInjector {
    fun timeRangesBasedTimelineFactory(): (MatchResult.Match) -> Timeline = TimelineFactory()
}

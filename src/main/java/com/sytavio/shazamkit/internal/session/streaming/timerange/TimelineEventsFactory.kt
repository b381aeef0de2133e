/*
 * Builds a new time-range based TimelineEvents for the given match on each call.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult

internal class TimelineEventsFactory : (MatchResult.Match) -> TimelineEvents {

    override fun invoke(match: MatchResult.Match): TimelineEvents =
        MatchBasedTimelineEvents(match)
}

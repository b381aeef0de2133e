package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult

/**
 * This class creates Timeline comprising of MatchResults which are valid at a specific endTime.
 */
internal class TimelineFactory : (MatchResult.Match) -> Timeline {

    /**
     * Events come from the match's time ranges; offsets are rewritten to each event time and audio
     * start timestamps shifted by the wait.
     */
    override fun invoke(match: MatchResult.Match): Timeline {
        val timelineEvents = TimelineEventsFactory().invoke(match)
        return TimeRangesBasedTimeline(
            matchResult = match,
            timelineEvents = timelineEvents,
            updateMatchOffset = MatchOffsetUpdater(),
            delayMatchAudioStartTimestamp = MatchAudioStartTimeStampDelayer()
        )
    }
}

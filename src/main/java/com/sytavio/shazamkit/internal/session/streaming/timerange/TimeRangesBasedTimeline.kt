/*
 * Turns one match into a cold flow of later results. Starting from the moment the query audio
 * ended, the flow sleeps until each next bound. At each bound it takes the valid items, sets their
 * offset and shifts their audio start timestamp by the wait.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive

/**
 * Emits a delayed match result at each event time of [timelineEvents], i.e. at the bounds
 * of the time ranges of the matched media items.
 */
internal class TimeRangesBasedTimeline(
    private val matchResult: MatchResult.Match,
    private val timelineEvents: TimelineEvents,
    private val updateMatchOffset: (MatchResult.Match, Double) -> MatchResult.Match,
    private val delayMatchAudioStartTimestamp: (MatchResult.Match, Double) -> MatchResult.Match
) : Timeline {
    /**
     * The offset is taken from the first item only; with no items or no offset, delayedResults is
     * an empty flow.
     */
    private val creationOffset: Double? =
        matchResult.matchedMediaItems.firstOrNull()?.matchOffsetInMs?.toDouble()

    private val sigDurationInMs: Long = matchResult.querySignature.durationInMs

    override fun delayedResults(): Flow<MatchResult> {
        if (creationOffset == null) {
            return emptyFlow()
        }

        return flow {
            // The walk starts at the end of the query audio. For example, offset 3000 plus
            // duration 2000 gives 5000; a bound at 9000 then means a wait of 4000 ms and an
            // emitted offset of 7000.
            var previous = creationOffset + sigDurationInMs
            do {
                val nextEventTime = timelineEvents.findNextEventTime(previous)
                if (!currentCoroutineContext().isActive || nextEventTime == null) {
                    break
                }

                val millisWait = nextEventTime - previous
                delay(millisWait.toLong())

                val validNow = timelineEvents.findMatchedMediaItemsValidAt(nextEventTime)

                val offsetCorrectedMatch = updateMatchOffset(validNow, nextEventTime - sigDurationInMs)

                val finalMatch = delayMatchAudioStartTimestamp(offsetCorrectedMatch, millisWait)

                emit(finalMatch)

                previous = nextEventTime
            } while (true)
        }
    }
}

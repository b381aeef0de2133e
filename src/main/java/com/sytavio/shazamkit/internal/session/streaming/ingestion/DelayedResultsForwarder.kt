/*
 * Runs as a suspend function of a scope: for a match it builds a timeline and collects its delayed
 * results through DelayedResultCollector.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.MatchResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

// Forwards the delayed results of a matched timeline into the channel.
internal class DelayedResultsForwarder(
    private val value: MatchResult,
    private val session: MatcherBasedStreamingSession,
    private val channelFlow: ProducerScope<MatchResult>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Other result kinds have no timeline here, so nothing is forwarded.
        if (value is MatchResult.Match) {
            session.timelineFactory(value).delayedResults()
                .collect(DelayedResultCollector(channelFlow))
        }
    }
}

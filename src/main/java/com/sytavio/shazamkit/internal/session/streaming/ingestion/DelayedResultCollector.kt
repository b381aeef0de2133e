/*
 * Adapts a flow of delayed match results to a producer channel: each value is logged, then sent,
 * suspending until the channel accepts it.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.log.ShazamKitLogger

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class DelayedResultCollector(
    private val channel: ProducerScope<MatchResult>
) : FlowCollector<MatchResult> {
    override suspend fun emit(value: MatchResult) {
        ShazamKitLogger.lazyLog(DelayedMatchResultLogMessage)
        channel.send(value)
    }
}

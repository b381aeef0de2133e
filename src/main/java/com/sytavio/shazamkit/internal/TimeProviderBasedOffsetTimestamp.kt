/*
 * Measures time elapsed since a start point on an injected clock, so a test clock can drive it.
 */
package com.sytavio.shazamkit.internal

internal class TimeProviderBasedOffsetTimestamp(
    private val timeProvider: TimeProvider,
    private val firstFlowedChunkTimestamp: Long,
) : OffsetTimestamp {
    override val timePassedSinceTimestampInMs: Long
        get() = timeProvider.currentTimeMillis() - firstFlowedChunkTimestamp

    /**
     * Returns a new timestamp and leaves this one unchanged; the fraction is dropped, so adding
     * 1.9 moves the start by 1 ms.
     */
    override fun add(deltaInMs: Double): OffsetTimestamp =
        TimeProviderBasedOffsetTimestamp(timeProvider, firstFlowedChunkTimestamp + deltaInMs.toLong())
}

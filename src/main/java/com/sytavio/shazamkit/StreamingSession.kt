package com.sytavio.shazamkit

import kotlinx.coroutines.flow.Flow

public interface StreamingSession {
    public val catalog: Catalog

    /**
     * Adds 16-bit PCM audio as it is recorded; an empty array gives a [MatchResult.Error] on
     * [recognitionResults].
     *
     * @param timestampInMs When the audio was recorded, in milliseconds of
     *   [System.currentTimeMillis].
     */
    public fun matchStream(audioData: ByteArray, meaningfulLengthInBytes: Int, timestampInMs: Long)

    /**
     * The results of matching the streamed audio, one after another, as long as it is collected.
     */
    public fun recognitionResults(): Flow<MatchResult>
}

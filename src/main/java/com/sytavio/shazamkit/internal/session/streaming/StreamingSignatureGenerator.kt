package com.sytavio.shazamkit.internal.session.streaming

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.SignatureGenerator

/**
 * Adds duration tracking to signature generation so callers can wait until enough audio has been
 * added.
 */
public interface StreamingSignatureGenerator : SignatureGenerator {
    /**
     * Get the duration of the audio that was added to [SignatureGenerator] in order to generate the signature
     */
    public val audioDurationMs: Long

    /**
     * Generates signature of at least [durationMs] based on the available input audio samples.
     *
     * @param durationMs Expected duration in milliseconds.
     */
    public suspend fun generateSignatureWithAtLeastDurationMs(durationMs: Long): Signature
}

package com.sytavio.shazamkit

public interface SignatureGenerator {
    /**
     * Adds 16-bit PCM audio at the generator's sample rate.
     *
     * @param meaningfulLengthInBytes How many bytes of [audioData] hold audio.
     * @param timestamp When the audio was recorded, in milliseconds of [System.currentTimeMillis];
     *   the first timestamp marks the audio start that predicted match offsets count from.
     */
    public fun append(audioData: ByteArray, meaningfulLengthInBytes: Int, timestamp: Long)

    /**
     * Makes a signature of all the audio appended so far.
     */
    public fun generateSignature(): Signature
}

/*
 * Turns a byte count of 16-bit PCM audio into whole milliseconds for a fixed sample rate, using
 * integer steps that drop any remainder.
 */
package com.sytavio.shazamkit.internal.session

import com.sytavio.shazamkit.AudioSampleRateInHz

/**
 * For example, 3200 bytes at 16000 Hz gives 1600 samples, times 1000 is 1,600,000, and divided by
 * 16000 is 100 ms.
 */
internal class AudioDurationCalculator(
    private val audioSampleRateInHz: AudioSampleRateInHz
) : (Int) -> Long {

    /**
     * Calculates how long the PCM 16bit audio byte array is, in milliseconds.
     * PCM 16bit encoding means that a pair of bytes represents a sample.
     * Thus, the number of samples is derived by dividing the number of bytes by 2.
     */
    override fun invoke(bytesLength: Int): Long =
        bytesLength
            .div(ENCODING_PCM_16BIT_BYTE_ALLOCATION)
            .times(SECOND_IN_MS)
            .div(audioSampleRateInHz.value)
            .toLong()

    companion object {
        private const val ENCODING_PCM_16BIT_BYTE_ALLOCATION = 2
        private const val SECOND_IN_MS = 1000
    }
}

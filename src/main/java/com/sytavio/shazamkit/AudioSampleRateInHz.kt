package com.sytavio.shazamkit

/**
 * The sample rates, in hertz, that signatures can be generated from.
 */
public enum class AudioSampleRateInHz(public val value: Int) {
    SAMPLE_RATE_48000(48000),
    SAMPLE_RATE_44100(44100),
    SAMPLE_RATE_32000(32000),
    SAMPLE_RATE_16000(16000),
}

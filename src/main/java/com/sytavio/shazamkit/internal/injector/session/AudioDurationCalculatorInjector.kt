/*
 * Provides a function from an Int to a Long duration, built by AudioDurationCalculator for the
 * given sample rate, with a new calculator per call.
 */
package com.sytavio.shazamkit.internal.injector.session

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.internal.session.AudioDurationCalculator

internal object AudioDurationCalculatorInjector {
    fun audioDurationCalculator(audioSampleRateInHz: AudioSampleRateInHz): (Int) -> Long =
        AudioDurationCalculator(audioSampleRateInHz)
}

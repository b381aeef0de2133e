/*
 * Either a final match, or an intermission carrying a recording pause and an optional next retry
 * duration, in milliseconds.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.MatchResult

internal sealed class ProgressiveRecognitionResult {
    data class FinalResult(val recognitionResult: MatchResult) : ProgressiveRecognitionResult()

    data class Intermission(
        val recordingIntermissionMs: Long,
        val retryMs: Long?
    ) : ProgressiveRecognitionResult()
}

/*
 * Produces one progressive recognition result for a retry duration in milliseconds.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

internal interface RetryMatcher {
    suspend fun progressiveResult(retryMs: Long): ProgressiveRecognitionResult
}

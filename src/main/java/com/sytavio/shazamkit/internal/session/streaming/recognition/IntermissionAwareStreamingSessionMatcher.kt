/*
 * Asks a RetryMatcher for progressive results on the given dispatcher until one is final. On each
 * intermission, it sets the next retry duration, waits out the recording pause and resets the
 * signature before asking again.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureProducer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class IntermissionAwareStreamingSessionMatcher(
    private val catalog: Catalog,
    private val retryMatcher: RetryMatcher,
    private val signatureProducer: SignatureProducer,
    private val dispatcher: CoroutineDispatcher
) : StreamingSessionMatcher {

    override suspend fun collectMatch(): MatchResult = withContext(dispatcher) {
        // The retry duration starts at the catalog's minimum query signature duration. It falls
        // back to that value whenever an intermission has a null retryMs.
        val initialRetryMs = catalog.minimumQuerySignatureDurationInMs
        var retryMs = initialRetryMs
        while (true) {
            // Throws if the coroutine is cancelled, so the otherwise endless loop stops.
            ensureActive()
            when (val progressiveResult = retryMatcher.progressiveResult(retryMs)) {
                is ProgressiveRecognitionResult.FinalResult -> {
                    return@withContext progressiveResult.recognitionResult
                }

                is ProgressiveRecognitionResult.Intermission -> {
                    retryMs = progressiveResult.retryMs ?: initialRetryMs
                    delay(progressiveResult.recordingIntermissionMs)
                    // Start a fresh signature once recording resumes after the intermission
                    signatureProducer.resetSignature()
                }
            }
        }
        @Suppress("UNREACHABLE_CODE")
        throw IllegalStateException()
    }
}

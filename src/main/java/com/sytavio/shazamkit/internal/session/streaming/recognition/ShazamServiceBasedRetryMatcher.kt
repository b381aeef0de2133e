/*
 * Recognizes streaming audio by sending signatures of a growing minimum length to a recognition
 * service until the outcome settles. recognizeProgressively runs the loop, taking the next minimum
 * duration from canRetryWaitingAtLeast and the decision to continue from shouldTryAgain.
 * progressiveResult then maps the last outcome to either a final MatchResult or an intermission
 * that asks the caller to pause recording. One fresh tag id covers all requests made by a single
 * call.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.TagIdGenerator
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator

internal class ShazamServiceBasedRetryMatcher(
    private val signatureGenerator: StreamingSignatureGenerator,
    private val recognitionUseCase: RecognitionUseCase,
    private val mapResponseToMatchResult: (RecognitionResult, Signature) -> MatchResult,
    private val mapRecognitionErrorToShazamKitMatchException: (RecognitionError) -> ShazamKitMatchException,
    private val tagIdGenerator: TagIdGenerator,
    private val catalog: Catalog,
) : RetryMatcher {

    /**
     * The message is built only inside lazyLog. For a match it lists the titles of the matched
     * items, and a missing title becomes an empty entry.
     */
    private fun logFinalResult(recognitionResult: MatchResult) {
        ShazamKitLogger.lazyLog {
            val recognitionResultDescription = when (recognitionResult) {
                is MatchResult.Match -> "Match: ${recognitionResult.matchedMediaItems.joinToString(",") { it.title ?: "" }}"
                is MatchResult.NoMatch -> "No Match"
                is MatchResult.Error -> "Error"
            }

            "Recognition terminated with $recognitionResultDescription."
        }
    }

    /**
     * Returns whether another request may be made and the minimum signature duration for it. A
     * success always allows it, using retryMs as the new duration or 0 when retryMs is absent; a
     * failure defers to canWaitLonger.
     */
    private fun canRetryWaitingAtLeast(
        signatureDurationMs: Long,
        recognition: ShazamKitResult<RecognitionError, RecognitionResult>,
    ): Pair<Boolean, Long> = when (recognition) {
        is ShazamKitResult.Failure -> recognition.reason.also {
            ShazamKitLogger.lazyLog {
                "Request failed: $it"
            }
        }.let { canWaitLonger(signatureDurationMs, it) }
        is ShazamKitResult.Success -> recognition.data.let {
            true to (it.retryMs ?: 0L)
        }
    }

    /**
     * A recoverable error allows one jump straight to the catalog maximum. With a maximum of
     * 12000ms, a failed 3000ms request moves to 12000ms, but a failure at 12000ms returns false
     * and ends the loop.
     */
    private fun canWaitLonger(
        signatureDurationMs: Long,
        recognitionError: RecognitionError
    ): Pair<Boolean, Long> {
        return if (recognitionError.isRecoverable && signatureDurationMs < catalog.maximumQuerySignatureDurationInMs) {
            true to catalog.maximumQuerySignatureDurationInMs
        }
        else false to 0L
    }

    /**
     * This is the second gate after canRetryWaitingAtLeast. A success repeats only when there is
     * no intermission, retryMs is positive and no matches were found; any match, pause or missing
     * retryMs ends the loop.
     */
    private fun shouldTryAgain(recognition: ShazamKitResult<RecognitionError, RecognitionResult>): Boolean = when (recognition) {
        is ShazamKitResult.Failure -> recognition.reason.isRecoverable
        is ShazamKitResult.Success -> recognition.data.let {
            it.recordingIntermissionInSeconds == 0 && it.retryMs.isPositive() && it.matches.isEmpty()
        }
    }

    /**
     * Returns the final response together with the signature that produced it, so an error or a
     * match can carry that signature.
     */
    private suspend fun recognizeProgressively(
        initialSignatureDurationInMillis: Long,
        tagId: TagId,
    ): Pair<ShazamKitResult<RecognitionError, RecognitionResult>, Signature> {
        var loopSignatureDurationMillis = initialSignatureDurationInMillis
        while (true) {
            ShazamKitLogger.lazyLog { "Waiting for at least ${loopSignatureDurationMillis}ms of audio." }

            val signature = signatureGenerator
                .generateSignatureWithAtLeastDurationMs(loopSignatureDurationMillis)

            ShazamKitLogger.lazyLog { "Request with a signature of ${signature.durationInMs}ms." }

            val result = recognitionUseCase
                .recognize(signature, tagId = tagId)

            // The requested minimum is passed here, not signature.durationInMs, so a longer
            // generated signature does not affect the comparison with the catalog maximum.
            val (tryAgain, delaySignatureMs) = canRetryWaitingAtLeast(loopSignatureDurationMillis, result)

            if (tryAgain) {
                loopSignatureDurationMillis = delaySignatureMs

                if (shouldTryAgain(result)) {
                    continue
                }
            }

            return result to signature
        }
    }

    /**
     * Null counts as not positive, so a response without retryMs never triggers another request.
     */
    private fun Long?.isPositive() = this?.let { it > 0 } ?: false

    private companion object {
        const val MILLIS_IN_A_SECOND = 1_000L
    }

    /**
     * retryMs is used as the first minimum signature duration.
     */
    override suspend fun progressiveResult(retryMs: Long): ProgressiveRecognitionResult {

        val (result, signature) = recognizeProgressively(retryMs, tagIdGenerator.generate())

        return when (result) {
            is ShazamKitResult.Failure -> {
                MatchResult.Error(mapRecognitionErrorToShazamKitMatchException(result.reason), signature).also {
                    logFinalResult(it)
                }.let(ProgressiveRecognitionResult::FinalResult)
            }
            is ShazamKitResult.Success -> {
                // An intermission of zero makes the response final, and it passes through the
                // injected mapper. Any other value pauses recording for that many seconds,
                // converted to milliseconds (3 becomes 3000), and retryMs is forwarded unchanged.
                result.data.let { recognitionResult ->
                    if (recognitionResult.recordingIntermissionInSeconds == 0) {
                        val retrievedMatchResult = mapResponseToMatchResult(recognitionResult, signature)

                        logFinalResult(retrievedMatchResult)

                        ProgressiveRecognitionResult.FinalResult(retrievedMatchResult)
                    } else {
                        (recognitionResult.recordingIntermissionInSeconds * MILLIS_IN_A_SECOND)
                            .also {
                                ShazamKitLogger.lazyLog { "Recognition paused for ${it}ms." }
                            }
                            .let {
                                ProgressiveRecognitionResult.Intermission(
                                    recordingIntermissionMs = it,
                                    retryMs = recognitionResult.retryMs
                                )
                            }
                    }
                }
            }
        }

    }

}

/*
 * Drives the retrying matcher through scripted recognition answers and records the signature
 * length it asks for each time. The fake generator logs each requested duration and returns a
 * signature 1 ms longer. The fake use case hands out the scripted answers in order, one for each
 * recognize call. Each run starts with a 3 s request against a catalog that accepts 3 to 12 s. The
 * test then checks the final or intermission result together with the list of durations asked for.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchError
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.TimeProviderBasedOffsetTimestamp
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.TagIdGenerator
import com.sytavio.shazamkit.internal.catalog.mapper.MatchToMatchedMediaItemMapper
import com.sytavio.shazamkit.internal.catalog.mapper.RecognitionErrorToShazamKitMatchExceptionMapper
import com.sytavio.shazamkit.internal.catalog.mapper.RecognitionResultToMatchResultMapper
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShazamServiceBasedRetryMatcherTest {
    private val timestamp = TimeProviderBasedOffsetTimestamp({ 0L }, 0L)
    private val requestedDurations = mutableListOf<Long>()

    private val generator = object : StreamingSignatureGenerator {
        override val audioDurationMs = 0L
        override suspend fun generateSignatureWithAtLeastDurationMs(durationMs: Long): Signature {
            requestedDurations += durationMs
            // Returning one more millisecond than asked keeps the signature at or above the
            // requested length.
            return Signature(byteArrayOf(), durationMs + 1, timestamp)
        }
        override fun append(audioData: ByteArray, meaningfulLengthInBytes: Int, timestamp: Long) = Unit
        override fun generateSignature() = Signature(byteArrayOf(), 0, timestamp)
    }

    private val catalog = object : Catalog {
        override val minimumQuerySignatureDurationInMs = 3_000L
        override val maximumQuerySignatureDurationInMs = 12_000L
    }

    private fun result(answers: List<ShazamKitResult<RecognitionError, RecognitionResult>>): ProgressiveRecognitionResult {
        val remaining = answers.toMutableList()
        val useCase = object : RecognitionUseCase {
            // Each call takes the next scripted answer; a call past the end of the script would
            // throw from removeAt.
            override suspend fun recognize(signature: Signature, tagId: TagId) = remaining.removeAt(0)
        }
        // Cleared on each run, so each assertion sees only the durations from that run.
        requestedDurations.clear()
        return runBlocking {
            ShazamServiceBasedRetryMatcher(
                generator, useCase, RecognitionResultToMatchResultMapper(MatchToMatchedMediaItemMapper),
                RecognitionErrorToShazamKitMatchExceptionMapper, TagIdGenerator(), catalog,
            ).progressiveResult(3_000)
        }
    }

    /**
     * Builds a result with no matches. retryMs is the signature length to ask for next, or null
     * for none, and the intermission is in seconds.
     */
    private fun noMatch(retryMs: Long?, intermissionInSeconds: Int = 0) =
        ShazamKitResult.Success(RecognitionResult(emptyList(), retryMs, intermissionInSeconds))

    private fun error(recoverable: Boolean) =
        ShazamKitResult.Failure(RecognitionError(RecognitionClientErrorType.INVALID_SIGNATURE, recoverable))

    private fun finalResult(result: ProgressiveRecognitionResult) =
        (result as ProgressiveRecognitionResult.FinalResult).recognitionResult

    @Test
    fun retriesNoMatchAndRecoverableErrorsThenReturnsTheLastResult() {
        val match = Match(1.0, 0f, 0f, timestamp, MediaItem(mapOf(MediaItem.TITLE to "One")))
        // The no-match answer asks for 6 s, so the second recognition uses a 6 s signature and
        // returns the match.
        val matched = finalResult(result(listOf(noMatch(6_000), ShazamKitResult.Success(RecognitionResult(listOf(match), null, 0)))))
        assertEquals("One", (matched as MatchResult.Match).matchedMediaItems.single().title)
        assertEquals(listOf(3_000L, 6_000L), requestedDurations)

        // A no-match answer without retryMs ends the run after the first request.
        assertEquals(MatchResult.NoMatch::class, finalResult(result(listOf(noMatch(null)))).javaClass.kotlin)
        assertEquals(listOf(3_000L), requestedDurations)

        // After the first recoverable error the retry asks for 12 s, the catalog maximum, and the
        // second error becomes the final result.
        val failed = finalResult(result(listOf(error(recoverable = true), error(recoverable = true))))
        assertEquals(MatchError.INVALID_SIGNATURE, (failed as MatchResult.Error).exception.matchError)
        assertEquals(listOf(3_000L, 12_000L), requestedDurations)

        // A non-recoverable error is returned at once, with no retry.
        assertEquals(MatchResult.Error::class, finalResult(result(listOf(error(recoverable = false)))).javaClass.kotlin)
        assertEquals(listOf(3_000L), requestedDurations)
    }

    @Test
    fun anIntermissionPausesRecordingBeforeTheNextRetry() {
        // A 2 s intermission comes back as 2 000 ms, alongside the 9 s asked for, and the matcher
        // makes no second request.
        assertEquals(ProgressiveRecognitionResult.Intermission(2_000, 9_000), result(listOf(noMatch(9_000, intermissionInSeconds = 2))))
        assertEquals(listOf(3_000L), requestedDurations)
    }
}

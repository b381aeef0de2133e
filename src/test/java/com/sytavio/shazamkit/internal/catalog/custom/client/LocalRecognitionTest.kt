/*
 * Tests the local recognition path in two layers. LocalClientBasedRecognitionUseCase runs over a
 * client stub that returns a fixed answer, to check how no-match, match and error answers map to
 * RecognitionResult and RecognitionError. LocalSearcherBasedLocalRecognitionClient runs over a
 * searcher stub, to check that search failures are wrapped as results while cancellation still
 * escapes.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.TimeProviderBasedOffsetTimestamp
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.mapper.RecognitionClientErrorToRecognitionErrorMapper
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalRecognitionTest {
    /**
     * One random tag id serves every call, since the stubs ignore it.
     */
    private val tagId = TagId(UUID.randomUUID())

    /**
     * The signature's bytes and timestamp do not matter here. Only the duration varies, and it
     * drives the retry time.
     */
    private fun signature(durationInMs: Long) =
        Signature(byteArrayOf(1), durationInMs, TimeProviderBasedOffsetTimestamp({ 0L }, 0L))

    /**
     * Every recognize call returns the given answer, whatever signature and tag it receives.
     */
    private fun useCase(answer: ShazamKitResult<RecognitionClientError, LocalRecognition>) =
        LocalClientBasedRecognitionUseCase(
            object : LocalRecognitionClient {
                override suspend fun recognize(signature: Signature, tagId: TagId) = answer
            },
            LocalRecognitionToRecognitionResultMapper,
            RecognitionClientErrorToRecognitionErrorMapper,
        )

    private fun searcher(search: () -> LocalRecognition) = object : LocalSearcher {
        override suspend fun prepareForRecognition() = Unit
        override fun search(signature: Signature) = search()
    }

    @Test
    fun noMatchRetriesWithOneMoreSecondUntilPastTwelveSeconds() = runBlocking {
        val useCase = useCase(ShazamKitResult.Success(LocalRecognition.NoMatch))
        // No match asks for a retry with one more second of audio: 5000 ms gives 6000, and 12,000
        // gives 13,000. At 12,001 the audio is past twelve seconds, so the retry time is 0.
        for ((duration, retry) in listOf(5_000L to 6_000L, 12_000L to 13_000L, 12_001L to 0L)) {
            val result = useCase.recognize(signature(duration), tagId)
            assertEquals(ShazamKitResult.Success(RecognitionResult(emptyList(), retry, 0)), result)
        }
    }

    @Test
    fun matchesAndErrorsAreMapped() = runBlocking {
        val item = MediaItem(mapOf(MediaItem.TITLE to "One"))
        // The last Match argument, 2500 ms, becomes the match's offset of 2.5 seconds.
        val match = useCase(ShazamKitResult.Success(LocalRecognition.Match(setOf(item), 0f, 0f, 2500f)))
            .recognize(signature(3_000), tagId) as ShazamKitResult.Success
        assertEquals(2.5, match.data.matches.single().offsetInSeconds!!, 1e-9)
        // The media item is passed through as the same instance.
        assertSame(item, match.data.matches.single().mediaItem)

        val cause = IllegalStateException()
        val error = useCase(ShazamKitResult.Failure(RecognitionClientError(RecognitionClientErrorType.LOCAL_RECOGNITION_ERROR, cause)))
            .recognize(signature(3_000), tagId)
        // The client error keeps its type and cause, and a local recognition error is marked as
        // not recoverable.
        assertEquals(ShazamKitResult.Failure(RecognitionError(RecognitionClientErrorType.LOCAL_RECOGNITION_ERROR, false, cause)), error)
    }

    @Test
    fun searchFailuresBecomeLocalRecognitionErrorsButCancellationPropagates() = runBlocking {
        val cause = IllegalArgumentException("bad signature")
        // A searcher that throws an ordinary exception yields a failure result instead of a thrown
        // exception.
        val result = LocalSearcherBasedLocalRecognitionClient(searcher { throw cause }, Dispatchers.Default)
            .recognize(signature(3_000), tagId)
        assertEquals(ShazamKitResult.Failure(RecognitionClientError(RecognitionClientErrorType.LOCAL_RECOGNITION_ERROR, cause)), result)

        // runCatching captures the CancellationException, so the test can check that it was
        // rethrown rather than wrapped as a failure.
        val cancelled = runCatching {
            LocalSearcherBasedLocalRecognitionClient(searcher { throw CancellationException() }, Dispatchers.Default)
                .recognize(signature(3_000), tagId)
        }
        assertTrue(cancelled.exceptionOrNull() is CancellationException)
    }
}

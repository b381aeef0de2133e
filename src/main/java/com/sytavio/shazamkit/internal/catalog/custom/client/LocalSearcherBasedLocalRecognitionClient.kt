/*
 * Implements the local recognition client by running the local searcher on an injected dispatcher
 * and turning thrown exceptions into recognition client errors. A search that returns normally
 * becomes the successful result. Any other failure, except coroutine cancellation, becomes a
 * local-recognition error.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType
import com.sytavio.shazamkit.internal.extensions.mapError
import com.sytavio.shazamkit.internal.extensions.throwIfCancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class LocalSearcherBasedLocalRecognitionClient(
    private val localSearcher: LocalSearcher,
    private val dispatcherDefault: CoroutineDispatcher,
) : LocalRecognitionClient {

    override suspend fun recognize(
        signature: Signature,
        tagId: TagId,
    ): ShazamKitResult<RecognitionClientError, LocalRecognition> = withContext(dispatcherDefault) {
        // The search runs on the injected dispatcher rather than the caller's thread, and the
        // caller suspends until it finishes.
        runCatching {
            localSearcher.search(signature)
        }.also { result ->
            // Cancellation must propagate instead of becoming a recognition error.
            result.exceptionOrNull()?.throwIfCancellationException()
        }.mapError {
            // The caught exception is passed along with the LOCAL_RECOGNITION_ERROR type, so the
            // cause is not lost.
            RecognitionClientError(RecognitionClientErrorType.LOCAL_RECOGNITION_ERROR, it)
        }
    }
}

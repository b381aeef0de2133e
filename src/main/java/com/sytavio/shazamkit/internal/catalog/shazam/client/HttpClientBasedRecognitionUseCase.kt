/*
 * Adapts the HTTP client to RecognitionUseCase. A success passes through unchanged, and a client
 * error goes through the injected mapper, which also decides whether the error is recoverable.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult

/**
 * Recognizes through the catalog server, mapping the client's errors.
 */
internal class HttpClientBasedRecognitionUseCase(
    private val client: HttpRecognitionClient,
    private val mapRecognitionClientErrorToRecognitionError: (RecognitionClientError) -> RecognitionError,
) : RecognitionUseCase {
    /**
     * Nothing is caught here, because client.recognize already returns thrown errors as failures
     * and lets only cancellation propagate.
     */
    override suspend fun recognize(signature: Signature, tagId: TagId): ShazamKitResult<RecognitionError, RecognitionResult> =
        when (val result = client.recognize(signature, tagId)) {
            is ShazamKitResult.Failure -> ShazamKitResult.Failure(mapRecognitionClientErrorToRecognitionError(result.reason))
            is ShazamKitResult.Success -> result
        }
}

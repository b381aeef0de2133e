/*
 * Declares the recognition call; failures come back as RecognitionError values, not thrown
 * exceptions.
 */
package com.sytavio.shazamkit.internal.catalog

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult

/**
 * Recognizes one signature against a catalog.
 */
internal interface RecognitionUseCase {
    /**
     * tagId labels the request, and the HTTP client sends it as the URL's tag parameter.
     */
    suspend fun recognize(signature: Signature, tagId: TagId): ShazamKitResult<RecognitionError, RecognitionResult>
}

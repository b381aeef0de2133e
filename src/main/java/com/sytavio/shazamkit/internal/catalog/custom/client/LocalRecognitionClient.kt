/*
 * Contract for searching a signature in a local catalog. On success it returns a match or a
 * no-match, and on failure it returns a RecognitionClientError.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError

internal interface LocalRecognitionClient {
    suspend fun recognize(
        signature: Signature,
        tagId: TagId,
    ): ShazamKitResult<RecognitionClientError, LocalRecognition>
}

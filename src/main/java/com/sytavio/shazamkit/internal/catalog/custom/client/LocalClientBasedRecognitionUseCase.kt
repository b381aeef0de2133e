/*
 * Turns a signature into a recognition result by asking the local recognition client and
 * translating its answer. Client errors go through the injected error mapper, and matches go
 * through the injected match mapper together with the signature. No-match answers become an empty
 * result carrying a retry delay derived from the signature's length.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError

internal class LocalClientBasedRecognitionUseCase(
    private val localRecognitionClient: LocalRecognitionClient,
    private val mapLocalRecognitionToRecognitionResult: (signature: Signature, localRecognition: LocalRecognition) -> RecognitionResult,
    private val mapRecognitionClientErrorToRecognitionError: (RecognitionClientError) -> RecognitionError,
) : RecognitionUseCase {

    /**
     * Builds the no-match result: an empty media list plus the given retry delay, where 0 is what
     * the threshold case passes.
     */
    private fun noMatchWithRetryIn(retryMs: Long) = RecognitionResult(emptyList(), retryMs, 0)

    // Signatures past the threshold get no retry; shorter ones retry after one more second of audio.
    private fun nextRetryMs(signature: Signature): Long =
        if (signature.durationInMs > NO_MATCH_THRESHOLD_MS) {
            0L
        } else {
            // For example, a 5000 ms signature gives 6000. A signature of exactly 12000 ms is not
            // past the threshold, so it still gives 13000.
            signature.durationInMs + MILLIS_IN_SECOND
        }

    override suspend fun recognize(
        signature: Signature,
        tagId: TagId,
    ): ShazamKitResult<RecognitionError, RecognitionResult> {
        return when (val result = localRecognitionClient.recognize(signature, tagId)) {
            is ShazamKitResult.Failure -> ShazamKitResult.Failure(mapRecognitionClientErrorToRecognitionError(result.reason))
            is ShazamKitResult.Success -> {
                // LocalRecognition is sealed, so this when needs no else branch, and any new
                // subtype must be handled here before the code compiles.
                when (val localRecognition = result.data) {
                    LocalRecognition.NoMatch -> ShazamKitResult.Success(noMatchWithRetryIn(retryMs = nextRetryMs(signature)))
                    is LocalRecognition.Match -> ShazamKitResult.Success(
                        mapLocalRecognitionToRecognitionResult(
                            signature,
                            localRecognition
                        )
                    )
                }
            }
        }
    }

    private companion object {
        const val MILLIS_IN_SECOND = 1000
        /**
         * Equals 12000 ms. It is compared with a strict greater-than, so only longer signatures
         * stop retrying.
         */
        const val NO_MATCH_THRESHOLD_MS = 12 * MILLIS_IN_SECOND
    }
}

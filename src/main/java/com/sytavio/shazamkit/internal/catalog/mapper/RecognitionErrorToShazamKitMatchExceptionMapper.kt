/*
 * Turns a recognition error into a public match exception and keeps its cause.
 */
package com.sytavio.shazamkit.internal.catalog.mapper

import com.sytavio.shazamkit.MatchError
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType

internal object RecognitionErrorToShazamKitMatchExceptionMapper : (RecognitionError) -> ShazamKitMatchException {
    /**
     * Only the two signature errors keep their own kind. Network, server, authorization, local and
     * unknown errors all become MATCH_ATTEMPT_FAILED, and isRecoverable is dropped.
     */
    override fun invoke(error: RecognitionError): ShazamKitMatchException = ShazamKitMatchException(
        when (error.type) {
            RecognitionClientErrorType.INVALID_SIGNATURE -> MatchError.INVALID_SIGNATURE
            RecognitionClientErrorType.INVALID_SIGNATURE_DURATION -> MatchError.INVALID_SIGNATURE_DURATION
            else -> MatchError.MATCH_ATTEMPT_FAILED
        },
        error.cause,
    )
}

package com.sytavio.shazamkit.internal.catalog.mapper

import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType

internal object RecognitionClientErrorToRecognitionErrorMapper : (RecognitionClientError) -> RecognitionError {
    // Only a failed connection or a failing server may answer when tried again; a local search
    // error, a rejected signature or a refused token fails the same way.
    override fun invoke(error: RecognitionClientError): RecognitionError = RecognitionError(
        error.type,
        isRecoverable = error.type == RecognitionClientErrorType.NETWORK_ERROR || error.type == RecognitionClientErrorType.SERVER_ERROR,
        cause = error.cause,
    )
}

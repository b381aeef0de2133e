package com.sytavio.shazamkit.internal.catalog.mapper

import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientError

internal object RecognitionClientErrorToRecognitionErrorMapper : (RecognitionClientError) -> RecognitionError {
    // A local search error or a rejected signature fails the same way when tried again.
    override fun invoke(error: RecognitionClientError): RecognitionError =
        RecognitionError(error.type, isRecoverable = false, cause = error.cause)
}

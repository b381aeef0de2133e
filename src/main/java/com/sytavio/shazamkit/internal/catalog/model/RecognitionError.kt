package com.sytavio.shazamkit.internal.catalog.model

import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType

/**
 * A failed recognition; a recoverable one may succeed when tried again.
 */
internal data class RecognitionError(
    val type: RecognitionClientErrorType,
    val isRecoverable: Boolean,
    val cause: Throwable? = null,
)

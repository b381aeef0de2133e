/*
 * A client error's kind, with the throwable behind it if any.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

internal data class RecognitionClientError(
    val type: RecognitionClientErrorType,
    val cause: Throwable? = null,
)

/*
 * Kinds of client failure; the error mapper marks only NETWORK_ERROR and SERVER_ERROR as
 * recoverable.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

internal enum class RecognitionClientErrorType {
    LOCAL_RECOGNITION_ERROR,
    INVALID_SIGNATURE,
    INVALID_SIGNATURE_DURATION,
    UNKNOWN,
    NETWORK_ERROR,
    SERVER_ERROR,
    UNAUTHORIZED,
}

/*
 * Failure kinds carried by ShazamKitException, such as an invalid custom catalog.
 */
package com.sytavio.shazamkit

public enum class InternalError {
    ERROR_LOADING_SHAZAM_CORE,
    OUT_OF_MEMORY,
    INVALID_CUSTOM_CATALOG,
}

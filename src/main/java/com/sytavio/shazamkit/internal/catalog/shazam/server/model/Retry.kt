/*
 * Retry timings in milliseconds; recordingIntermissionInMilliseconds defaults to 30000 (30
 * seconds), and retryInMilliseconds defaults to null.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

internal data class Retry(
    @SerializedName("retryInMilliseconds")
    val retryInMilliseconds: Long? = null,
    @SerializedName("recordingIntermissionInMilliseconds")
    val recordingIntermissionInMilliseconds: Long = 30000,
)

package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * The body of a recognition request: the signature as a data URI, and how long it is.
 */
internal data class RecognitionRequest(
    @SerializedName("signature")
    val signature: Signature,
    @SerializedName("durationInMs")
    val durationInMs: Long,
)

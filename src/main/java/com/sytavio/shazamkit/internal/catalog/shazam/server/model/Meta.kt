package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * Where the signature starts in the matched song, in seconds, and how skewed it is.
 */
internal data class Meta(
    @SerializedName("offsetInSeconds")
    val offsetInSeconds: Double?,
    @SerializedName("speedSkew")
    val speedSkew: Float?,
    @SerializedName("frequencySkew")
    val frequencySkew: Float?,
)

package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * An artwork URL template with {w}, {h} and {f} tokens, and the largest width and height it serves.
 */
internal data class Artwork(
    @SerializedName("url")
    val url: String?,
    @SerializedName("width")
    val width: Int?,
    @SerializedName("height")
    val height: Int?,
)

package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * Attributes of a matched song.
 */
internal data class Attributes(
    @SerializedName("name")
    val name: String?,
    @SerializedName("artistName")
    val artistName: String?,
    @SerializedName("shazamUrl")
    val shazamUrl: String?,
)

package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * One match; its id keys the song in Resources.shazamSongs.
 */
internal data class Match(
    @SerializedName("id")
    val id: String?,
)

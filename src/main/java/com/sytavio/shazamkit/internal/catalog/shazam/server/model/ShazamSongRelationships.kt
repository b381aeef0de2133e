/*
 * Holds a song's related-songs link, read by Gson from the "songs" key, and it may be null.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

internal data class ShazamSongRelationships(
    @SerializedName("songs")
    val songs: Relationship?
)

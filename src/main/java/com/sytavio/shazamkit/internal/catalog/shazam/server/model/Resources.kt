package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * The resources that matches and relationships point at, by id.
 */
internal data class Resources(
    @SerializedName("shazam-songs")
    val shazamSongs: ShazamSongs?,
    @SerializedName("songs")
    val songs: ResourcesSongs?,
    @SerializedName("music-videos")
    val musicVideos: ResourcesMusicVideos?,
)

/*
 * Carries the music-videos relationship; @SerializedName maps the hyphenated JSON key onto a
 * Kotlin name.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

internal data class SongRelationships(
    @SerializedName("music-videos")
    val musicVideos: Relationship?
)

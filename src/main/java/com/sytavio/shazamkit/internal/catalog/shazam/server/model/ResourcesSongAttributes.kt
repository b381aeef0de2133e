/*
 * Holds a catalog song's attributes as Gson reads them from JSON, each property bound to the key
 * in its @SerializedName. Nullable types and defaults mark the values a response may leave out.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

internal data class ResourcesSongAttributes(
    @SerializedName("previews")
    val previews: List<Preview> = emptyList(),
    @SerializedName("artwork")
    val artwork: Artwork?,
    @SerializedName("artistName")
    val artistName: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("discNumber")
    val discNumber: Int? = null,
    @SerializedName("genreNames")
    val genreNames: List<String>,
    @SerializedName("durationInMillis")
    val durationInMillis: Long? = null,
    @SerializedName("releaseDate")
    val releaseDate: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("isrc")
    val isrc: String? = null,
    @SerializedName("hasLyrics")
    val hasLyrics: Boolean? = null,
    @SerializedName("albumName")
    val albumName: String?,
    @SerializedName("playParams")
    val playParams: PlayParams? = null,
    @SerializedName("trackNumber")
    val trackNumber: Int? = null,
    @SerializedName("contentRating")
    val contentRating: String?,
)

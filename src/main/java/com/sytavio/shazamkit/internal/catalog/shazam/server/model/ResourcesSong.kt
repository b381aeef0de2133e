package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * A store song resource.
 */
internal data class ResourcesSong(
    @SerializedName("id")
    val id: String?,
    @SerializedName("attributes")
    val attributes: ResourcesSongAttributes?,
    @SerializedName("relationships")
    val relationships: SongRelationships?,
)

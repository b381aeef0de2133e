package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * The ids of related resources.
 */
internal data class Relationship(
    @SerializedName("data")
    val data: List<RelationshipData>?,
)

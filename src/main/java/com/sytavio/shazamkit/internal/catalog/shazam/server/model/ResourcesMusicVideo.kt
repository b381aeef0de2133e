package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * A music video resource.
 */
internal data class ResourcesMusicVideo(
    @SerializedName("attributes")
    val attributes: ResourcesMusicVideoAttributes?,
)

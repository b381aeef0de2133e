package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * Music videos keyed by id, read from the JSON key "resourcesMusicVideos".
 */
internal data class ResourcesMusicVideos(val resourcesMusicVideos: Map<String, ResourcesMusicVideo>)

package com.sytavio.shazamkit.internal.catalog.model

import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.internal.OffsetTimestamp

/**
 * One media item that a signature matched, with where in it the signature starts.
 */
internal data class Match(
    val offsetInSeconds: Double?,
    val speedSkew: Float?,
    val frequencySkew: Float?,
    val timestamp: OffsetTimestamp,
    val mediaItem: MediaItem,
)

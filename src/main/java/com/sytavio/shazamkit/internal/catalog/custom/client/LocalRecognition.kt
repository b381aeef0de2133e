/*
 * Outcome of a local catalog search: either a match with media items and optional skew and offset
 * values, or a singleton no-match.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.MediaItem

internal sealed class LocalRecognition {
    data class Match(
        val mediaItems: Set<MediaItem>,
        val speedSkew: Float?,
        val frequencySkew: Float?,
        val offsetInMs: Float?,
    ) : LocalRecognition()

    object NoMatch : LocalRecognition()
}

/*
 * Converts an internal match into the public matched media item.
 */
package com.sytavio.shazamkit.internal.catalog.mapper

import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.internal.catalog.model.Match

internal object MatchToMatchedMediaItemMapper : (Match) -> MatchedMediaItem {
    /**
     * Converts seconds back to milliseconds as a Float, so 2.5 becomes 2500f; a null offset stays
     * null.
     */
    override fun invoke(match: Match): MatchedMediaItem = MatchedMediaItem(
        mediaItem = match.mediaItem,
        speedSkew = match.speedSkew,
        frequencySkew = match.frequencySkew,
        matchOffsetInMs = match.offsetInSeconds?.let { (it * MILLIS_IN_SECOND).toFloat() },
        audioStartTimestamp = match.timestamp,
    )

    private const val MILLIS_IN_SECOND = 1000
}

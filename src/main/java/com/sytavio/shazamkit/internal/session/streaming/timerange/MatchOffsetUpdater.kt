/*
 * Rebuilds every matched media item of a match with one shared match offset, narrowed from Double
 * to Float, and keeps the skews, audio start timestamp and query signature.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.MediaItem

internal class MatchOffsetUpdater : (MatchResult.Match, Double) -> MatchResult.Match {

    override fun invoke(match: MatchResult.Match, matchOffsetInMs: Double): MatchResult.Match =
        with(match) {
            val amendedMatchedMediaItems = matchedMediaItems.map {
                MatchedMediaItem(
                    mediaItem = MediaItem(it),
                    speedSkew = it.speedSkew,
                    frequencySkew = it.frequencySkew,
                    matchOffsetInMs = matchOffsetInMs.toFloat(),
                    audioStartTimestamp = it.audioStartTimestamp
                )
            }
            MatchResult.Match(amendedMatchedMediaItems, querySignature)
        }
}

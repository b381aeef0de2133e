/*
 * Rebuilds every matched media item of a match with its audio start timestamp moved by deltaInMs,
 * and keeps the skews, match offset and query signature.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.MediaItem

internal class MatchAudioStartTimeStampDelayer : (MatchResult.Match, Double) -> MatchResult.Match {

    override fun invoke(match: MatchResult.Match, deltaInMs: Double): MatchResult.Match =
        with(match) {
            // Each item is rebuilt rather than edited; its media item part comes from
            // MediaItem(it).
            val amendedMatchedMediaItems = matchedMediaItems.map {
                MatchedMediaItem(
                    mediaItem = MediaItem(it),
                    speedSkew = it.speedSkew,
                    frequencySkew = it.frequencySkew,
                    matchOffsetInMs = it.matchOffsetInMs,
                    audioStartTimestamp = it.audioStartTimestamp.add(deltaInMs)
                )
            }
            MatchResult.Match(amendedMatchedMediaItems, querySignature)
        }
}

/*
 * Builds a copy of a match with its media metadata removed. The copy keeps only the first item's
 * skew, offset and start timestamp, gives it an empty parameter map, and keeps the original query
 * signature.
 */
package com.sytavio.shazamkit.internal.session.streaming

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.MediaItem

class MatchedMediaItemRemover : (MatchResult.Match) -> MatchResult.Match {
    override fun invoke(original: MatchResult.Match): MatchResult.Match {
        // first() throws on an empty list, so the input must hold at least one item; any later
        // items are dropped.
        val originalItem = original.matchedMediaItems.first()
        return MatchResult.Match(
            listOf(
                MatchedMediaItem(
                    mediaItem = MediaItem(parameters = emptyMap()),
                    speedSkew = originalItem.speedSkew,
                    frequencySkew = originalItem.frequencySkew,
                    matchOffsetInMs = originalItem.matchOffsetInMs,
                    audioStartTimestamp = originalItem.audioStartTimestamp
                )
            ),
            original.querySignature
        )
    }
}

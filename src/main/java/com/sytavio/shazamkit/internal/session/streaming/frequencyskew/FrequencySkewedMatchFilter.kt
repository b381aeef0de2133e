package com.sytavio.shazamkit.internal.session.streaming.frequencyskew

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.internal.extensions.contains

/**
 * Keeps the items whose frequency skew ranges hold the matched frequency skew, and items without
 * ranges or without a skew; if none remain, the supplied remover builds the result.
 */
internal class FrequencySkewedMatchFilter(
    private val removeMatchedMediaItems: (MatchResult.Match) -> MatchResult.Match
) : (MatchResult.Match) -> MatchResult.Match {

    private fun holdsFrequencySkew(item: MatchedMediaItem): Boolean {
        val frequencySkew = item.frequencySkew ?: return true
        return item.frequencySkewRanges.isEmpty() ||
            item.frequencySkewRanges.any { it.contains(frequencySkew.toDouble()) }
    }

    override fun invoke(match: MatchResult.Match): MatchResult.Match {
        if (match.matchedMediaItems.isEmpty()) {
            return match
        }
        val validItems = match.matchedMediaItems.filter(::holdsFrequencySkew)
        if (validItems.isEmpty()) {
            return removeMatchedMediaItems(match)
        }
        return MatchResult.Match(validItems, match.querySignature)
    }
}

/*
 * Builds the public match result from a recognition result and the query signature.
 */
package com.sytavio.shazamkit.internal.catalog.mapper

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult

internal class RecognitionResultToMatchResultMapper(
    private val mapMatchToMatchedMediaItem: (Match) -> MatchedMediaItem,
) : (RecognitionResult, Signature) -> MatchResult {
    /**
     * Empty matches give NoMatch. Otherwise each match goes through the injected mapper in its
     * original order. retryMs and the recording intermission are not carried over.
     */
    override fun invoke(result: RecognitionResult, signature: Signature): MatchResult =
        if (result.matches.isEmpty()) {
            MatchResult.NoMatch(signature)
        } else {
            MatchResult.Match(result.matches.map(mapMatchToMatchedMediaItem), signature)
        }
}

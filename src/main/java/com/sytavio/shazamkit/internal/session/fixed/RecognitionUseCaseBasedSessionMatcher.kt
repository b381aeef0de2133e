/*
 * Turns a signature into a MatchResult by running recognition under a new random tag id. A failure
 * becomes an Error through the injected error mapper, and each returned match becomes a media item
 * through the injected match mapper. The query signature is attached to every outcome.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionError
import java.util.UUID

internal class RecognitionUseCaseBasedSessionMatcher(
    private val recognitionUseCase: RecognitionUseCase,
    private val mapMatchToMatchedMediaItem: (Match) -> MatchedMediaItem,
    private val mapRecognitionErrorToShazamKitMatchException: (RecognitionError) -> ShazamKitMatchException
) : SessionMatcher {
    override suspend fun matchSignature(signature: Signature): MatchResult {
        // A new UUID is drawn on each call, so every recognition request carries its own tag.
        val tagId = TagId(UUID.randomUUID())
        return when (val result = recognitionUseCase.recognize(signature, tagId)) {
            is ShazamKitResult.Failure -> MatchResult.Error(mapRecognitionErrorToShazamKitMatchException(result.reason), signature)
            is ShazamKitResult.Success -> if (result.data.matches.isEmpty()) {
                MatchResult.NoMatch(signature)
            } else {
                val matchedItems = result.data.matches.map(mapMatchToMatchedMediaItem)
                MatchResult.Match(matchedItems, signature)
            }
        }
    }
}

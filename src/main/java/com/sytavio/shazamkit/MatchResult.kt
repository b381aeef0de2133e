/*
 * Sealed outcome of a match attempt: matched items, an error, or no match.
 */
package com.sytavio.shazamkit

sealed class MatchResult {
    data class Match(val matchedMediaItems: List<MatchedMediaItem>, val querySignature: Signature) : MatchResult()
    /**
     * Only this outcome may lack a query signature.
     */
    data class Error(val exception: ShazamKitMatchException, val querySignature: Signature?) : MatchResult()
    data class NoMatch(val querySignature: Signature) : MatchResult()
}

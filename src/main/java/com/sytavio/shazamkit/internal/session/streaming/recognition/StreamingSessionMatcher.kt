/*
 * Contract for producing a single MatchResult from a streaming session.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.MatchResult

internal interface StreamingSessionMatcher {
    suspend fun collectMatch(): MatchResult
}

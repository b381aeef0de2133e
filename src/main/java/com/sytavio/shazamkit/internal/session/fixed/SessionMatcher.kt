/*
 * Matches one signature and reports the outcome as a MatchResult.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.Signature

interface SessionMatcher {
    suspend fun matchSignature(signature: Signature): MatchResult
}

/*
 * Provides a new MatchedMediaItemRemover on each call, typed as a function that maps one Match to
 * another Match.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.session.streaming.MatchedMediaItemRemover

internal object MatchedMediaItemRemoverInjector {
    fun matchedMediaItemRemover(): (MatchResult.Match) -> MatchResult.Match = MatchedMediaItemRemover()
}

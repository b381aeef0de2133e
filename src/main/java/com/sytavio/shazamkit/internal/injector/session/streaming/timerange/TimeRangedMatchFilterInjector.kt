/*
 * Supplies a match filter as a function on matches, building a TimeRangedMatchFilter wired with
 * the remover from MatchedMediaItemRemoverInjector; each call returns a new instance.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.injector.session.streaming.MatchedMediaItemRemoverInjector
import com.sytavio.shazamkit.internal.session.streaming.timerange.TimeRangedMatchFilter

internal object TimeRangedMatchFilterInjector {
    fun timeRangedMatchFilter(): (MatchResult.Match) -> MatchResult.Match =
        TimeRangedMatchFilter(
            removeMatchedMediaItems = MatchedMediaItemRemoverInjector.matchedMediaItemRemover()
        )
}

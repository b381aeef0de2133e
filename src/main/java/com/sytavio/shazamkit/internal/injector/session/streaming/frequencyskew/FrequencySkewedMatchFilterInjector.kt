/*
 * Wires the frequency skew filter to a matched item remover. The filter hands the whole match to
 * that remover when no matched item's frequency skew falls inside its ranges.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.frequencyskew

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.internal.injector.session.streaming.MatchedMediaItemRemoverInjector
import com.sytavio.shazamkit.internal.session.streaming.frequencyskew.FrequencySkewedMatchFilter

internal object FrequencySkewedMatchFilterInjector {
    fun frequencySkewedMatchFilter(): (MatchResult.Match) -> MatchResult.Match =
        FrequencySkewedMatchFilter(MatchedMediaItemRemoverInjector.matchedMediaItemRemover())
}

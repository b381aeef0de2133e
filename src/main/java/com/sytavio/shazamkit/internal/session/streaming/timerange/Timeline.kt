/*
 * A source of match results emitted as a flow over time.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import kotlinx.coroutines.flow.Flow

internal interface Timeline {

    fun delayedResults(): Flow<MatchResult>
}

package com.sytavio.shazamkit.internal.session.streaming.ingestion

// Log message for a delayed match result
internal object DelayedMatchResultLogMessage : () -> String {
    /**
     * Constant text; the object holds no state, so one shared instance serves every call.
     */
    override fun invoke(): String = "Delayed MatchResult"
}

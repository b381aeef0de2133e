package com.sytavio.shazamkit.internal.catalog.model

/**
 * The matches of one recognition, empty for no match; retryMs asks for a retry with a signature
 * of at least that length, and a recording intermission above 0 asks to pause recording.
 */
internal data class RecognitionResult(
    val matches: List<Match>,
    val retryMs: Long?,
    val recordingIntermissionInSeconds: Int,
)

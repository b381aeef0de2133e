/*
 * Turns a local search outcome into the same RecognitionResult shape that the HTTP client
 * produces, so later mapping treats both alike. Local results never ask for a retry or a recording
 * intermission.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult

/**
 * A local match gives one catalog match per media item, all at the same offset and skews.
 */
internal object LocalRecognitionToRecognitionResultMapper : (Signature, LocalRecognition) -> RecognitionResult {
    override fun invoke(signature: Signature, localRecognition: LocalRecognition): RecognitionResult =
        when (localRecognition) {
            LocalRecognition.NoMatch -> RecognitionResult(emptyList(), null, 0)
            is LocalRecognition.Match -> RecognitionResult(
                localRecognition.mediaItems.map {
                    // A null offset stays null; 2500 ms becomes 2.5 s because the value is divided
                    // as a Double. Each match carries the query signature's audio start timestamp.
                    Match(
                        offsetInSeconds = localRecognition.offsetInMs?.let { offset -> offset.toDouble() / MILLIS_IN_SECOND },
                        speedSkew = localRecognition.speedSkew,
                        frequencySkew = localRecognition.frequencySkew,
                        timestamp = signature.audioStartTimestamp,
                        mediaItem = it,
                    )
                },
                null,
                0,
            )
        }

    private const val MILLIS_IN_SECOND = 1000
}

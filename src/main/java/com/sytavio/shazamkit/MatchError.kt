/*
 * Kinds of match failure; recognition error mapping produces only the last three.
 */
package com.sytavio.shazamkit

public enum class MatchError {
    PROVIDED_EMPTY_AUDIO_DATA,
    INVALID_SIGNATURE,
    INVALID_SIGNATURE_DURATION,
    MATCH_ATTEMPT_FAILED,
}

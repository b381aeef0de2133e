package com.sytavio.shazamkit

import android.annotation.SuppressLint
import com.sytavio.shazamkit.internal.OffsetTimestamp

/**
 * Represents content matched from the ShazamKit Catalog.
 *
 * @param speedSkew The skew of the query audio relative to the speed of the matched item.
 *   A value of `null` means the speed skew couldn’t be calculated.
 * @param frequencySkew The skew of the query audio relative to the frequency
 *   of the matched item. A value of `null` means the frequency skew couldn’t
 *   be calculated.
 * @param matchOffsetInMs The location, in milliseconds, in the matched item that corresponds
 *   to the beginning of the query audio. A value of `null` means the match
 *   offset couldn’t be calculated.
 */
@Suppress("EqualsOrHashCode")
class MatchedMediaItem internal constructor(
    mediaItem: MediaItem,
    internal val speedSkew: Float? = null,
    val frequencySkew: Float? = null,
    val matchOffsetInMs: Float? = null,
    internal val audioStartTimestamp: OffsetTimestamp
) : MediaItem(mediaItem) {

    /**
     * Predicts the current location, in milliseconds, in the matched item based on
     * the match offset and the time that has passed since the audio start timestamp.
     * A value of `null` means the predicted match offset couldn’t be calculated.
     */
    @SuppressLint("SimpleDateFormat")
    fun getPredictedCurrentMatchOffset(): Float? {
        // A missing offset gives a missing prediction rather than a guess.
        if (matchOffsetInMs == null) return null
        return matchOffsetInMs + audioStartTimestamp.timePassedSinceTimestampInMs
    }

    /**
     * audioStartTimestamp is left out, so items matched at different times still compare equal
     * when the media and skews agree.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as MatchedMediaItem

        // Nullable Floats compare boxed, so NaN equals NaN while 0.0 and -0.0 differ.
        if (speedSkew != other.speedSkew) return false
        if (frequencySkew != other.frequencySkew) return false
        return matchOffsetInMs == other.matchOffsetInMs
    }

    override fun hashCode(): Int {
        // Folds the same fields as equals, so equal items hash alike; Int overflow simply wraps.
        var result = super.hashCode() * 31
        result = (result + (speedSkew?.hashCode() ?: 0)) * 31
        result = (result + (frequencySkew?.hashCode() ?: 0)) * 31
        result += matchOffsetInMs?.hashCode() ?: 0
        return result
    }
}

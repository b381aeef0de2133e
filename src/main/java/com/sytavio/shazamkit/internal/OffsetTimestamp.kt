package com.sytavio.shazamkit.internal

/**
 * A point in time that audio started at, and how long ago that was.
 */
internal interface OffsetTimestamp {
    val timePassedSinceTimestampInMs: Long

    /**
     * The same point moved later by [deltaInMs].
     */
    fun add(deltaInMs: Double): OffsetTimestamp
}

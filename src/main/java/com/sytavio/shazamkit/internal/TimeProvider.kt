package com.sytavio.shazamkit.internal

/**
 * The clock that audio timestamps are read on, in milliseconds.
 */
internal fun interface TimeProvider {
    fun currentTimeMillis(): Long
}

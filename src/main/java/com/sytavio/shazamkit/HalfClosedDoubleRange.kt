/*
 * Pairs lower and upper Double bounds; the constructor enforces no ordering between them.
 */
package com.sytavio.shazamkit

data class HalfClosedDoubleRange(
    val lowerBound: Double,
    val upperBound: Double
)

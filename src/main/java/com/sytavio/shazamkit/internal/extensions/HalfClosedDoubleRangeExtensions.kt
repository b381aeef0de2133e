package com.sytavio.shazamkit.internal.extensions

import com.sytavio.shazamkit.HalfClosedDoubleRange

/**
 * Half-closed: the lower bound is in the range, the upper bound is not.
 */
internal operator fun HalfClosedDoubleRange.contains(value: Double): Boolean =
    value >= lowerBound && value < upperBound

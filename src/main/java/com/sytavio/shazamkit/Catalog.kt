/*
 * Exposes the minimum and maximum query signature durations, in milliseconds, that a catalog
 * accepts.
 */
package com.sytavio.shazamkit

interface Catalog {
    val minimumQuerySignatureDurationInMs: Long
    val maximumQuerySignatureDurationInMs: Long
}

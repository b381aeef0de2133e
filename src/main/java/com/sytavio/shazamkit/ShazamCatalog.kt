/*
 * Catalog settings: query durations in milliseconds (default 3,000–12,000), token provider,
 * optional locale.
 */
package com.sytavio.shazamkit

import java.util.Locale

public class ShazamCatalog(
    override val minimumQuerySignatureDurationInMs: Long = 3_000,
    override val maximumQuerySignatureDurationInMs: Long = 12_000,
    internal val developerTokenProvider: DeveloperTokenProvider,
    internal val locale: Locale?
) : Catalog

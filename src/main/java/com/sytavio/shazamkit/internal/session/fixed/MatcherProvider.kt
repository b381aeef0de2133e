/*
 * Supplies the SessionMatcher a session uses for a given catalog.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.Catalog

interface MatcherProvider {
    fun provideMatcher(catalog: Catalog): SessionMatcher
}

/*
 * Wraps a catalog as a Session that, on each match, asks the provider for a matcher for that
 * catalog and hands it the signature. Creation prepares LocalSearcher catalogs before the session
 * is built.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.Session
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher

internal class MatcherBasedSession(
    override val catalog: Catalog,
    private val matcherProvider: MatcherProvider
) : Session {
    override suspend fun match(signature: Signature): MatchResult {
        // A matcher is requested on every call, so the provider alone decides whether an instance
        // is reused.
        return matcherProvider.provideMatcher(catalog).matchSignature(signature)
    }

    companion object {
        internal suspend fun create(
            catalog: Catalog,
            matcherProvider: MatcherProvider
        ): ShazamKitResult<ShazamKitException, Session> {
            // Only LocalSearcher catalogs are prepared; any other catalog passes through
            // unchanged, and this factory always returns Success.
            if (catalog is LocalSearcher) catalog.prepareForRecognition()
            return ShazamKitResult.Success(MatcherBasedSession(catalog, matcherProvider))
        }
    }
}

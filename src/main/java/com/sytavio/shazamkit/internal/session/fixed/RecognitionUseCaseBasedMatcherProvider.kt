/*
 * Turns a catalog into a session matcher. It looks up the catalog's recognition use case through
 * the injected factory and pairs that use case with the shared item and error mappers.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.mapper.MatchToMatchedMediaItemMapper
import com.sytavio.shazamkit.internal.catalog.mapper.RecognitionErrorToShazamKitMatchExceptionMapper

/**
 * Matches through the recognition use case of the catalog it is given.
 */
internal class RecognitionUseCaseBasedMatcherProvider(
    private val recognitionUseCase: (Catalog) -> RecognitionUseCase,
) : MatcherProvider {
    /**
     * A new matcher and a new use case are built on each call. With RecognitionUseCaseInjector as
     * the factory, an unsupported catalog throws here rather than producing an error result.
     */
    override fun provideMatcher(catalog: Catalog): SessionMatcher = RecognitionUseCaseBasedSessionMatcher(
        recognitionUseCase(catalog),
        MatchToMatchedMediaItemMapper,
        RecognitionErrorToShazamKitMatchExceptionMapper,
    )
}

/*
 * Builds the provider of fixed-session matchers and hands it RecognitionUseCaseInjector's factory,
 * so each matcher gets the recognition use case chosen for its own catalog.
 */
package com.sytavio.shazamkit.internal.injector.session.fixed

import com.sytavio.shazamkit.internal.injector.catalog.RecognitionUseCaseInjector
import com.sytavio.shazamkit.internal.session.fixed.MatcherProvider
import com.sytavio.shazamkit.internal.session.fixed.RecognitionUseCaseBasedMatcherProvider

internal object MatcherProviderInjector {
    fun matcherProvider(): MatcherProvider =
        RecognitionUseCaseBasedMatcherProvider(RecognitionUseCaseInjector::recognitionUseCase)
}

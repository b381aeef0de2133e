/*
 * Builds the retry matcher for a streaming session. Signatures from the streaming generator go to
 * the catalog's recognition use case; recognition results become match results through the item
 * mapper, and recognition errors become ShazamKit match exceptions.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.recognition

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.internal.catalog.TagIdGenerator
import com.sytavio.shazamkit.internal.catalog.mapper.MatchToMatchedMediaItemMapper
import com.sytavio.shazamkit.internal.catalog.mapper.RecognitionErrorToShazamKitMatchExceptionMapper
import com.sytavio.shazamkit.internal.catalog.mapper.RecognitionResultToMatchResultMapper
import com.sytavio.shazamkit.internal.injector.catalog.RecognitionUseCaseInjector
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator
import com.sytavio.shazamkit.internal.session.streaming.recognition.RetryMatcher
import com.sytavio.shazamkit.internal.session.streaming.recognition.ShazamServiceBasedRetryMatcher

internal object RetryMatcherInjector {
    /**
     * A new TagIdGenerator and a new recognition use case are made on each call, so two matchers
     * share neither. Building the use case throws for any catalog type that
     * RecognitionUseCaseInjector does not handle.
     */
    fun retryMatcher(signatureGenerator: StreamingSignatureGenerator, catalog: Catalog): RetryMatcher =
        ShazamServiceBasedRetryMatcher(
            signatureGenerator,
            RecognitionUseCaseInjector.recognitionUseCase(catalog),
            RecognitionResultToMatchResultMapper(MatchToMatchedMediaItemMapper),
            RecognitionErrorToShazamKitMatchExceptionMapper,
            TagIdGenerator(),
            catalog,
        )
}

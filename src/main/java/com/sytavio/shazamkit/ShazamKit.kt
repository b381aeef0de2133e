/*
 * The library's entry point: it sets logging on or off and creates signature generators, sessions
 * and catalogs. Generator and session creation suspend and hand off to internal implementations.
 * They report failure through ShazamKitResult, which carries a ShazamKitException. Catalog
 * factories return their objects directly. An app creates a catalog first and passes it into
 * createSession or createStreamingSession.
 */
package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.catalog.custom.InMemoryCustomCatalog
import com.sytavio.shazamkit.internal.injector.catalog.custom.CustomCatalogContentsInjector
import com.sytavio.shazamkit.internal.injector.catalog.custom.CustomCatalogInflaterInjector
import com.sytavio.shazamkit.internal.injector.catalog.custom.sigx.SigXSearcherWrapperProviderInjector
import com.sytavio.shazamkit.internal.injector.session.fixed.MatcherProviderInjector
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import com.sytavio.shazamkit.internal.session.fixed.MatcherBasedSession
import com.sytavio.shazamkit.internal.session.streaming.ingestion.MatcherBasedStreamingSession
import java.util.Locale
import kotlinx.coroutines.Dispatchers

public object ShazamKit {
    /**
     * Each assignment passes the new value on to ShazamKitLogger, even when it is unchanged,
     * before the field is stored.
     */
    public var allowLogs: Boolean = false
        set(value) {
            if (value) ShazamKitLogger.enableLogging()
            else ShazamKitLogger.disableLogging()
            field = value
        }

    @Suppress("MemberVisibilityCanBePrivate")
    public suspend fun createSignatureGenerator(
        audioSampleRateInHz: AudioSampleRateInHz
    ): ShazamKitResult<ShazamKitException, SignatureGenerator> {
        return SigxBasedSignatureGenerator.create(audioSampleRateInHz)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    public suspend fun createSession(
        catalog: Catalog
    ): ShazamKitResult<ShazamKitException, Session> {
        // The matcher provider is fetched from its injector on every call rather than cached here.
        return MatcherBasedSession.create(
            catalog,
            MatcherProviderInjector.matcherProvider()
        )
    }

    @Suppress("MemberVisibilityCanBePrivate")
    public suspend fun createStreamingSession(
        catalog: Catalog,
        audioSampleRateInHz: AudioSampleRateInHz,
        audioRecordReadBufferSize: Int
    ): ShazamKitResult<ShazamKitException, StreamingSession> {
        // The sample rate and buffer size are passed through unchanged; this method does no
        // validation of its own.
        return MatcherBasedStreamingSession.create(catalog, audioSampleRateInHz, audioRecordReadBufferSize)
    }

    public fun createShazamCatalog(
        developerTokenProvider: DeveloperTokenProvider,
        locale: Locale? = null
    ): ShazamCatalog = ShazamCatalog(developerTokenProvider = developerTokenProvider, locale = locale)

    public fun createCustomCatalog(): CustomCatalog {
        // Each call builds a new catalog instance. The arguments are positional, so their order,
        // including 3,000, Int.MAX_VALUE as a Long (2,147,483,647) and the IO and Default
        // dispatchers, must match that constructor.
        return InMemoryCustomCatalog(
            3_000,
            Int.MAX_VALUE.toLong(),
            CustomCatalogInflaterInjector.customCatalogInflater(),
            CustomCatalogContentsInjector.customCatalogContents(),
            Dispatchers.IO,
            Dispatchers.Default,
            SigXSearcherWrapperProviderInjector.sigXSearcherWrapperProvider()
        )
    }
}

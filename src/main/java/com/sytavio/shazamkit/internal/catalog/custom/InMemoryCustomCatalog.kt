/*
 * Keeps the added entries and a searcher built over them, rebuilding the searcher only when the
 * entries have changed. addFromCatalog parses a stream and appends its entries, which raises the
 * contents version. prepareForRecognition compares that version with the one the current searcher
 * was built for; on a difference it closes the old searcher and builds a new one over a snapshot
 * of the entries. search uses the last prepared snapshot, so entries added after a prepare are not
 * searched until the next prepare, and a search before any prepare throws.
 */
package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.CustomCatalog
import com.sytavio.shazamkit.InternalError
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition
import com.sytavio.shazamkit.internal.catalog.custom.sigx.SigXSearcherWrapper
import com.sytavio.shazamkit.internal.extensions.mapError
import com.sytavio.shazamkit.internal.extensions.throwIfCancellationException
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import java.io.InputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * A custom catalog held in memory: catalog files are read on the IO dispatcher, and the searcher
 * over their signatures is built on the default dispatcher when a session is prepared.
 */
internal class InMemoryCustomCatalog(
    override val minimumQuerySignatureDurationInMs: Long,
    override val maximumQuerySignatureDurationInMs: Long,
    private val inflateCatalog: (InputStream) -> List<CustomCatalogEntry>,
    private val contents: CustomCatalogContents,
    private val dispatcherIO: CoroutineDispatcher,
    private val dispatcherDefault: CoroutineDispatcher,
    private val provideSearcher: (List<ByteArray>) -> SigXSearcherWrapper,
) : CustomCatalog, LocalSearcher {

    /**
     * The entries and the searcher come from the same list, so a searcher result id is an index
     * into entries.
     */
    private class Prepared(val version: Int, val entries: List<CustomCatalogEntry>, val searcher: SigXSearcherWrapper)

    /**
     * Written under the lock but read by search without it; volatile makes the newest snapshot
     * visible to search on other threads.
     */
    @Volatile
    private var prepared: Prepared? = null

    /**
     * Any exception from reading or parsing, except cancellation, becomes an
     * INVALID_CUSTOM_CATALOG failure. The contents are left as they were, because add only runs
     * after inflateCatalog has returned.
     */
    override suspend fun addFromCatalog(source: InputStream): ShazamKitResult<ShazamKitException, Unit> =
        withContext(dispatcherIO) {
            runCatching { contents.add(inflateCatalog(source)) }
                .onFailure { it.throwIfCancellationException() }
                .also { ShazamKitLogger.lazyLog { "Custom catalog added: ${it.isSuccess}" } }
                .mapError { ShazamKitException(InternalError.INVALID_CUSTOM_CATALOG, it) }
        }

    override suspend fun prepareForRecognition() = withContext(dispatcherDefault) {
        // Serialises preparations, so two callers cannot both close and replace the same searcher.
        synchronized(this@InMemoryCustomCatalog) {
            val version = contents.version
            // On the first call prepared is null and null differs from version 0, so a searcher is
            // built even over zero entries.
            if (prepared?.version != version) {
                val entries = contents.entries
                prepared?.searcher?.close()
                prepared = Prepared(version, entries, provideSearcher(entries.map { it.signature }))
            }
        }
    }

    override fun search(signature: Signature): LocalRecognition {
        val current = checkNotNull(prepared) { "The catalog was not prepared for recognition" }
        // A null result means no reference matched.
        val result = current.searcher.search(signature.data) ?: return LocalRecognition.NoMatch
        // Duplicate media items collapse in the set, and the offset goes from seconds to
        // milliseconds, so 12 becomes 12000.
        return LocalRecognition.Match(
            mediaItems = current.entries[result.id.toInt()].mediaItems.toSet(),
            speedSkew = result.tskew,
            frequencySkew = result.fskew,
            offsetInMs = result.offset_seconds * MILLIS_IN_SECOND,
        )
    }

    private companion object {
        const val MILLIS_IN_SECOND = 1000
    }
}

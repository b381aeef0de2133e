package com.sytavio.shazamkit.internal.catalog.custom.sigx

import com.sytavio.recognition.Searcher
import java.io.Closeable

/**
 * Searches query signatures among the reference signatures its Searcher was built from.
 */
internal class SigXSearcherWrapper(private val searcher: Searcher) : Closeable {
    /**
     * The best reference, by its index among the references, or null when none matches.
     */
    fun search(signature: ByteArray): Searcher.Result? = searcher.search(signature)

    override fun close() = searcher.close()
}

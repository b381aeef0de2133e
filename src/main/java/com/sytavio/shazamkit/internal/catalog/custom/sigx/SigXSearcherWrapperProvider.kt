package com.sytavio.shazamkit.internal.catalog.custom.sigx

import com.sytavio.recognition.Searcher

/**
 * Builds a searcher over the given reference signatures; throws when the native library is not
 * loaded or a reference is malformed.
 */
internal class SigXSearcherWrapperProvider : (List<ByteArray>) -> SigXSearcherWrapper {
    override fun invoke(signatures: List<ByteArray>): SigXSearcherWrapper {
        check(Searcher.isLoaded()) { "The search library is not loaded" }
        return SigXSearcherWrapper(Searcher(signatures.toTypedArray(), Searcher.Density.High))
    }
}

/*
 * Provides a function that builds a SigXSearcherWrapper from a list of byte arrays. Each call
 * creates a new SigXSearcherWrapperProvider.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.sigx

import com.sytavio.shazamkit.internal.catalog.custom.sigx.SigXSearcherWrapper
import com.sytavio.shazamkit.internal.catalog.custom.sigx.SigXSearcherWrapperProvider

internal object SigXSearcherWrapperProviderInjector {
    fun sigXSearcherWrapperProvider(): (List<ByteArray>) -> SigXSearcherWrapper = SigXSearcherWrapperProvider()
}

/*
 * Provides the function that reads catalog entries from an input stream, backed by a
 * CustomCatalogInflater that gets its own new Gson on each call.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom

import com.google.gson.Gson
import com.sytavio.shazamkit.internal.catalog.custom.CustomCatalogEntry
import com.sytavio.shazamkit.internal.catalog.custom.CustomCatalogInflater
import java.io.InputStream

internal object CustomCatalogInflaterInjector {
    fun customCatalogInflater(): (InputStream) -> List<CustomCatalogEntry> = CustomCatalogInflater(Gson())
}

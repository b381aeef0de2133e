package com.sytavio.shazamkit.internal.catalog.custom

/**
 * The entries a custom catalog has taken so far, with a version that grows with each addition.
 */
internal class CustomCatalogContents {
    private val added = mutableListOf<CustomCatalogEntry>()

    val entries: List<CustomCatalogEntry>
        @Synchronized get() = added.toList()

    var version: Int = 0
        @Synchronized get
        private set

    @Synchronized
    fun add(newEntries: List<CustomCatalogEntry>) {
        added += newEntries
        version++
    }
}

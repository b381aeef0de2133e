/*
 * Builds a new CustomCatalogContents on each call, so two callers never share one instance.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom

import com.sytavio.shazamkit.internal.catalog.custom.CustomCatalogContents

internal object CustomCatalogContentsInjector {
    fun customCatalogContents(): CustomCatalogContents = CustomCatalogContents()
}

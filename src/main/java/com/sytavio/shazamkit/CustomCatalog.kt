/*
 * Extends Catalog with a suspending load from a stream, reporting failure through ShazamKitResult.
 */
package com.sytavio.shazamkit

import java.io.InputStream

interface CustomCatalog : Catalog {
    suspend fun addFromCatalog(source: InputStream): ShazamKitResult<ShazamKitException, Unit>
}

/*
 * Each call makes a new tag from a random UUID.
 */
package com.sytavio.shazamkit.internal.catalog

import java.util.UUID

internal class TagIdGenerator {
    fun generate(): TagId = TagId(UUID.randomUUID())
}

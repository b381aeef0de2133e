package com.sytavio.shazamkit.internal.catalog

import java.util.UUID

/**
 * Tags the requests of one recognition.
 */
internal data class TagId(val id: UUID)

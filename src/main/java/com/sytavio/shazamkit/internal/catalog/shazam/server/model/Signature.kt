/*
 * Wraps one nullable uri string, which Gson reads from the "uri" key.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

internal data class Signature(
    @SerializedName("uri")
    val uri: String?
)

package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * An error the server reports instead of a result, such as "sh.001" for an invalid signature.
 */
internal data class Exceptions(
    @SerializedName("code")
    val code: String?,
)

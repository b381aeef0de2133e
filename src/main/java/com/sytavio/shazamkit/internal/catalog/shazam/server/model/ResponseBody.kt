/*
 * Top-level server response body; Gson fills results and resources, each nullable.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

internal data class ResponseBody(
    @SerializedName("results")
    val results: Results?,
    @SerializedName("resources")
    val resources: Resources?,
)

/*
 * Results section: matches, an optional Retry and exceptions; both lists default to empty when
 * built in Kotlin.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

internal data class Results(
    @SerializedName("matches")
    val matches: List<Match> = emptyList(),
    @SerializedName("retry")
    val retry: Retry? = null,
    @SerializedName("exceptions")
    val exceptions: List<Exceptions> = emptyList(),
)

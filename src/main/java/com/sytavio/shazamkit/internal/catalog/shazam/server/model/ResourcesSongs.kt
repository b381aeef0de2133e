/*
 * Maps each string key to one ResourcesSong, one entry per distinct key.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.model

internal data class ResourcesSongs(val songs: Map<String, ResourcesSong>)

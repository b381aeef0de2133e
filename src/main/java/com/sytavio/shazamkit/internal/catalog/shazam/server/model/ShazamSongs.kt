/*
 * Maps string keys to ShazamSong records; the map itself is non-null.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.model

internal data class ShazamSongs(val shazamSongs: Map<String, ShazamSong>)

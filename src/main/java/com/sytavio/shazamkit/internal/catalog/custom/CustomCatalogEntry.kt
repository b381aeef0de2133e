package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.MediaItem

/**
 * One reference signature of a custom catalog and the media items it stands for.
 */
internal class CustomCatalogEntry(val signature: ByteArray, val mediaItems: List<MediaItem>)

package com.sytavio.shazamkit.internal.catalog.custom

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.sytavio.shazamkit.MediaItem
import java.io.InputStream
import java.util.Base64

/**
 * Reads a catalog file: a JSON list of entries, each a base64 "signature" and the "mediaItems" it
 * stands for, written with MediaItem's keys. Throws on a file that is not one.
 */
internal class CustomCatalogInflater(private val gson: Gson) : (InputStream) -> List<CustomCatalogEntry> {

    private class Entry(val signature: String?, val mediaItems: List<Map<String, Any>>?)

    override fun invoke(source: InputStream): List<CustomCatalogEntry> {
        val entries: List<Entry?> = source.reader().use {
            gson.fromJson(it, object : TypeToken<List<Entry?>>() {}.type)
        } ?: throw JsonParseException("The catalog is empty")
        return entries.map { entry ->
            val signature = entry?.signature ?: throw JsonParseException("An entry has no signature")
            val mediaItems = entry.mediaItems ?: throw JsonParseException("An entry has no media items")
            CustomCatalogEntry(Base64.getDecoder().decode(signature), mediaItems.map(::MediaItem))
        }
    }
}

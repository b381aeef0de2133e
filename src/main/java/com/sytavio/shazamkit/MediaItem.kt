/*
 * Holds a media item as a read-only map from string keys to arbitrary values and reads typed
 * fields out of it on demand. Each property looks up its key and converts the value on every
 * access. A missing or unconvertible value becomes null, or an empty list for list fields. The
 * companion factory builds that map from named arguments. Equality, hashing and text output depend
 * only on the map and the exact class.
 */
package com.sytavio.shazamkit

import java.net.URL

@Suppress("UnnecessaryAbstractClass")
public open class MediaItem(private val parameters: Map<String, Any>) {
    /**
     * These keys are the map keys the properties read; the factory has no argument for
     * FREQUENCY_SKEW_RANGES, so that key appears only in maps given to the constructor directly.
     */
    public companion object {
        public const val TITLE: String = "sh_title"
        public const val SUBTITLE: String = "sh_subtitle"
        public const val ARTIST: String = "sh_artist"
        public const val GENRES: String = "sh_genres"
        public const val APPLE_MUSIC_ID: String = "sh_appleMusicID"
        public const val EXPLICIT_CONTENT: String = "sh_explicitContent"
        public const val SHAZAM_ID: String = "sh_shazamID"
        public const val WEB_URL: String = "sh_webURL"
        public const val VIDEO_URL: String = "sh_videoURL"
        public const val ARTWORK_URL: String = "sh_artworkURL"
        public const val APPLE_MUSIC_URL: String = "sh_appleMusicURL"
        public const val ISRC_CODE: String = "sh_isrc"
        public const val TIME_RANGES: String = "sh_timeRanges"
        public const val FREQUENCY_SKEW_RANGES: String = "sh_frequencySkewRanges"

        /**
         * A null argument leaves its key out, so the matching getter returns null. toMap then
         * snapshots the builder into a read-only map; for example mediaItem(title = "A") yields
         * {sh_title=A, sh_genres=[]}.
         */
        @Suppress("LongParameterList")
        internal fun mediaItem(
            shazamId: String? = null,
            title: String? = null,
            subtitle: String? = null,
            artist: String? = null,
            webURL: URL? = null,
            appleMusicURL: URL? = null,
            appleMusicID: String? = null,
            artworkURL: URL? = null,
            videoURL: URL? = null,
            genres: List<String> = emptyList(),
            explicitContent: Boolean? = null,
            isrc: String? = null,
            timeRanges: List<HalfClosedDoubleRange>? = null,
        ): MediaItem = mutableMapOf<String, Any>()
            .apply {
                shazamId?.let { put(MediaItem.SHAZAM_ID, it) }
                title?.let { put(MediaItem.TITLE, it) }
                subtitle?.let { put(MediaItem.SUBTITLE, it) }
                artist?.let { put(MediaItem.ARTIST, it) }
                webURL?.let { put(MediaItem.WEB_URL, it) }
                appleMusicURL?.let { put(MediaItem.APPLE_MUSIC_URL, it) }
                appleMusicID?.let { put(MediaItem.APPLE_MUSIC_ID, it) }
                artworkURL?.let { put(MediaItem.ARTWORK_URL, it) }
                videoURL?.let { put(MediaItem.VIDEO_URL, it) }
                // Genres are stored even when empty, so the key is present in every factory-built
                // item.
                put(MediaItem.GENRES, genres)
                explicitContent?.let { put(MediaItem.EXPLICIT_CONTENT, it) }
                isrc?.let { put(MediaItem.ISRC_CODE, it) }
                timeRanges?.let { put(MediaItem.TIME_RANGES, it) }
            }
            .toMap().let(::MediaItem)
    }

    /**
     * String getters use toString, so a non-String value such as the number 7 is returned as "7".
     */
    public val title: String? get() = parameters.get(TITLE)?.toString()
    public val shazamID: String? get() = parameters.get(SHAZAM_ID)?.toString()
    public val subtitle: String? get() = parameters.get(SUBTITLE)?.toString()
    public val artist: String? get() = parameters.get(ARTIST)?.toString()
    /**
     * URL getters re-parse the value's text, so a stored URL round-trips and an unparsable string
     * gives null.
     */
    public val webURL: URL? get() = parameters.get(WEB_URL)?.asURLOrNull()
    public val appleMusicID: String? get() = parameters.get(APPLE_MUSIC_ID)?.toString()
    public val appleMusicURL: URL? get() = parameters.get(APPLE_MUSIC_URL)?.asURLOrNull()
    public val artworkURL: URL? get() = parameters.get(ARTWORK_URL)?.asURLOrNull()
    public val videoURL: URL? get() = parameters.get(VIDEO_URL)?.asURLOrNull()
    /**
     * toBoolean is true only for "true" in any case, so "yes" or 1 read as false, while an absent
     * key reads as null.
     */
    public val explicitContent: Boolean? get() = parameters.get(EXPLICIT_CONTENT)?.toString()?.toBoolean()
    /**
     * Because of type erasure, the safe cast accepts any List. Any other non-null value becomes a
     * one-element list, so "Rock" gives ["Rock"], and an absent key gives an empty list.
     */
    public val genres: List<String> get() = parameters.get(GENRES).let {
        (it as? List<String>) ?: listOf(it?.toString()).filterNotNull()
    }
    public val isrc: String? get() = parameters.get(ISRC_CODE)?.toString()
    public val timeRanges: List<HalfClosedDoubleRange>
        get() = parameters.get(TIME_RANGES)
            ?.let(::toHalfClosedDoubleRanges)
            ?: listOf()

    public val frequencySkewRanges: List<HalfClosedDoubleRange> get() = parameters.get(FREQUENCY_SKEW_RANGES)
        ?.let(::toHalfClosedDoubleRanges)
        ?: listOf()

    /**
     * Any exception thrown while building the URL is swallowed and turned into null.
     */
    private fun Any.asURLOrNull(): URL? {
        return runCatching { URL(toString()) }.getOrNull()
    }

    // Malformed entries make the whole list fall back to empty
    @Suppress("UNCHECKED_CAST", "TooGenericExceptionCaught")
    private fun toHalfClosedDoubleRanges(value: Any): List<HalfClosedDoubleRange> = try {
        (value as? List<List<Number>>)?.map {
            // Only elements 0 and 1 of each pair are read, and extras are ignored; for example
            // [[1.5, 3]] gives one range from 1.5 to 3.0, and a value that is not a List gives an
            // empty list.
            HalfClosedDoubleRange(lowerBound = it[0].toDouble(), upperBound = it[1].toDouble())
        }
            ?: listOf()
    } catch (exception: Throwable) {
        listOf()
    }

    /**
     * Returns the raw stored value with no conversion, or null if the key is absent.
     */
    public operator fun get(key: String): Any? = parameters[key]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is open, so comparing javaClass keeps a subclass instance from equalling a
        // base item that holds the same map.
        if (javaClass != other?.javaClass) return false

        other as MediaItem

        if (parameters != other.parameters) return false

        return true
    }

    override fun hashCode(): Int = parameters.hashCode()

    override fun toString(): String {
        return "MediaItem($parameters)"
    }

    /**
     * Passes the other item's map reference itself, so both items read the same map object.
     */
    public constructor(mediaItem: MediaItem) : this(mediaItem.parameters)
}

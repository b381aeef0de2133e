/*
 * Converts a recognition server response into a RecognitionResult. Each server match is joined by
 * id with the response's resource maps to build a Match. Song data is reached through the
 * shazam-song entry's song relationships, and video data through the first song's video
 * relationships. Matches without a title or artist are then dropped.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.mapper

import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesSongAttributes
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Resources
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import java.net.URL

internal class ResponseBodyToRecognitionResultMapper(
    private val mapArtworkToURL: (Artwork) -> URL?
) : (Signature, ResponseBody) -> RecognitionResult {

    /**
     * Used as the final filter: a match is kept only when both title and artist are non-blank.
     */
    private fun containsMinimumDescriptionForAMatch(match: Match): Boolean =
        match.mediaItem.title.isNullOrBlank().not() && match.mediaItem.artist.isNullOrBlank().not()

    /**
     * Returns null only when the server match has no id; otherwise it builds a Match even when no
     * resource entry is found, leaving those fields null.
     */
    @Suppress("ComplexMethod")
    private fun buildRichMatch(
        serverMatch: com.sytavio.shazamkit.internal.catalog.shazam.server.model.Match,
        resources: Resources?,
        signature: Signature
    ): Match? =
        serverMatch.id?.let { id ->
            val song = resources?.shazamSongs?.shazamSongs?.get(id)

            val songIds = song?.relationships?.songs?.data ?: listOf()
            // Related ids missing from the songs map are skipped rather than failing, so firstSong
            // is the first id that resolves.
            val songs = songIds.mapNotNull { data -> (resources?.songs?.songs?.get(data.id)) }
            val firstSong = songs.firstOrNull()

            val videoIds = firstSong?.relationships?.musicVideos?.data ?: listOf()
            val videos = videoIds.mapNotNull { data -> resources?.musicVideos?.resourcesMusicVideos?.get(data.id) }
            val firstVideo = videos.firstOrNull()

            // Name and artist come from the first related song, falling back to the shazam-song
            // attributes. URL strings are wrapped with URL, which throws on a malformed string.
            val mediaItem = MediaItem.mediaItem(
                id,
                firstSong?.attributes?.name ?: song?.attributes?.name,
                firstSong?.attributes?.artistName ?: song?.attributes?.artistName,
                firstSong?.attributes?.artistName ?: song?.attributes?.artistName,
                song?.attributes?.shazamUrl?.let { URL(it) },
                firstSong?.attributes?.url?.let { URL(it) },
                firstSong?.id,
                firstSong?.attributes?.artwork?.let { mapArtworkToURL(it) },
                firstVideo?.attributes?.url?.let { URL(it) },
                firstSong?.attributes?.genreNames ?: emptyList(),
                firstSong?.attributes?.isRatingExplicit(),
                firstSong?.attributes?.isrc
            )

            // Offset and skews come from the shazam-song meta, while the timestamp is the
            // signature's audio start timestamp.
            Match(
                offsetInSeconds = song?.meta?.offsetInSeconds,
                speedSkew = song?.meta?.speedSkew,
                frequencySkew = song?.meta?.frequencySkew,
                timestamp = signature.audioStartTimestamp,
                mediaItem = mediaItem
            )
        }

    /**
     * Exact, case-sensitive comparison with explicit; a null rating gives false.
     */
    private fun ResourcesSongAttributes.isRatingExplicit(): Boolean =
        contentRating == RATING_EXPLICIT

    override fun invoke(signature: Signature, responseBody: ResponseBody): RecognitionResult =
        responseBody.results?.matches.orEmpty()
            .mapNotNull {
                // Server order is kept; matches without an id are dropped here, before the title
                // and artist filter.
                buildRichMatch(it, responseBody.resources, signature)
            }
            .filter { containsMinimumDescriptionForAMatch(it) }
            .let { matches ->
                RecognitionResult(
                    matches,
                    responseBody.results?.retry?.retryInMilliseconds,
                    (
                        responseBody.results?.retry?.recordingIntermissionInMilliseconds
                            ?: 0L
                        ).div(MILLIS_IN_A_SECOND).toInt()
                )
            }

    private companion object {
        const val RATING_EXPLICIT: String = "explicit"
        /**
         * The intermission uses integer division, which truncates: 2500 ms becomes 2 seconds, and
         * a missing value becomes 0.
         */
        const val MILLIS_IN_A_SECOND: Int = 1000
    }
}

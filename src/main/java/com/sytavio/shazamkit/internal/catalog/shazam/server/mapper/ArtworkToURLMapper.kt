/*
 * Turns an artwork template URL into a concrete URL by filling its width, height and format
 * placeholders. It returns null when the template is blank or names a dimension the artwork lacks.
 * The height is capped and the width is scaled by the same factor, which keeps the aspect ratio.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.mapper

import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork
import java.net.URL

internal object ArtworkToURLMapper : (Artwork) -> URL? {

    private const val WIDTH_TOKEN = "{w}"
    private const val HEIGHT_TOKEN = "{h}"
    private const val FORMAT_TOKEN = "{f}"

    private const val FORMAT = "jpg"

    private const val MAX_HEIGHT = 800

    /**
     * True when there is no template, or when a width or height placeholder appears without its
     * value, so invoke returns null instead of throwing.
     */
    @Suppress("ComplexCondition")
    private fun Artwork.isInvalidArtwork(): Boolean =
        url.isNullOrBlank() ||
            (requireNotNull(url).contains(WIDTH_TOKEN) && width == null) ||
            (requireNotNull(url).contains(HEIGHT_TOKEN) && height == null)

    /**
     * Throws if the token is present but value is null; invoke calls it only after
     * isInvalidArtwork has passed.
     */
    private fun String.replaceTokenIfPresent(token: String, value: Int?): String =
        if (contains(token)) {
            value?.let { replace(token, it.toString()) }
                ?: throw IllegalArgumentException("String contained $token but no replacement was passed")
        } else {
            this
        }

    @Suppress("NullableException") // Exceptional cases are validated
    override fun invoke(artwork: Artwork): URL? {
        if (artwork.isInvalidArtwork()) {
            return null
        } else {
            // Width is scaled by the same factor as the height when the height is capped
            val scale = artwork.height?.let {
                // Example: a height of 1600 gives maxHeight 800 and scale 0.5, so a width of 1200
                // becomes 600; a height of 800 or less keeps scale 1.
                val maxHeight = it.coerceAtMost(MAX_HEIGHT)
                maxHeight.toFloat() / it
            } ?: 1f

            // Width is filled first, then height, then any format placeholder becomes jpg; the URL
            // constructor throws on a malformed result.
            return requireNotNull(artwork.url).replaceTokenIfPresent(
                WIDTH_TOKEN,
                artwork.width?.times(scale)?.toInt()
            ).replaceTokenIfPresent(
                HEIGHT_TOKEN,
                artwork.height?.coerceAtMost(MAX_HEIGHT)
            ).replace(
                FORMAT_TOKEN,
                FORMAT
            ).let { URL(it) }
        }
    }
}

/*
 * Checks two server-side mappers against fixed inputs: one fills an artwork URL template from a
 * width and a height, and one turns the exception codes in a server reply into a client error
 * type.
 */
package com.sytavio.shazamkit.internal.catalog.shazam

import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType
import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ArtworkToURLMapper
import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.NoMatchExceptionErrorToRecognitionClientErrorMapper
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Exceptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerMappersTest {
    @Test
    fun artworkHeightIsCappedAndWidthScaledAlike() {
        // A 3000x1500 template comes out as 1600x800, with both sides scaled by the same factor so
        // the 2:1 ratio holds, and {f} becomes jpg.
        assertEquals("https://a.test/1600x800.jpg", ArtworkToURLMapper(Artwork("https://a.test/{w}x{h}.{f}", 3000, 1500)).toString())
        assertEquals("https://a.test/400x300.jpg", ArtworkToURLMapper(Artwork("https://a.test/{w}x{h}.{f}", 400, 300)).toString())
        // A URL with no placeholders is returned as it is, even with no sizes.
        assertEquals("https://a.test/a.png", ArtworkToURLMapper(Artwork("https://a.test/a.png", null, null)).toString())
        // A {w} placeholder with a null width gives null instead of a URL, and so does a blank
        // URL.
        assertNull(ArtworkToURLMapper(Artwork("https://a.test/{w}.jpg", null, 300)))
        assertNull(ArtworkToURLMapper(Artwork(" ", 100, 100)))
    }

    @Test
    fun serverExceptionCodesGiveClientErrorTypes() {
        // Wraps each code in its own Exceptions entry, so a call with no codes gives an empty
        // list.
        fun type(vararg codes: String?) = NoMatchExceptionErrorToRecognitionClientErrorMapper(codes.map(::Exceptions)).type
        // With sh.001 and sh.002 together the type is INVALID_SIGNATURE, not the duration error
        // that sh.002 gives on its own.
        assertEquals(RecognitionClientErrorType.INVALID_SIGNATURE, type("sh.001", "sh.002"))
        assertEquals(RecognitionClientErrorType.INVALID_SIGNATURE_DURATION, type("sh.002"))
        // An unknown code and an empty list both fall back to UNKNOWN.
        assertEquals(RecognitionClientErrorType.UNKNOWN, type("sh.999"))
        assertEquals(RecognitionClientErrorType.UNKNOWN, type())
    }
}

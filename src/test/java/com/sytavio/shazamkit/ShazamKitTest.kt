/*
 * Exercises the public entry points against custom catalogs built from synthesised melodies. It
 * covers signing audio, loading a catalog file, matching an excerpt against the catalog, and
 * gating Android log output on allowLogs.
 */
package com.sytavio.shazamkit

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ShazamKitTest {
    private val first = TestAudio.melody(seed = 1, seconds = 20.0)
    private val second = TestAudio.melody(seed = 2, seconds = 20.0)

    /**
     * Each call builds a new catalog holding both 20 s melodies with their titles and artists, and
     * asserts that loading them succeeded.
     */
    private suspend fun catalog(): CustomCatalog = ShazamKit.createCustomCatalog().also {
        val json = TestAudio.catalogJson(
            first to """{"sh_title":"One","sh_artist":"First Artist"}""",
            second to """{"sh_title":"Two","sh_artist":"Second Artist"}""",
        )
        assertEquals(ShazamKitResult.Success(Unit), it.addFromCatalog(json.byteInputStream()))
    }

    @Test
    fun signatureCoversTheAppendedAudio() = runBlocking {
        val signature = TestAudio.sign(TestAudio.melody(seed = 5, seconds = 4.5))
        // 4.5 s at 16 kHz is 72,000 samples, which is reported as 4500 ms.
        assertEquals(4500L, signature.durationInMs)
        assertTrue(signature.data.isNotEmpty())
    }

    @Test
    fun malformedCatalogFails() = runBlocking {
        // The JSON array is never closed, so the file is malformed, and loading reports
        // INVALID_CUSTOM_CATALOG as a failure result rather than throwing.
        val result = ShazamKit.createCustomCatalog().addFromCatalog("""[{"mediaItems":[]}""".byteInputStream())
        val reason = (result as ShazamKitResult.Failure).reason
        assertEquals(InternalError.INVALID_CUSTOM_CATALOG, reason.internalError)
    }

    @Test
    fun excerptMatchesItsReferenceAndOtherAudioDoesNot() = runBlocking {
        val session = (ShazamKit.createSession(catalog()) as ShazamKitResult.Success).data

        // A 5 s excerpt starting 7.3 s into the second melody must match that melody alone.
        val match = session.match(TestAudio.sign(TestAudio.excerpt(second, fromSeconds = 7.3, seconds = 5.0)))
        val item = (match as MatchResult.Match).matchedMediaItems.single()
        assertEquals("Two", item.title)
        assertEquals("Second Artist", item.artist)
        // The reported offset must be within 40 ms of the 7300 ms excerpt start.
        assertEquals(7300f, item.matchOffsetInMs!!, 40f)
        // The excerpt is unaltered audio, so the matched frequency skew is zero.
        assertEquals(0f, item.frequencySkew)
        // The prediction adds the time elapsed since recording, so it is never below the match
        // offset.
        assertTrue(item.getPredictedCurrentMatchOffset()!! >= item.matchOffsetInMs!!)

        // A melody from a seed that is not in the catalog must give NoMatch.
        val noMatch = session.match(TestAudio.sign(TestAudio.melody(seed = 3, seconds = 4.0)))
        assertTrue(noMatch is MatchResult.NoMatch)
    }

    @Test
    fun logsReachAndroidLogOnlyWhenAllowed() = runBlocking {
        ShazamKit.allowLogs = false
        catalog()
        assertTrue(ShadowLog.getLogsForTag("ShazamKit").isEmpty())

        ShazamKit.allowLogs = true
        catalog()
        // Logging is turned off again before the assertion, so later tests start with logs
        // disabled even if this assertion fails.
        ShazamKit.allowLogs = false
        assertTrue(ShadowLog.getLogsForTag("ShazamKit").isNotEmpty())
    }
}

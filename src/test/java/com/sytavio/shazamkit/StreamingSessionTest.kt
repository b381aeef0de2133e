/*
 * Drives a streaming session by hand. An empty write must surface as an error result, and then an
 * excerpt streamed in read-buffer-sized chunks must match the reference melody.
 */
package com.sytavio.shazamkit

import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamingSessionTest {
    private val reference = TestAudio.melody(seed = 2, seconds = 20.0)
    /**
     * 3200 bytes is 1600 16-bit samples, which is 100 ms at 16 kHz, the same as the delay between
     * chunks below.
     */
    private val readBufferSize = 3200

    @Test
    fun streamedExcerptMatchesAndEmptyAudioIsAnError() = runBlocking {
        val catalog = ShazamKit.createCustomCatalog()
        catalog.addFromCatalog(TestAudio.catalogJson(reference to """{"sh_title":"Two"}""").byteInputStream())
        val session = (ShazamKit.createStreamingSession(catalog, AudioSampleRateInHz.SAMPLE_RATE_16000, readBufferSize)
            as ShazamKitResult.Success).data

        val error = async { session.recognitionResults().first() }
        // The delay gives the collector time to subscribe before audio is written, so the first
        // result is not missed.
        delay(200)
        session.matchStream(ByteArray(0), 0, System.currentTimeMillis())
        val exception = (withTimeout(5_000) { error.await() } as MatchResult.Error).exception
        assertEquals(MatchError.PROVIDED_EMPTY_AUDIO_DATA, exception.matchError)

        val match = async { session.recognitionResults().first() }
        delay(200)
        val excerpt = TestAudio.excerpt(reference, fromSeconds = 5.0, seconds = 6.0)
        // The 6 s excerpt is 192,000 bytes, which is exactly 60 chunks of 3200.
        for (chunk in excerpt.asList().chunked(readBufferSize)) {
            // Stops feeding audio once a result has arrived.
            if (match.isCompleted) break
            session.matchStream(chunk.toByteArray(), chunk.size, System.currentTimeMillis())
            delay(100)
        }
        val item = (withTimeout(5_000) { match.await() } as MatchResult.Match).matchedMediaItems.single()
        assertEquals("Two", item.title)
        // The excerpt starts 5 s in, and the allowed error on the offset is 150 ms.
        assertEquals(5000f, item.matchOffsetInMs!!, 150f)
    }
}

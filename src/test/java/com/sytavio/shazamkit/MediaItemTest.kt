/*
 * Checks how MediaItem turns raw stored values into typed properties, and how MatchedMediaItem
 * predicts the current offset from a stubbed audio start timestamp.
 */
package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.OffsetTimestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaItemTest {
    @Test
    fun convertsStoredValues() {
        val item = MediaItem(
            mapOf(
                MediaItem.TIME_RANGES to listOf(listOf(1, 2.5), listOf(10.0, 20.0, 99.0)),
                MediaItem.FREQUENCY_SKEW_RANGES to listOf(listOf(0.1)),
                MediaItem.EXPLICIT_CONTENT to "TRUE",
                MediaItem.GENRES to "Pop",
                MediaItem.WEB_URL to "not a url",
                MediaItem.ARTWORK_URL to "https://example.com/a.jpg",
            )
        )
        // A list of at least two numbers gives a range from its first two, so 10, 20, 99 becomes
        // 10 to 20, and the integer 1 is widened to 1.0.
        assertEquals(listOf(HalfClosedDoubleRange(1.0, 2.5), HalfClosedDoubleRange(10.0, 20.0)), item.timeRanges)
        // A single number cannot form a range, so that entry is dropped and the result is an empty
        // list.
        assertEquals(emptyList<HalfClosedDoubleRange>(), item.frequencySkewRanges)
        assertEquals(true, item.explicitContent)
        // A single genre string becomes a one-item list.
        assertEquals(listOf("Pop"), item.genres)
        // A string that does not parse as a URL gives null instead of throwing.
        assertNull(item.webURL)
        assertEquals("https://example.com/a.jpg", item.artworkURL.toString())
        // A key that is absent from the map reads as null.
        assertNull(item.title)
    }

    @Test
    fun predictedOffsetAddsTheTimePassedSinceTheAudioStart() {
        // The stub always reports 500 ms elapsed, and add returns the stub itself, so the elapsed
        // time never changes.
        val started500MsAgo = object : OffsetTimestamp {
            override val timePassedSinceTimestampInMs = 500L
            override fun add(deltaInMs: Double) = this
        }
        val item = MatchedMediaItem(MediaItem(emptyMap()), matchOffsetInMs = 7000f, audioStartTimestamp = started500MsAgo)
        // The 7000 ms match offset plus the 500 ms elapsed gives 7500.
        assertEquals(7500f, item.getPredictedCurrentMatchOffset())
        // Without a match offset there is nothing to advance, so the prediction is null.
        assertNull(MatchedMediaItem(MediaItem(emptyMap()), audioStartTimestamp = started500MsAgo).getPredictedCurrentMatchOffset())
    }
}

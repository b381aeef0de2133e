/*
 * Tests the two match filters and the timeline, using items built from one fixed clock and one 3 s
 * signature. Each filter wraps a MatchedMediaItemRemover and is called on a Match. It keeps or
 * drops items by their time ranges or frequency skew ranges, and an item with no ranges of the
 * kind being checked passes. The timeline test collects the delayed results under virtual time, so
 * the waits take no real time and can be checked through currentTime.
 */
package com.sytavio.shazamkit.internal.session.streaming

import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.MatchedMediaItem
import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.TimeProviderBasedOffsetTimestamp
import com.sytavio.shazamkit.internal.session.streaming.frequencyskew.FrequencySkewedMatchFilter
import com.sytavio.shazamkit.internal.session.streaming.timerange.TimeRangedMatchFilter
import com.sytavio.shazamkit.internal.session.streaming.timerange.TimelineFactory
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatchFiltersAndTimelineTest {
    // The audio started 10 s before a clock that stands still.
    private val audioStart = TimeProviderBasedOffsetTimestamp({ 10_000L }, 0L)

    /**
     * Each item has a zero frequency skew and a 1 s match offset unless the caller sets them; the
     * offset places the end of the signature within the reference.
     */
    private fun item(title: String, vararg keys: Pair<String, Any>, frequencySkew: Float? = 0f, offsetInMs: Float? = 1_000f) =
        MatchedMediaItem(MediaItem(mapOf(MediaItem.TITLE to title, *keys)), 0f, frequencySkew, offsetInMs, audioStart)

    private fun match(vararg items: MatchedMediaItem) =
        MatchResult.Match(items.toList(), Signature(byteArrayOf(), 3_000, audioStart))

    private fun titles(match: MatchResult) = (match as MatchResult.Match).matchedMediaItems.map { it.title }

    /**
     * Range bounds are in seconds of the reference. The signature ends at 4 s, so early covers
     * that point and later starts only at 5 s.
     */
    private val timeRanged = item("early", MediaItem.TIME_RANGES to listOf(listOf(0, 5)))
    private val later = item("later", MediaItem.TIME_RANGES to listOf(listOf(5, 10)))
    private val always = item("always")

    @Test
    fun timeRangedFilterKeepsItemsValidAtTheEndOfTheSignature() {
        val filter = TimeRangedMatchFilter(MatchedMediaItemRemover())
        // The signature ends at 1 s + 3 s = 4 s of the reference.
        assertEquals(listOf("early", "always"), titles(filter(match(timeRanged, later, always))))
        // An item with no match offset is kept, even though its range of 50 to 60 s is far from
        // any point the signature reaches.
        assertEquals(listOf("no offset"), titles(filter(match(item("no offset", MediaItem.TIME_RANGES to listOf(listOf(50, 60)), offsetInMs = null)))))

        // When every item is dropped, the match still holds one item, with no title but with the
        // original 1 s offset.
        val removed = filter(match(later)).matchedMediaItems.single()
        assertEquals(null, removed.title)
        assertEquals(1_000f, removed.matchOffsetInMs)
    }

    @Test
    fun frequencySkewFilterDropsItemsWhoseRangesMissTheSkew() {
        val filter = FrequencySkewedMatchFilter(MatchedMediaItemRemover())
        val inRange = item("in", MediaItem.FREQUENCY_SKEW_RANGES to listOf(listOf(-0.01, 0.01)))
        val outOfRange = item("out", MediaItem.FREQUENCY_SKEW_RANGES to listOf(listOf(0.02, 0.05)))
        val upperBound = item("upper bound", MediaItem.FREQUENCY_SKEW_RANGES to listOf(listOf(-0.01, 0.0)))
        // A skew of 0 lies inside -0.01 to 0.01 and outside 0.02 to 0.05. It equals the upper
        // bound of -0.01 to 0.0, and that item is dropped too, so the upper bound is exclusive.
        assertEquals(listOf("in", "always"), titles(filter(match(inRange, outOfRange, upperBound, always))))
        // Dropping the only item leaves a single untitled item, as the time filter does.
        assertEquals(listOf(null), titles(filter(match(outOfRange))))
    }

    @Test
    fun timelineEmitsTheItemsValidAtEachLaterRangeBound() = runTest {
        val original = match(timeRanged, later, always)
        // Taken before the timeline runs, so it can be compared with the shifted items afterwards.
        val predicted = original.matchedMediaItems.first().getPredictedCurrentMatchOffset()

        val results = TimelineFactory()(original).delayedResults().toList()

        // The bounds after the 4 s signature end are 5 s and 10 s. At 5 s early has ended and
        // later has begun; at 10 s later has ended. So a range includes its start and excludes its
        // end.
        assertEquals(listOf(listOf("later", "always"), listOf("always")), results.map(::titles))
        val offsets = results.map { (it as MatchResult.Match).matchedMediaItems.first().matchOffsetInMs }
        // Each emitted offset plus the 3 s signature lands on its bound: 2 s + 3 s = 5 s, and 7 s
        // + 3 s = 10 s.
        assertEquals(listOf(2_000f, 7_000f), offsets)
        // Virtual time waited 1 s from 4 s to 5 s, then 5 s from 5 s to 10 s, which makes 6 s in
        // all.
        assertEquals(6_000L, currentTime)
        // Moving the offset and the audio start together keeps the prediction where it was.
        assertEquals(predicted, (results.first() as MatchResult.Match).matchedMediaItems.first().getPredictedCurrentMatchOffset())
    }
}

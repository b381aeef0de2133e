/*
 * Tests a ring buffer that is built with a chunk factory and started before each test. A single
 * reader runs on its own thread: its read blocks until a slot is published, and restarting the
 * buffer breaks the blocked read with an interruption.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RingBufferTest {
    private val ringBuffer = RingBuffer({ AudioChunk(4) }, 4).apply { start() }
    private val readerThread = Executors.newSingleThreadExecutor()

    @Test
    fun readWaitsForPublish() {
        val reader = RingBufferReader(ringBuffer)
        val read = readerThread.submit<AudioChunk> { reader.read() }
        // After 100 ms with nothing published, the read must still be pending.
        Thread.sleep(100)
        assertFalse(read.isDone)

        // A write takes three steps: claim the next sequence, fill that slot, then publish; the
        // blocked read returns the filled chunk once publish is called.
        val sequence = ringBuffer.next()
        ringBuffer[sequence].timestampInMs = 42
        ringBuffer.publish()
        assertEquals(42L, read.get(1, TimeUnit.SECONDS).timestampInMs)
        // The one published chunk has been consumed, so nothing is left available.
        assertEquals(0L, reader.available())
    }

    @Test
    fun restartInterruptsAWaitingReader() {
        val reader = RingBufferReader(ringBuffer)
        val read = readerThread.submit<AudioChunk> { reader.read() }
        Thread.sleep(100)
        // Calling start again interrupts the waiting read, and the Future wraps the
        // InterruptedException in an ExecutionException.
        ringBuffer.start()
        val failure = runCatching { read.get(1, TimeUnit.SECONDS) }.exceptionOrNull()
        assertTrue((failure as ExecutionException).cause is InterruptedException)
    }
}

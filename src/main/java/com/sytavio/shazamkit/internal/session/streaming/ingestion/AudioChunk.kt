package com.sytavio.shazamkit.internal.session.streaming.ingestion

/**
 * One slot of the ring buffer: a read buffer's worth of PCM bytes and when they were recorded.
 */
internal class AudioChunk(size: Int) {
    val data: ByteArray = ByteArray(size)
    var meaningfulLengthInBytes: Int = 0
    var timestampInMs: Long = 0L
}

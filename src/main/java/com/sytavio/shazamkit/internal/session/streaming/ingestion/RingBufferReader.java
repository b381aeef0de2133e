package com.sytavio.shazamkit.internal.session.streaming.ingestion;

/**
 * Stateful reader of ring buffers.
 * The reader will move along the ring buffer as you read.
 */
public class RingBufferReader<T> {

    private final RingBuffer<T> ringBuffer;
    private long readHead;
    private long ringBufferVersion;

    /**
     * Create a ring buffer reader that starts at the current head.
     * @param ringBuffer The ring buffer to attach this reader to.
     */
    public RingBufferReader(RingBuffer<T> ringBuffer) {
        this.ringBuffer = ringBuffer;
        this.readHead = ringBuffer.head();
        this.ringBufferVersion = ringBuffer.restartCount;
    }

    /**
     * Jump the read head to a given index.
     * @param index The new index of the read head. Negative indices are clamped to 0.
     */
    public void seek(long index) {
        this.readHead = Math.max(0L, index);
        this.ringBufferVersion = ringBuffer.restartCount;
    }

    /**
     * Jump the read head back from the index of the next element to be written.
     * seekBackFromLatest(0) moves the read head to the index of the next element to be written, essentially
     * skipping all existing elements.
     * @param index The number of elements to jump behind the head.
     */
    public void seekBackFromLatest(long index) {
        long distanceBackFromRingBufferHead = ringBuffer.head() - index;
        seek(distanceBackFromRingBufferHead);
    }

    /**
     * Jump the read head to the start of the RingBuffer
     */
    public void seekOldest() {
        seekBackFromLatest(ringBuffer.getSize());
    }

    /**
     * Jump the read head to the start of the RingBuffer, skipping the given number of oldest elements.
     */
    public void seekOldest(int leaveSpace) {
        seekBackFromLatest(ringBuffer.getSize() - leaveSpace);
    }

    /**
     * Gets the next sample.
     * @return The next sample.
     * @throws InterruptedException if the ring buffer was restarted since the last seek.
     */
    public T read() throws InterruptedException {
        if (ringBuffer.restartCount == ringBufferVersion) {
            T sample = ringBuffer.get(readHead);
            readHead++;
            return sample;
        } else {
            throw new InterruptedException();
        }
    }

    /**
     * The index in the ring buffer of the next sample to be read after this read head.
     * @return The next sample to be read.
     */
    public long position() {
        return readHead;
    }

    /**
     * @return The number of readable samples after this read head.
     */
    public long available() {
        return ringBuffer.head() - readHead;
    }

}

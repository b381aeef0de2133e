package com.sytavio.shazamkit.internal.session.streaming.ingestion;

/**
 * Responsible for instantiating new instances of the given type to be stored in the ring buffer.
 */
interface RingBufferElementFactory<T> {

    /**
     * Create a new instance of the given type.
     */
    T newInstance();
}

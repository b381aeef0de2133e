package com.sytavio.shazamkit.internal.session.streaming.ingestion

/**
 * Produces a signature from buffered audio on a background task.
 */
internal interface SignatureProducer : SignatureProvider {
    /**
     * Starts generating a signature asynchronously.
     */
    fun startProducingSignature(seekOldest: Boolean)
    /**
     * Stops generating a signature.
     */
    fun stopProducingSignature()

    /**
     * Clears the audio appended so far without stopping production.
     */
    fun resetSignature()
}

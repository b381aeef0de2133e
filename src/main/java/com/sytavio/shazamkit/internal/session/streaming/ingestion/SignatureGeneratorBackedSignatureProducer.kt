/*
 * Turns ring-buffer audio chunks into a signature on an executor thread. A start call submits one
 * loop that positions the reader, then appends chunks to the generator until the running flag
 * clears or the thread is interrupted. A stop call clears the flag, resets the generator and
 * interrupts the executor. Signature and duration come straight from the generator.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.extensions.unit
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator

import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

internal class SignatureGeneratorBackedSignatureProducer(
    private val executorService: ExecutorService,
    private val signatureGenerator: SigxBasedSignatureGenerator,
    private val ringBufferReader: RingBufferReader<AudioChunk>,
    private val catalog: Catalog
) : SignatureProducer {

    /**
     * Held for the whole reading loop, so only one loop at a time drives the reader.
     */
    private val mutex = Any()
    /**
     * Set before the task is submitted and cleared on stop; the loop checks it on every pass.
     */
    private val running = AtomicBoolean(false)

    private fun processBufferToSignature(seekOldest: Boolean) : Unit = synchronized(mutex) {
        if (seekOldest) {
            ringBufferReader.seekOldest(1)
        } else {
            ringBufferReader.seekBackFromLatest(1L)
        }
        while(!Thread.interrupted() && running.get()) {
            try {
                // An InterruptedException here, such as one caused by the interrupt from
                // shutdownNow, ends the loop.
                val audioChunk = ringBufferReader.read()
                // Checked again, so a chunk read after stop is dropped instead of being appended
                // to a reset generator.
                if (running.get()) {
                    if (currentSignatureHasNotExceededMaxLength()) {
                        signatureGenerator.append(
                            audioData = audioChunk.data,
                            meaningfulLengthInBytes = audioChunk.meaningfulLengthInBytes,
                            timestamp = audioChunk.timestampInMs
                        )
                    } else {
                        ShazamKitLogger.lazyLog { "Signature Duration reached. Skipped AudioChunk with timestamp:${audioChunk.timestampInMs}" }
                    }
                }
            } catch (_: InterruptedException) {
                ShazamKitLogger.lazyLog { "ShazamKit Core component interrupted while processing audio." }
                break
            }
        }
    }

    /**
     * The limit is inclusive: at exactly the maximum duration one more chunk is still appended, so
     * the signature can overshoot by up to one chunk.
     */
    private fun currentSignatureHasNotExceededMaxLength() = signatureGenerator.audioDurationMs <= catalog.maximumQuerySignatureDurationInMs

    override fun startProducingSignature(seekOldest: Boolean) {
        // A repeat call while running is ignored.
        if (running.get()) return
        running.set(true)
        executorService.submit(Runnable {
            processBufferToSignature(seekOldest)
        })
    }

    /**
     * Locks the generator rather than the loop mutex, so stop does not wait for the reading loop
     * to exit.
     */
    override fun stopProducingSignature() = synchronized(signatureGenerator) {
        running.set(false)
        signatureGenerator.shutdown()
        signatureGenerator.reset()
        executorService.shutdownNow()
    }.unit()

    override fun resetSignature() = synchronized(signatureGenerator) {
        signatureGenerator.reset()
    }.unit()

    override val signature: Signature get() = signatureGenerator.generateSignature()
    override val audioDurationMs get() = signatureGenerator.audioDurationMs
}

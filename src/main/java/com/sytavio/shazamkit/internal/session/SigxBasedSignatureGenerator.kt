/*
 * Feeds 16-bit PCM chunks into a native SigX signature builder and reads Signature objects back
 * from it. append pushes samples, fixes the first chunk's timestamp and grows a running duration
 * that generateSignatureWithAtLeastDurationMs waits on. reset and shutdown clear both, so the next
 * append starts a new timeline. create builds instances off the caller's thread.
 */
package com.sytavio.shazamkit.internal.session

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.InternalError
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.SignatureGenerator
import com.sytavio.shazamkit.internal.OffsetTimestamp
import com.sytavio.shazamkit.internal.TimeProvider
import com.sytavio.shazamkit.internal.TimeProviderBasedOffsetTimestamp
import com.sytavio.shazamkit.internal.injector.TimeProviderInjector
import com.sytavio.shazamkit.internal.injector.session.AudioDurationCalculatorInjector
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator
import com.sytavio.sig.SampleRate
import com.sytavio.sig.SigOptions
import com.sytavio.sig.SigType
import com.sytavio.sigx.SigX
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

internal class SigxBasedSignatureGenerator(
    private val sigX: SigX,
    private val calculateAudioDurationFromByteLength: (Int) -> Long,
    private val timeProvider: TimeProvider,
) : SignatureGenerator, StreamingSignatureGenerator {

    /**
     * Timestamp of the first chunk since creation or the last reset or shutdown; 0 means none yet,
     * and it anchors each signature's offset timestamp.
     */
    private var firstFlowedChunkTimestamp: Long = 0L
    private val audioDurationFlow = MutableStateFlow(0L)

    private var isShutdown: Boolean = false

    private fun offsetTimestamp(): OffsetTimestamp =
        TimeProviderBasedOffsetTimestamp(
            timeProvider = timeProvider,
            firstFlowedChunkTimestamp = firstFlowedChunkTimestamp
        )

    @Suppress("ReturnCount")
    @Synchronized
    override fun append(audioData: ByteArray, meaningfulLengthInBytes: Int, timestamp: Long) {
        if (firstFlowedChunkTimestamp == 0L) {
            firstFlowedChunkTimestamp = timestamp
        }

        // SigX takes a sample count, so bytes are halved: 4096 meaningful bytes pass 2048 samples,
        // and bytes past the meaningful length are ignored.
        sigX.flow(audioData, meaningfulLengthInBytes / ENCODING_PCM_16BIT_BYTE_ALLOCATION)

        val addedAudioDurationInMillis =
            calculateAudioDurationFromByteLength(meaningfulLengthInBytes)
        // A MutableStateFlow's tryEmit always succeeds, so the new total is published at once to
        // any waiter.
        audioDurationFlow.tryEmit(audioDurationFlow.value + addedAudioDurationInMillis)
    }

    override fun generateSignature(): Signature {
        return try {
            val signatureBytes = sigX.signature
            // sampleSeconds is converted to milliseconds, so 2.5 seconds of signed audio gives a
            // duration of 2500.
            Signature(signatureBytes, (sigX.sampleSeconds * 1000L).toLong(), offsetTimestamp())
        } catch (e: Exception) {
            ShazamKitLogger.lazyLog { "Signature generation error $e" }
            // Any SigX failure yields an empty signature with zero duration instead of an
            // exception.
            Signature(byteArrayOf(), 0, offsetTimestamp())
        }
    }

    override val audioDurationMs: Long
        get() = audioDurationFlow.value

    override suspend fun generateSignatureWithAtLeastDurationMs(durationMs: Long): Signature {
        // Suspends until the total strictly exceeds durationMs, so asking for 3000 needs at least
        // 3001 ms appended; it returns at once if that already holds.
        audioDurationFlow.first { it > durationMs }
        return generateSignature()
    }

    @Synchronized
    internal fun reset() {
        try {
            // A failed SigX reset is only logged; the timestamp and duration below are cleared
            // regardless.
            sigX.reset()
            isShutdown = false
        } catch (e: Exception) {
            ShazamKitLogger.lazyLog { "Unable to reset ShazamKit Core component." }
        }

        firstFlowedChunkTimestamp = 0L

        audioDurationFlow.tryEmit(0L)
    }

    /**
     * Clears the timeline like reset but leaves SigX's accumulated audio untouched.
     */
    @Synchronized
    internal fun shutdown() {
        isShutdown = true

        firstFlowedChunkTimestamp = 0L

        audioDurationFlow.tryEmit(0L)
    }

    /**
     * Runs when the JVM finalizes the generator, releasing the SigX instance.
     */
    fun finalize() {
        sigX.close()
    }

    companion object {

        const val ENCODING_PCM_16BIT_BYTE_ALLOCATION = 2

        /**
         * Prepares a new instance of [SigxBasedSignatureGenerator] with necessary configuration,
         * on the default dispatcher.
         */
        internal suspend fun create(audioSampleRateInHz: AudioSampleRateInHz): ShazamKitResult<ShazamKitException, SigxBasedSignatureGenerator> =
            withContext(Dispatchers.Default) {
                // Any exception from building SigX or loading its native libraries becomes a
                // Failure carrying ERROR_LOADING_SHAZAM_CORE.
                runCatching {
                    prepareSigX(audioSampleRateInHz)
                }.map { sigX ->
                    SigxBasedSignatureGenerator(
                        sigX = sigX,
                        calculateAudioDurationFromByteLength = AudioDurationCalculatorInjector.audioDurationCalculator(
                            audioSampleRateInHz
                        ),
                        timeProvider = TimeProviderInjector.timeProvider()
                    )
                }.fold(
                    onSuccess = { ShazamKitResult.Success(it) },
                    onFailure = { ShazamKitResult.Failure(ShazamKitException(InternalError.ERROR_LOADING_SHAZAM_CORE, it)) }
                )
            }

        @Throws(Exception::class)
        private fun prepareSigX(audioSampleRateInHz: AudioSampleRateInHz): SigX {
            val sigX = SigX(
                SigType.PROGRESSIVE,
                SampleRate.fromInt(audioSampleRateInHz.value),
                SigOptions.NORMAL,
            )

            // Native libraries are loaded only when SigX reports they are not yet loaded.
            if (!SigX.isLoaded()) {
                for (libToLoad in SigX.libToLoad)
                    System.loadLibrary(libToLoad)
            }

            return sigX
        }
    }
}

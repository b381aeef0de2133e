/*
 * Feeds caller-supplied PCM audio into a shared ring buffer and turns matcher output into a flow
 * of match results. matchStream is the writer: it claims a slot, copies the chunk in, publishes
 * the slot, then prods the signature producer, which reads the same ring buffer.
 * recognitionResults loops on the matcher, passes each match through two filters, emits it, resets
 * the signature, and merges that stream with errors for empty input. The companion's create builds
 * the signature generator first, sizes the ring buffer for three seconds of 16-bit audio and wires
 * one shared signature producer into both the session and its matcher.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.InternalError
import com.sytavio.shazamkit.MatchError
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.StreamingSession
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.extensions.flattenMergeWith
import com.sytavio.shazamkit.internal.extensions.throwIfCancellationException
import com.sytavio.shazamkit.internal.injector.session.streaming.frequencyskew.FrequencySkewedMatchFilterInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.ingestion.ArrayCopyUtilInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.ingestion.SignatureProducerInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.recognition.RetryMatcherInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.recognition.StreamingSessionMatcherInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.timerange.TimeRangedMatchFilterInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.timerange.TimeRangesBasedTimelineFactoryInjector
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import com.sytavio.shazamkit.internal.session.streaming.recognition.StreamingSessionMatcher
import com.sytavio.shazamkit.internal.session.streaming.timerange.Timeline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow

/**
 * All collaborators are passed in so create can wire one ring buffer, signature generator and
 * signature producer across them.
 */
internal class MatcherBasedStreamingSession(
    override val catalog: Catalog,
    private val ringBuffer: RingBuffer<AudioChunk>,
    private val arrayCopyUtil: ArrayCopyUtil,
    private val signatureProducer: SignatureProducer,
    private val streamingSessionMatcher: StreamingSessionMatcher,
    internal val timelineFactory: (MatchResult.Match) -> Timeline,
    private val filterTimeRangedMatch: (MatchResult.Match) -> MatchResult.Match,
    private val filterFrequencySkewedMatch: (MatchResult.Match) -> MatchResult.Match,
) : StreamingSession {
    /**
     * There is no replay and one extra slot with DROP_LATEST, so tryEmit never suspends. A new
     * error is dropped while an earlier one is still buffered, and errors emitted while nothing
     * collects are not kept for later collectors.
     */
    private val inputErrorsFlow =
        MutableSharedFlow<MatchResult>(
            replay = 0,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_LATEST,
        )

    override fun matchStream(
        audioData: ByteArray,
        meaningfulLengthInBytes: Int,
        timestampInMs: Long,
    ) {
        // Empty input is reported on the error flow rather than thrown, and the method returns
        // before any ring buffer slot is claimed.
        if (audioData.isEmpty()) {
            inputErrorsFlow.tryEmit(
                MatchResult.Error(ShazamKitMatchException(MatchError.PROVIDED_EMPTY_AUDIO_DATA, null), null),
            )
            return
        }

        // Prepare ringbuffer for the incoming signal
        val sequence = ringBuffer.next() // needs to be published - see finally{}
        // A slot claimed by next() is published in finally even if the copy is interrupted, so the
        // publish for that slot is not skipped; the interrupted chunk's fields may then hold only
        // partly updated data.
        try {
            val audioChunk = ringBuffer[sequence]
            // Only the first meaningfulLengthInBytes bytes are copied, from offset 0. The slot
            // array was sized to audioRecordReadBufferSize in create, so this length must fit both
            // that array and audioData.
            arrayCopyUtil.arrayCopy(audioData, 0, audioChunk.data, 0, meaningfulLengthInBytes)
            audioChunk.meaningfulLengthInBytes = meaningfulLengthInBytes
            audioChunk.timestampInMs = timestampInMs
        } catch (ex: InterruptedException) {
            // Restore the interrupt flag
            Thread.currentThread().interrupt()
        } finally {
            ringBuffer.publish()
        }

        // Runs after publish, so the producer is signalled only once the new chunk is in the
        // buffer.
        signatureProducer.startProducingSignature(false)
    }

    override fun recognitionResults(): Flow<MatchResult> {
        // Lives outside the loop so that each new match can cancel the forwarder launched for the
        // previous one.
        var recognizeJob: Job? = null
        val progressiveResultsFlow =
            channelFlow {
                // Lets other coroutines run once before the loop first calls the matcher.
                yield()

                while (true) {
                    // Each pass handles one matcher result. The loop has no exit of its own and
                    // stops only when the flow's scope is cancelled or an exception escapes.
                    val match = streamingSessionMatcher.collectMatch()

                    // Cancel the handling of the previous result
                    recognizeJob?.cancel()

                    // Process the delayed result for this match in its own job
                    recognizeJob =
                        launch(
                            block =
                                DelayedResultsForwarder(
                                    match,
                                    this@MatcherBasedStreamingSession,
                                    this,
                                ),
                        )
                    // The time-range filter runs first and its output goes to the frequency-skew
                    // filter; any result that is not a Match is sent unchanged.
                    val filteredResult =
                        if (match is MatchResult.Match) {
                            filterFrequencySkewedMatch(filterTimeRangedMatch(match))
                        } else {
                            match
                        }
                    send(filteredResult)

                    // The signature is reset only after the result has been sent, so the next
                    // match is built from a fresh signature.
                    signatureProducer.resetSignature()
                }
            }

        // Collectors receive empty-input errors and matcher results together on one flow.
        return inputErrorsFlow.flattenMergeWith(progressiveResultsFlow)
    }

    /**
     * Stops the signature producer; nothing else in this class calls it.
     */
    fun finalize() = signatureProducer.stopProducingSignature()

    internal companion object {
        private const val RING_BUFFER_LENGTH_IN_SECONDS = 3
        private const val BYTES_PER_SAMPLE = 2 // because of PCM 16bit

        private fun calculateTotalRingBufferSize(
            samplesPerSecond: Int,
            lengthInSeconds: Int,
        ): Int {
            // For example, 16000 samples per second over 3 seconds at 2 bytes per sample gives
            // 96000 bytes.
            return samplesPerSecond * lengthInSeconds * BYTES_PER_SAMPLE
        }

        // OutOfMemoryError maps to OUT_OF_MEMORY; any other throwable maps to
        // ERROR_LOADING_SHAZAM_CORE.
        private fun mapToErrorType(ex: Throwable): InternalError = if (ex is OutOfMemoryError) InternalError.OUT_OF_MEMORY else InternalError.ERROR_LOADING_SHAZAM_CORE

        internal suspend fun create(
            catalog: Catalog,
            audioSampleRateInHz: AudioSampleRateInHz,
            audioRecordReadBufferSize: Int,
        ): ShazamKitResult<ShazamKitException, StreamingSession> {
            // If this fails, its Failure is returned as is and no ring buffer is built.
            val signatureGeneratorResult = SigxBasedSignatureGenerator.create(audioSampleRateInHz)

            return when (signatureGeneratorResult) {
                is ShazamKitResult.Failure -> signatureGeneratorResult
                is ShazamKitResult.Success -> {
                    val totalRingBufferSize =
                        calculateTotalRingBufferSize(
                            samplesPerSecond = audioSampleRateInHz.value,
                            lengthInSeconds = RING_BUFFER_LENGTH_IN_SECONDS,
                        )

                    // The ring buffer is built on Dispatchers.Default. A cancellation is rethrown;
                    // any other throwable makes create return a Failure through the non-local
                    // return in recover.
                    runCatching {
                        withContext(Dispatchers.Default) {
                            // The slot count uses integer division, so any remainder is dropped:
                            // 96000 bytes with a read size of 4096 gives 23 slots.
                            RingBuffer(
                                eventFactory = { AudioChunk(audioRecordReadBufferSize) },
                                bufferSize = totalRingBufferSize / audioRecordReadBufferSize,
                            )
                        }
                    }.onFailure { it.throwIfCancellationException() }.recover { error ->
                        return ShazamKitResult.Failure(
                            ShazamKitException(
                                internalError = mapToErrorType(error),
                                cause = error,
                            ),
                        )
                    }.getOrThrow().let { ringBuffer ->
                        ringBuffer.start()

                        val signatureGenerator = signatureGeneratorResult.data
                        // The producer reads through a RingBufferReader over the same ring buffer
                        // that matchStream writes. A catalog that is a LocalSearcher is prepared
                        // for recognition after this step.
                        val signatureProducer =
                            SignatureProducerInjector.signatureProducer(
                                signatureGenerator,
                                RingBufferReader(ringBuffer),
                                catalog,
                            )

                        (catalog as? LocalSearcher)?.prepareForRecognition()

                        // The same signatureProducer goes to both the session and the matcher, and
                        // the same signatureGenerator goes to both the producer and the retry
                        // matcher.
                        ShazamKitResult.Success(
                            MatcherBasedStreamingSession(
                                catalog = catalog,
                                ringBuffer = ringBuffer,
                                arrayCopyUtil = ArrayCopyUtilInjector.arrayCopyUtil(),
                                signatureProducer = signatureProducer,
                                streamingSessionMatcher =
                                    StreamingSessionMatcherInjector.streamingSessionMatcher(
                                        catalog,
                                        RetryMatcherInjector.retryMatcher(
                                            signatureGenerator,
                                            catalog,
                                        ),
                                        signatureProducer,
                                    ),
                                timelineFactory = TimeRangesBasedTimelineFactoryInjector.timeRangesBasedTimelineFactory(),
                                filterTimeRangedMatch = TimeRangedMatchFilterInjector.timeRangedMatchFilter(),
                                filterFrequencySkewedMatch = FrequencySkewedMatchFilterInjector.frequencySkewedMatchFilter(),
                            ),
                        )
                    }
                }
            }
        }
    }
}

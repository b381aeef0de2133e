package com.sytavio.shazamkit

import java.util.Base64
import java.util.Random
import kotlin.math.PI
import kotlin.math.sin

/**
 * Synthesised test audio: a seeded melody of two-tone notes, as 16-bit little-endian mono PCM.
 */
object TestAudio {
    private const val NOTE_SECONDS = 0.12

    fun melody(seed: Long, seconds: Double, rate: Int = 16000): ByteArray {
        val random = Random(seed)
        val samples = (seconds * rate).toInt()
        val pcm = ByteArray(samples * 2)
        val samplesPerNote = (NOTE_SECONDS * rate).toInt()
        var low = 0.0
        var high = 0.0
        for (i in 0 until samples) {
            if (i % samplesPerNote == 0) {
                low = 200.0 + random.nextInt(800)
                high = 1000.0 + random.nextInt(2800)
            }
            val t = i.toDouble() / rate
            val value = 6000 * sin(2 * PI * low * t) + 4000 * sin(2 * PI * high * t)
            pcm[2 * i] = value.toInt().toByte()
            pcm[2 * i + 1] = (value.toInt() shr 8).toByte()
        }
        return pcm
    }

    fun excerpt(pcm: ByteArray, fromSeconds: Double, seconds: Double, rate: Int = 16000): ByteArray {
        val from = (fromSeconds * rate).toInt() * 2
        return pcm.copyOfRange(from, from + (seconds * rate).toInt() * 2)
    }

    suspend fun sign(pcm: ByteArray, rate: AudioSampleRateInHz = AudioSampleRateInHz.SAMPLE_RATE_16000): Signature {
        val generator = (ShazamKit.createSignatureGenerator(rate) as ShazamKitResult.Success).data
        pcm.asList().chunked(4096).forEach {
            generator.append(it.toByteArray(), it.size, System.currentTimeMillis())
        }
        return generator.generateSignature()
    }

    /** A catalog file with one entry per reference: its signature and the given media item keys. */
    suspend fun catalogJson(vararg references: Pair<ByteArray, String>): String =
        references.map { (pcm, mediaItems) ->
            """{"signature":"${Base64.getEncoder().encodeToString(sign(pcm).data)}","mediaItems":[$mediaItems]}"""
        }.joinToString(",", "[", "]")
}

package com.sytavio.shazamkit

import java.util.Base64
import java.util.Random
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

/**
 * Synthesised test audio as 16-bit little-endian mono PCM: seeded melodies that all share one
 * scale and one note grid, as songs share keys and tempos, so that one melody must not match
 * another.
 */
object TestAudio {
    /** Fading notes of 1/8 to 1/2 s, each one of 36 semitones from 110 Hz with two overtones. */
    fun melody(seed: Long, seconds: Double, rate: Int = 16000): ByteArray {
        val random = Random(seed)
        val samples = (seconds * rate).toInt()
        val pcm = ByteArray(samples * 2)
        var start = 0
        while (start < samples) {
            val length = rate / 8 * (1 + random.nextInt(4))
            val frequency = 110 * 2.0.pow(random.nextInt(36) / 12.0)
            for (i in start until min(start + length, samples)) {
                val t = (i - start).toDouble() / rate
                val tone = (1..3).sumOf { sin(2 * PI * frequency * it * t) / it }
                val value = (8000 * min(1.0, t * 50) * exp(-t * 3) * tone).toInt()
                pcm[2 * i] = value.toByte()
                pcm[2 * i + 1] = (value shr 8).toByte()
            }
            start += length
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

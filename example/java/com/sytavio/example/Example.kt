/*
 * An example app's part, using only the library's public API:
 *   sign <reference.wav>                  prints the base64 signature of a WAV file
 *   match <catalog.json> <query.wav>      matches the query against a custom catalog file
 *   match --token <token> <query.wav>     matches the query against the catalog server
 * WAV files are 16-bit mono PCM at a rate that AudioSampleRateInHz has.
 */
package com.sytavio.example

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.DeveloperToken
import com.sytavio.shazamkit.DeveloperTokenProvider
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamKit
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import java.io.File
import java.util.Base64
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import kotlin.system.exitProcess
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Collection stops after this many streamed results, and the feeding loop then stops too.
 */
private const val STREAMED_RESULTS = 3

private class Wav(val pcm: ByteArray, val rate: AudioSampleRateInHz)

/**
 * Throws IllegalArgumentException when the audio is not signed 16-bit mono PCM or its rate is not
 * an enum value.
 */
private fun readWav(path: String): Wav = AudioSystem.getAudioInputStream(File(path)).use { input ->
    val format = input.format
    require(format.encoding == AudioFormat.Encoding.PCM_SIGNED && format.sampleSizeInBits == 16 && format.channels == 1) {
        "$path is not 16-bit mono PCM"
    }
    /**
     * The rate must equal an enum value exactly: 44100.0 Hz becomes 44100 and matches, while 22050
     * Hz matches none and is rejected.
     */
    val rate = AudioSampleRateInHz.values().firstOrNull { it.value == format.sampleRate.toInt() }
        ?: throw IllegalArgumentException("$path has an unsupported sample rate ${format.sampleRate}")
    val pcm = input.readAllBytes()
    if (format.isBigEndian) {
        // pcm[i + 1] is read first, then also copies pcm[i] into it, and the value read lands in
        // pcm[i]. So [0x12, 0x34] becomes [0x34, 0x12], and the loop bound skips a trailing odd
        // byte.
        for (i in 0 until pcm.size - 1 step 2) pcm[i] = pcm[i + 1].also { pcm[i + 1] = pcm[i] }
    }
    Wav(pcm, rate)
}

/**
 * Returns the success data, or prints the failure and ends the process with status 1, so callers
 * only ever get data.
 */
private fun <T> ShazamKitResult<Exception, T>.orExit(): T = when (this) {
    is ShazamKitResult.Success -> data
    is ShazamKitResult.Failure -> {
        println("Failed: ${reason.message} ${reason.cause ?: ""}")
        exitProcess(1)
    }
}

private fun describe(result: MatchResult) {
    when (result) {
        is MatchResult.NoMatch -> println("NoMatch")
        is MatchResult.Error -> println("Error: ${result.exception.matchError} ${result.exception.cause ?: ""}")
        is MatchResult.Match -> {
            println("Match")
            result.matchedMediaItems.forEach {
                println(
                    "  ${it.title} by ${it.artist}: offset ${it.matchOffsetInMs} ms, predicted now " +
                        "${it.getPredictedCurrentMatchOffset()} ms, frequency skew ${it.frequencySkew}"
                )
            }
        }
    }
}

/**
 * One append of the whole file, stamped with the current time, so the signature covers all of it.
 */
private suspend fun signature(wav: Wav): Signature = ShazamKit.createSignatureGenerator(wav.rate).orExit().run {
    append(wav.pcm, wav.pcm.size, System.currentTimeMillis())
    generateSignature()
}

private suspend fun sign(wav: Wav) {
    println(Base64.getEncoder().encodeToString(signature(wav).data))
}

/**
 * Matches the same audio twice: once as a whole signature in a plain session, then chunk by chunk
 * in a streaming session.
 */
private suspend fun match(catalog: Catalog, query: Wav) {
    val signature = signature(query)
    print("Session: ")
    describe(ShazamKit.createSession(catalog).orExit().match(signature))

    // Streams the query as a recorder would: a tenth of a second per read, at real-time pace.
    val readBufferSize = query.rate.value / 10 * 2
    // A tenth of a second of 16-bit samples: at 44100 Hz, 4410 samples make 8820 bytes.
    val session = ShazamKit.createStreamingSession(catalog, query.rate, readBufferSize).orExit()
    coroutineScope {
        val results = launch {
            session.recognitionResults().take(STREAMED_RESULTS).collect {
                print("Streaming: ")
                describe(it)
            }
        }
        // This runs on runBlocking's single thread, so the launched collector cannot start until
        // this coroutine suspends here.
        delay(100)
        // The last chunk may be shorter: 20000 bytes in 8820-byte steps give 8820, 8820 and 2360.
        for (start in query.pcm.indices step readBufferSize) {
            if (results.isCompleted) break
            val chunk = query.pcm.copyOfRange(start, minOf(start + readBufferSize, query.pcm.size))
            session.matchStream(chunk, chunk.size, System.currentTimeMillis())
            // One tenth-second chunk per 100 ms keeps the stream at real-time pace.
            delay(100)
        }
        // coroutineScope waits for its children, so a collector still waiting for results after
        // the audio ran out has to be cancelled here.
        results.cancel()
    }
}

/**
 * Exit status is 0 after a finished command, 1 on a library failure through orExit, and 2 on bad
 * arguments.
 */
fun main(args: Array<String>) {
    runBlocking { run(args) }
    exitProcess(0)
}

private suspend fun run(args: Array<String>) {
    when {
        args.size == 2 && args[0] == "sign" -> sign(readWav(args[1]))
        args.size == 3 && args[0] == "match" -> {
            val catalog = ShazamKit.createCustomCatalog()
            // use closes the stream before orExit checks the result, so a catalog the library
            // rejects ends the process with status 1.
            File(args[1]).inputStream().use { catalog.addFromCatalog(it) }.orExit()
            match(catalog, readWav(args[2]))
        }
        args.size == 4 && args[0] == "match" && args[1] == "--token" -> {
            val token = DeveloperToken(args[2])
            val catalog = ShazamKit.createShazamCatalog(object : DeveloperTokenProvider {
                override fun provideDeveloperToken() = token
            })
            match(catalog, readWav(args[3]))
        }
        else -> {
            println("usage: sign <reference.wav> | match <catalog.json> <query.wav> | match --token <token> <query.wav>")
            exitProcess(2)
        }
    }
}

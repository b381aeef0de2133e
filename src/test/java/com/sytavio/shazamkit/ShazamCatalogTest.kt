/*
 * Runs ShazamCatalog matching end to end through the real HTTP client. A JDK HttpServer on a free
 * local port records each request's authorization header, query and body, then replies with the
 * status and body the test has set. The server's address is written into the system property that
 * RecognitionUseCaseInjector reads, so every session and use case built afterwards talks to this
 * server.
 */
package com.sytavio.shazamkit

import com.sun.net.httpserver.HttpServer
import com.sytavio.shazamkit.internal.catalog.TagIdGenerator
import com.sytavio.shazamkit.internal.catalog.shazam.client.RecognitionClientErrorType
import com.sytavio.shazamkit.internal.injector.catalog.RecognitionUseCaseInjector
import java.net.InetSocketAddress
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Matches through the real client against a small server on localhost that answers what the test
 * sets in [reply].
 */
@RunWith(RobolectricTestRunner::class)
class ShazamCatalogTest {
    private var status = 200
    private var reply = ""
    private var request = ""
    private var authorization: String? = null
    private var query: String? = null
    /**
     * Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to the
     * system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // The handler records the request before replying, so assertions can read what the client
        // sent. It answers each request with whatever status and reply are current at that moment.
        createContext("/match") { exchange ->
            authorization = exchange.requestHeaders.getFirst("Authorization")
            query = exchange.requestURI.query
            request = exchange.requestBody.reader().readText()
            val bytes = reply.toByteArray()
            // The content length is the reply's byte count, not its character count, so the client
            // reads the whole body.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
        // This is set in the initializer, before any use case is built, because
        // RecognitionUseCaseInjector reads the property on each call.
        System.setProperty(RecognitionUseCaseInjector.SERVER_ADDRESS_PROPERTY, "http://127.0.0.1:${address.port}")
    }

    @After
    fun stop() = server.stop(0)

    /**
     * The token provider always returns the same token, which the server must then see as a Bearer
     * authorization header.
     */
    private val catalog = ShazamKit.createShazamCatalog(
        object : DeveloperTokenProvider {
            override fun provideDeveloperToken() = DeveloperToken("secret")
        },
        Locale.UK,
    )

    /**
     * Signs 4 s of a seeded melody and matches it through a new session for the catalog. It
     * returns the result together with the signature that was sent, so tests can check that the
     * result refers to that same object.
     */
    private fun match(): Pair<MatchResult, Signature> = runBlocking {
        val signature = TestAudio.sign(TestAudio.melody(seed = 4, seconds = 4.0))
        (ShazamKit.createSession(catalog) as ShazamKitResult.Success).data.match(signature) to signature
    }

    @Test
    fun serverMatchIsMappedToMediaItems() {
        // The reply links match 77 to song s1, and s1 to music video v1, so the mapped item draws
        // its fields from all three resources.
        reply = """{"results":{"matches":[{"id":"77"}]},"resources":{
            "shazam-songs":{"shazamSongs":{"77":{"id":"77","attributes":{"name":"Song","artistName":"Artist",
              "shazamUrl":"https://web.test/77"},"relationships":{"songs":{"data":[{"id":"s1"}]}},
              "meta":{"offsetInSeconds":12.5,"speedSkew":0.001,"frequencySkew":-0.002}}}},
            "songs":{"songs":{"s1":{"id":"s1","attributes":{"name":"Store Song","artistName":"Store Artist",
              "url":"https://store.test/s1","genreNames":["Pop"],"contentRating":"explicit","isrc":"GB0000000001",
              "artwork":{"url":"https://art.test/{w}x{h}.{f}","width":3000,"height":1500}},
              "relationships":{"music-videos":{"data":[{"id":"v1"}]}}}}},
            "music-videos":{"resourcesMusicVideos":{"v1":{"attributes":{"url":"https://video.test/v1"}}}}}}"""

        val (result, signature) = match()

        val item = (result as MatchResult.Match).matchedMediaItems.single()
        assertSame(signature, result.querySignature)
        assertEquals("77", item.shazamID)
        // Title and artist come from the store song, not from the shazam-song's own name and
        // artistName.
        assertEquals("Store Song", item.title)
        assertEquals("Store Artist", item.artist)
        // The web URL comes from the shazam-song's shazamUrl, while the Apple Music URL comes from
        // the store song.
        assertEquals("https://web.test/77", item.webURL.toString())
        assertEquals("s1", item.appleMusicID)
        assertEquals("https://store.test/s1", item.appleMusicURL.toString())
        // The artwork template's width, height and format placeholders are filled as 1600x800.jpg
        // for a 3000 by 1500 source, which keeps the 2:1 aspect ratio.
        assertEquals("https://art.test/1600x800.jpg", item.artworkURL.toString())
        assertEquals("https://video.test/v1", item.videoURL.toString())
        assertEquals(listOf("Pop"), item.genres)
        assertEquals(true, item.explicitContent)
        assertEquals("GB0000000001", item.isrc)
        // offsetInSeconds of 12.5 becomes 12,500 ms.
        assertEquals(12_500f, item.matchOffsetInMs)
        assertEquals(-0.002f, item.frequencySkew)
        assertEquals("Bearer secret", authorization)
        // Locale.UK is sent as en-GB in the locale query parameter, which comes last in the query.
        assertTrue(query!!.endsWith("&locale=en-GB"))
        // The request body carries the signature's duration: 4 s of audio gives 4000 ms.
        assertTrue(request.contains(""""durationInMs":4000"""))
    }

    @Test
    fun serverExceptionIsAnErrorWithTheQuerySignature() {
        // A server exception with code sh.001 maps to INVALID_SIGNATURE, even though the HTTP
        // status stays 200.
        reply = """{"results":{"exceptions":[{"code":"sh.001"}]}}"""
        val (result, signature) = match()
        assertEquals(MatchError.INVALID_SIGNATURE, (result as MatchResult.Error).exception.matchError)
        // Error results keep the query signature, just as matches do.
        assertSame(signature, result.querySignature)
    }

    /**
     * Calls the use case directly, without a session, so the test can read the client error type
     * and whether the error is recoverable.
     */
    @Test
    fun serverAndConnectionFailuresAreRecoverableButARefusedTokenIsNot() = runBlocking {
        val signature = TestAudio.sign(TestAudio.melody(seed = 4, seconds = 4.0))
        suspend fun recognize() =
            RecognitionUseCaseInjector.recognitionUseCase(catalog).recognize(signature, TagIdGenerator().generate())
        // A 503 is a server error that can be retried. A 401 means the token was refused, and it
        // is not recoverable.
        for ((answer, type) in listOf(503 to RecognitionClientErrorType.SERVER_ERROR, 401 to RecognitionClientErrorType.UNAUTHORIZED)) {
            status = answer
            val error = (recognize() as ShazamKitResult.Failure).reason
            assertEquals(type, error.type)
            assertEquals(answer == 503, error.isRecoverable)
        }
        // Once the server is stopped, the next request cannot connect, which maps to a recoverable
        // network error.
        server.stop(0)
        val error = (recognize() as ShazamKitResult.Failure).reason
        assertEquals(RecognitionClientErrorType.NETWORK_ERROR to true, error.type to error.isRecoverable)
    }
}

/*
 * Performs one blocking HTTP exchange per recognition on the IO dispatcher and returns every
 * outcome as a value. Statuses 401 and 403, any 5xx, and any other status outside 2xx become typed
 * client errors. A body that lists exceptions goes to the exceptions mapper, and any other body
 * goes to the response mapper. A thrown IOException becomes NETWORK_ERROR and any other throwable
 * UNKNOWN, while cancellation still propagates.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

import com.google.gson.Gson
import com.sytavio.shazamkit.ShazamCatalog
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Exceptions
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.RecognitionRequest
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import com.sytavio.shazamkit.internal.extensions.throwIfCancellationException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Signature as ServerSignature

/**
 * Sends one signature to the catalog server at [serverAddress] per recognition: POST /match, with
 * the catalog's developer token as a bearer token and its locale, if any, as a query parameter.
 */
internal class HttpRecognitionClient(
    private val catalog: ShazamCatalog,
    private val serverAddress: String,
    private val gson: Gson,
    private val mapResponseBody: (Signature, ResponseBody) -> RecognitionResult,
    private val mapExceptions: (List<Exceptions>) -> RecognitionClientError,
    private val dispatcherIO: CoroutineDispatcher,
) {
    /**
     * HttpURLConnection blocks the thread, which is why the exchange runs on dispatcherIO.
     */
    suspend fun recognize(signature: Signature, tagId: TagId): ShazamKitResult<RecognitionClientError, RecognitionResult> =
        withContext(dispatcherIO) {
            runCatching { request(signature, tagId) }
                .onFailure { it.throwIfCancellationException() }
                .getOrElse {
                    // A connect timeout is an IOException and becomes NETWORK_ERROR; a Gson parse
                    // error is not one and becomes UNKNOWN.
                    val type = if (it is IOException) RecognitionClientErrorType.NETWORK_ERROR else RecognitionClientErrorType.UNKNOWN
                    ShazamKitResult.Failure(RecognitionClientError(type, it))
                }
        }

    private fun request(signature: Signature, tagId: TagId): ShazamKitResult<RecognitionClientError, RecognitionResult> {
        // Empty when the catalog has no locale; a US English locale adds "&locale=en-US".
        val locale = catalog.locale?.let { "&locale=${it.toLanguageTag()}" }.orEmpty()
        val connection = URL("$serverAddress/match?tag=${tagId.id}$locale").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // The token is requested for every call, so a provider can hand out a fresh one each
            // time.
            connection.setRequestProperty("Authorization", "Bearer ${catalog.developerTokenProvider.provideDeveloperToken().token}")
            val uri = "data:application/octet-stream;base64,${Base64.getEncoder().encodeToString(signature.data)}"
            connection.outputStream.writer().use {
                gson.toJson(RecognitionRequest(ServerSignature(uri), signature.durationInMs), it)
            }
            // Reading responseCode completes the request and returns the status.
            val status = connection.responseCode
            // The order of checks matters: 401 and 403 are matched before the range test. So 404
            // gives UNKNOWN, 503 gives SERVER_ERROR, and 204 reaches the body parsing.
            val type = when {
                status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN -> RecognitionClientErrorType.UNAUTHORIZED
                status >= HttpURLConnection.HTTP_INTERNAL_ERROR -> RecognitionClientErrorType.SERVER_ERROR
                status !in HttpURLConnection.HTTP_OK until HttpURLConnection.HTTP_MULT_CHOICE -> RecognitionClientErrorType.UNKNOWN
                else -> null
            }
            if (type != null) {
                return ShazamKitResult.Failure(RecognitionClientError(type, IOException("The catalog server answered $status")))
            }
            // An empty body, such as with 204, makes Gson return null; the empty ResponseBody then
            // has no exceptions and is mapped as a success.
            val body = connection.inputStream.reader().use { gson.fromJson(it, ResponseBody::class.java) }
                ?: ResponseBody(null, null)
            // A missing results object or exceptions list counts as no exceptions.
            val exceptions = body.results?.exceptions.orEmpty()
            return if (exceptions.isEmpty()) {
                ShazamKitResult.Success(mapResponseBody(signature, body))
            } else {
                ShazamKitResult.Failure(mapExceptions(exceptions))
            }
        } finally {
            // Runs on the early return, the normal return and any throw alike.
            connection.disconnect()
        }
    }
}

/*
 * Picks and wires the recognition use case for a catalog. A LocalSearcher is searched in process
 * on the Default dispatcher. A ShazamCatalog is matched over HTTP on the IO dispatcher, against
 * the address read from a system property. Both paths use the same mapper from client errors to
 * recognition errors, so callers see one error shape whichever path ran.
 */
package com.sytavio.shazamkit.internal.injector.catalog

import com.google.gson.Gson
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.ShazamCatalog
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalClientBasedRecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognitionToRecognitionResultMapper
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalSearcherBasedLocalRecognitionClient
import com.sytavio.shazamkit.internal.catalog.mapper.RecognitionClientErrorToRecognitionErrorMapper
import com.sytavio.shazamkit.internal.catalog.shazam.client.HttpClientBasedRecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.shazam.client.HttpRecognitionClient
import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ArtworkToURLMapper
import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.NoMatchExceptionErrorToRecognitionClientErrorMapper
import com.sytavio.shazamkit.internal.catalog.shazam.server.mapper.ResponseBodyToRecognitionResultMapper
import kotlinx.coroutines.Dispatchers

internal object RecognitionUseCaseInjector {
    /** The system property that names the catalog server's address. */
    const val SERVER_ADDRESS_PROPERTY = "com.sytavio.catalog.url"
    /**
     * Used when the property is unset. The property is read again on every call, so setting it
     * before a use case is built is enough to point that use case at another server, as the tests
     * do.
     */
    private const val DEFAULT_SERVER_ADDRESS = "http://localhost:8765"

    /** One Gson for every match, as a session asks for a use case on each one; Gson is thread-safe. */
    private val gson = Gson()

    /**
     * The branches are checked in order, so a catalog that is both a LocalSearcher and a
     * ShazamCatalog takes the local path. Any other Catalog type throws IllegalArgumentException
     * naming its class instead of returning a result.
     */
    fun recognitionUseCase(catalog: Catalog): RecognitionUseCase = when (catalog) {
        is LocalSearcher -> LocalClientBasedRecognitionUseCase(
            LocalSearcherBasedLocalRecognitionClient(catalog, Dispatchers.Default),
            LocalRecognitionToRecognitionResultMapper,
            RecognitionClientErrorToRecognitionErrorMapper,
        )
        is ShazamCatalog -> HttpClientBasedRecognitionUseCase(
            HttpRecognitionClient(
                catalog,
                System.getProperty(SERVER_ADDRESS_PROPERTY, DEFAULT_SERVER_ADDRESS),
                gson,
                ResponseBodyToRecognitionResultMapper(ArtworkToURLMapper),
                NoMatchExceptionErrorToRecognitionClientErrorMapper,
                Dispatchers.IO,
            ),
            RecognitionClientErrorToRecognitionErrorMapper,
        )
        else -> throw IllegalArgumentException("Unsupported catalog: ${catalog.javaClass.name}")
    }
}

package com.sytavio.shazamkit.internal.injector.catalog

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalClientBasedRecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognitionToRecognitionResultMapper
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalSearcherBasedLocalRecognitionClient
import com.sytavio.shazamkit.internal.catalog.mapper.RecognitionClientErrorToRecognitionErrorMapper
import kotlinx.coroutines.Dispatchers

internal object RecognitionUseCaseInjector {
    fun recognitionUseCase(catalog: Catalog): RecognitionUseCase = when (catalog) {
        is LocalSearcher -> LocalClientBasedRecognitionUseCase(
            LocalSearcherBasedLocalRecognitionClient(catalog, Dispatchers.Default),
            LocalRecognitionToRecognitionResultMapper,
            RecognitionClientErrorToRecognitionErrorMapper,
        )
        else -> throw IllegalArgumentException("Unsupported catalog: ${catalog.javaClass.name}")
    }
}

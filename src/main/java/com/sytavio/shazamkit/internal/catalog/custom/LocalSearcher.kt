package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition

/**
 * A catalog searched on this device.
 */
internal interface LocalSearcher {
    /**
     * Readies the catalog's current contents for search; sessions call it once when created.
     */
    suspend fun prepareForRecognition()

    fun search(signature: Signature): LocalRecognition
}

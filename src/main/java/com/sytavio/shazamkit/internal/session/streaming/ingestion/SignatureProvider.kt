/*
 * Exposes the current signature and the audio duration it covers, in milliseconds.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.Signature

internal interface SignatureProvider {
    val signature: Signature
    val audioDurationMs: Long
}

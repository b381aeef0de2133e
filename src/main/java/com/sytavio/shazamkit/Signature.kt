package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.OffsetTimestamp

/**
 * A signature of audio.
 *
 * @param data The signature's bytes, as a custom catalog file holds them (base64-encoded).
 * @param durationInMs How much audio the signature covers, in milliseconds.
 */
public class Signature internal constructor(
    public val data: ByteArray,
    public val durationInMs: Long,
    internal val audioStartTimestamp: OffsetTimestamp,
)

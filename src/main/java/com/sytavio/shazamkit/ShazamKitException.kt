/*
 * Exception whose message is the InternalError's name, with an optional cause.
 */
package com.sytavio.shazamkit

@Suppress("UnnecessaryAbstractClass")
public class ShazamKitException(
    public val internalError: InternalError,
    override val cause: Throwable?,
) : Exception(
    internalError.name,
    cause
)

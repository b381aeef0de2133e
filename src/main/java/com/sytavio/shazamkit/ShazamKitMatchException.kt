/*
 * Match failure exception: message is the MatchError name, optional cause.
 */
package com.sytavio.shazamkit

@Suppress("UnnecessaryAbstractClass")
public class ShazamKitMatchException(
    public val matchError: MatchError,
    override val cause: Throwable?,
) : Exception(
    matchError.name,
    cause
)

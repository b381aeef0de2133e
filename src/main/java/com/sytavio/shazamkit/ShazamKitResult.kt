/*
 * Either a Failure carrying a reason or a Success carrying data; both sides covariant.
 */
package com.sytavio.shazamkit

public sealed class ShazamKitResult<out A, out B> {
    public data class Failure<A>(val reason: A) : ShazamKitResult<A, Nothing>()
    public data class Success<out B>(val data: B) : ShazamKitResult<Nothing, B>()
}

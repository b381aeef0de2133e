/*
 * Converts Kotlin Result values into ShazamKitResult, rethrows coroutine cancellation instead of
 * letting it be handled as an ordinary failure, and discards values where an expression body must
 * return Unit.
 */
package com.sytavio.shazamkit.internal.extensions

import com.sytavio.shazamkit.ShazamKitResult
import kotlin.coroutines.cancellation.CancellationException

/**
 * A success keeps its value unchanged, and a failure's throwable goes through transform, so the
 * error type E is whatever transform returns.
 */
internal inline fun <E, T> Result<T>.mapError(transform: (Throwable) -> E): ShazamKitResult<E, T> =
    fold(onSuccess = { ShazamKitResult.Success(it) }, onFailure = { ShazamKitResult.Failure(transform(it)) })

internal fun Throwable.throwIfCancellationException() {
    if (this is CancellationException) throw this
}

/**
 * Drops a value, for expression bodies that must return Unit.
 */
internal fun Any?.unit() = Unit

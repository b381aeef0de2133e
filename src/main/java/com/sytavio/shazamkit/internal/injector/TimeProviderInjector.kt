/*
 * Supplies a TimeProvider that reads the wall clock in milliseconds since the epoch.
 */
package com.sytavio.shazamkit.internal.injector

import com.sytavio.shazamkit.internal.TimeProvider

internal object TimeProviderInjector {
    fun timeProvider(): TimeProvider = TimeProvider { System.currentTimeMillis() }
}

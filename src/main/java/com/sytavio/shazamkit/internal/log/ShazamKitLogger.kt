/*
 * Gates info-level logging under the ShazamKit tag behind a flag that is off by default, and
 * lazyLog builds the message only when the flag is on.
 */
package com.sytavio.shazamkit.internal.log

import android.util.Log

internal object ShazamKitLogger {

    private var isLoggingEnabled: Boolean = false

    fun lazyLog(block: () -> String) {
        if (isLoggingEnabled) {
            Log.i("ShazamKit", block())
        }
    }

    fun enableLogging() {
        isLoggingEnabled = true
    }

    fun disableLogging() {
        isLoggingEnabled = false
    }
}

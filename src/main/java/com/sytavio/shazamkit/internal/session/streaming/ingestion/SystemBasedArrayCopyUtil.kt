/*
 * Implements ArrayCopyUtil by delegating straight to System.arraycopy, with its bounds checks.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

internal object SystemBasedArrayCopyUtil : ArrayCopyUtil {
    override fun arrayCopy(src: ByteArray, srcPos: Int, dest: ByteArray, destPos: Int, length: Int): Unit = System.arraycopy(src, srcPos, dest, destPos, length)
}

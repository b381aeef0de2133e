package com.sytavio.shazamkit.internal.session.streaming.ingestion

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * [bufferSize] slots made by [eventFactory] and reused in a ring, for one writer and its readers.
 * The writer takes the index of its slot from [next], fills the slot and makes it readable with
 * [publish]; a reader's [get] waits until its index has been published, and is interrupted by a
 * restart ([start]), which [restartCount] counts.
 */
internal class RingBuffer<T>(eventFactory: RingBufferElementFactory<T>, bufferSize: Int) {
    private val slots: List<T> = List(bufferSize) { eventFactory.newInstance() }
    private val lock = ReentrantLock()
    private val published = lock.newCondition()
    private var head = 0L
    private var writer: Thread? = null

    @Volatile
    @JvmField
    var restartCount: Long = 0L

    val size: Int get() = slots.size

    fun start() = lock.withLock {
        restartCount++
        published.signalAll()
    }

    /** The index of the next slot to be published. */
    fun head(): Long = lock.withLock { head }

    /** Claims the writer's slot, whose [get] returns at once. */
    fun next(): Long = lock.withLock {
        writer = Thread.currentThread()
        head
    }

    fun publish() = lock.withLock {
        writer = null
        head++
        published.signalAll()
    }

    @Throws(InterruptedException::class)
    operator fun get(index: Long): T = lock.withLock {
        val version = restartCount
        while (index >= head && !(index == head && writer === Thread.currentThread())) {
            published.await()
            if (restartCount != version) throw InterruptedException()
        }
        slots[(index % slots.size).toInt()]
    }
}

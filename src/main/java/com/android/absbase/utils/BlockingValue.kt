/*
 * Passes one value from a producer to waiting readers through a single-count latch: the first
 * setValue stores the value and opens the latch, and getWithTimeout waits up to the given
 * milliseconds for that.
 */
package com.android.absbase.utils

import com.android.absbase.helper.log.Logger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Holds a value of any type with thread safety.
 *
 * [getWithTimeout] method blocks until value is set or the timeout passes.
 *
 * */
class BlockingValue<E>(private var name: String? = null) {
    private var value: E? = null
    private val lock = Object()
    private val latch = CountDownLatch(1)

    init {
        if (name == null)
            name = BlockingValue::class.java.name
    }

    fun setValue(newValue: E) {
        synchronized(lock) {
            // Only the first call counts; later calls find the count at zero and leave the stored
            // value unchanged.
            if (latch.count > 0) {
                value = newValue
                latch.countDown()
            }
        }
    }

    fun getWithTimeout(fallback: E, timeout: Long): E {
        return try {
            if (latch.await(timeout, TimeUnit.MILLISECONDS))
                value as E
            else
                fallback
        } catch (e: InterruptedException) {
            Logger.warn(name, "get() : Interrupted after $timeout ms")
            fallback
        }

    }
}

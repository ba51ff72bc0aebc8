package com.android.absbase.utils

import java.io.Closeable

/**
 * Safe calls that fall back to a default value on failure.
 *
 */
object SafeCall {
    /**
     * A null result counts the same as a thrown error: both return default.
     */
    fun <T> runOrDefault(func: () -> T, default: T): T {
        var result: T? = null
        try {
            result = func()
        } catch (ignore: Throwable) {
        }

        return result ?: default
    }

    private class CloseAction(val closeable: Closeable?) : () -> Boolean {
        override fun invoke(): Boolean {
            closeable?.close()
            return true
        }
    }
}

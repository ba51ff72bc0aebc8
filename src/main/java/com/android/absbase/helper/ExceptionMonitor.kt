package com.android.absbase.helper

/**
 * What a library hands the exceptions it catches to.
 */
class ExceptionMonitor {
    interface Listener {
        fun shouldIgnore(thread: Thread, throwable: Throwable): Boolean

        fun onException(t: Thread, e: Throwable)
    }
}

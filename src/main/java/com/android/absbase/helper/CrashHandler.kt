package com.android.absbase.helper

import android.content.Context

/**
 * Catches the exceptions no thread handles. The listener hears each one first; unless it takes it
 * (returns true), the handler that was in place before gets it.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    interface Listener {
        fun handleException(t: Thread, ex: Throwable): Boolean

        fun handleUncaught(t: Thread, ex: Throwable): Boolean
    }

    private var previous: Thread.UncaughtExceptionHandler? = null
    private var listener: Listener? = null

    fun install() {
        if (Thread.getDefaultUncaughtExceptionHandler() !== this) {
            previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        val l = listener
        if (l != null && (l.handleException(t, e) || l.handleUncaught(t, e))) {
            return
        }
        previous?.uncaughtException(t, e)
    }

    companion object {
        @Volatile
        private var instance: CrashHandler? = null

        @JvmStatic
        fun getInstance(context: Context): CrashHandler {
            return instance ?: synchronized(this) {
                instance ?: CrashHandler().also { instance = it }
            }
        }
    }
}

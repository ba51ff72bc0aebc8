/*
 * Groups the handlers that post delayed work; TaskRunner goes through Dispatcher.postMain.
 */
package com.android.absbase.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

object ThreadHelper {
    /**
     * Posts work to the main thread or to one shared worker thread.
     */
    object Dispatcher {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        /**
         * Its thread is started on first use and never quit here, so worker posts run one after
         * another on that single thread.
         */
        private val workerHandler by lazy {
            Handler(HandlerThread("ThreadHelper-worker").apply { start() }.looper)
        }

        /**
         * A delay of 0 still runs the work on a later pass of the main loop, not inside this call.
         */
        @JvmStatic
        fun postMain(runnable: Runnable, delayMillis: Long) {
            mainHandler.postDelayed(runnable, delayMillis)
        }

        @JvmStatic
        fun postWorker(runnable: Runnable, delayMillis: Long) {
            workerHandler.postDelayed(runnable, delayMillis)
        }
    }
}

/*
 * Runs a task in a place chosen by an integer mode. Subclasses supply run(), execute dispatches
 * with the delay given at construction, and runSelfAdaptation accepts another delay. The companion
 * post wraps a plain, possibly null Runnable, so callers need not subclass.
 */
package com.android.absbase.utils

import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

abstract class DispatchRunnable(private val delayMillis: Long, private val mode: Int) : Runnable {

    constructor(mode: Int) : this(0, mode) {}

    companion object {

        @JvmStatic
        fun post(runnable: Runnable?, delayMillis: Long, mode: Int) {
            DelayedRunnable(runnable, delayMillis, mode).execute()
        }

        private class DelayedRunnable(private val runnable: Runnable?, delayMillis: Long, mode: Int) : DispatchRunnable(delayMillis, mode) {

            override fun run() {
                runnable?.run()
            }
        }
    }

    // mode 0: run directly, 1: main thread, 2: ThreadHelper worker, 3: one-shot scheduled executor
    fun runSelfAdaptation(delay: Long = delayMillis) {
        // A mode other than 0 to 3 does nothing.
        if (mode == 0) {
            this.run()
        } else if (mode == 1) {
            // The task runs inline only when this thread is already on the main looper and there
            // is no delay; otherwise it is queued to the main thread.
            if (Looper.getMainLooper() == Looper.myLooper() && delay == 0L) {
                this.run()
            } else {
                ThreadHelper.Dispatcher.postMain(this, delay)
            }
        } else if (mode == 2) {
            ThreadHelper.Dispatcher.postWorker(this, delay)
        } else if (mode == 3) {
            // Calling shutdown right after schedule still lets the delayed task fire, because a
            // scheduled pool keeps pending delayed tasks after shutdown by default.
            Executors.newScheduledThreadPool(1)
                    .apply {
                        schedule(this@DispatchRunnable, delay, TimeUnit.MILLISECONDS)
                        shutdown()
                    }
        }
    }

    fun execute() {
        runSelfAdaptation()
    }

}

package com.android.absbase.utils.task

import com.android.absbase.utils.ThreadHelper

object TaskRunner {
    /**
     * Runs the task on the main thread after the delay.
     */
    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Int) {
        ThreadHelper.Dispatcher.postMain(runnable, delayMillis.toLong())
    }
}

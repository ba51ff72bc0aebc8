package com.syneno.utils

import com.syneno.function.common.ThreadPool
import java.util.concurrent.Executor

object AppExecutors {
    private val default by lazy { ThreadPool() }

    /**
     * The app's shared executor for background work.
     */
    @JvmStatic
    fun getDefault(): Executor = default
}

package com.syneno.function.common

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * A pool of one thread per core, whose idle threads end after 30 s.
 */
class ThreadPool : ThreadPoolExecutor(CORES, CORES, 30, TimeUnit.SECONDS, LinkedBlockingQueue()) {
    init {
        allowCoreThreadTimeOut(true)
    }

    private companion object {
        val CORES = maxOf(2, Runtime.getRuntime().availableProcessors())
    }
}

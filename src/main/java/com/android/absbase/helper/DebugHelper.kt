package com.android.absbase.helper

import android.content.Context
import android.os.StrictMode

/**
 * Debug builds only: reports slow work on the main thread to the log.
 */
class DebugHelper private constructor() {
    fun init(context: Context) {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
    }

    companion object {
        private val instance = DebugHelper()

        @JvmStatic
        fun getInstance(): DebugHelper = instance
    }
}

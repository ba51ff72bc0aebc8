package com.android.absbase.helper.log

import android.util.Log
import com.android.absbase.helper.logger.LogConfig

/**
 * The app's log: debug lines only while LogConfig is in debug, warnings always.
 */
object Logger {
    @JvmStatic
    fun debug(tag: String?, msg: String) {
        if (LogConfig.isDebug()) {
            Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun warn(tag: String?, msg: String) {
        Log.w(tag, msg)
    }
}

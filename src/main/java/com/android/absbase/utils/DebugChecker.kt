/*
 * Reports whether the running app is debuggable by reading FLAG_DEBUGGABLE from App.context's
 * ApplicationInfo once and returning the cached answer afterwards; a missing ApplicationInfo
 * counts as not debuggable.
 */
package com.android.absbase.utils

import android.content.pm.ApplicationInfo
import com.android.absbase.App

object DebugChecker {
    private var debuggableCache: Boolean? = null

    @JvmStatic
    fun isDebuggable(): Boolean {
        if (debuggableCache == null) {
            val applicationInfo = App.context.applicationInfo
            debuggableCache = applicationInfo != null && applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        }
        return debuggableCache!!
    }
}

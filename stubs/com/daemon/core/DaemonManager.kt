/*
 * Stand-in for the keep-alive daemon library (not served): it starts no daemon process, but, as
 * the daemon does, it creates the app's named AdditionalInterface class and runs it.
 */
package com.daemon.core

import android.content.Context
import com.android.absbase.daemon.AdditionalInterface

object DaemonManager {
    fun start(context: Context, packageName: String, additionalClassName: String) {
        val additional = Class.forName(additionalClassName).getDeclaredConstructor().newInstance() as AdditionalInterface
        additional.checkAdditional(context)
        additional.additional(context)
    }
}

/*
 * One switch, read by Logger.debug, deciding whether debug lines are written.
 */
package com.android.absbase.helper.logger

object LogConfig {
    @Volatile
    private var debug = false

    @JvmStatic
    fun setDebug(value: Boolean) {
        debug = value
    }

    @JvmStatic
    fun isDebug(): Boolean = debug
}

/*
 * Stand-in for the remote-config strings: the "strings" object of the loaded config.
 */
package com.config.remote

import com.config.remote.manager.ConfigManager

object RemoteStrings {
    @JvmStatic
    fun getString(key: String): String? {
        val strings = ConfigManager.getInstance().getStrings() ?: return null
        return if (strings.has(key)) strings.optString(key) else null
    }
}

/*
 * Opens private SharedPreferences files whose names are prefixed with the app's package and a
 * scope, so callers can pass short names without clashes.
 */
package com.android.absbase.utils

import android.content.Context
import android.content.SharedPreferences
import java.io.File

object SharedPrefsHelper {

    private var globalScope = "global"
    private var defaultScope = "preference"

    private val CACHE_NAME = "cache"

    private fun openPreferences(context: Context, id: Long, name: String?): SharedPreferences {
        var name = name
        if (name == null || name.length == 0) name = defaultScope
        // A null or empty name becomes "preference", and separators become "%2F"; for example, id
        // 0 and name "a/b" in package pkg open "pkg_global_a%2Fb".
        name = name.replace(File.separator.toRegex(), "%2F")

        val scope: String?
        if (id == 0L) {
            scope = globalScope
        } else {
            scope = DigestUtils.digestString(id.toString())
        }
        return context.getSharedPreferences(context.packageName + "_" + scope + "_" + name, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getSharedPreferences(context: Context, name: String?): SharedPreferences {
        return openPreferences(context, 0, name)
    }
}

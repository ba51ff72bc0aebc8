/*
 * Typed getters and setters over the global-scope shared preferences, behind one shared instance;
 * each call looks the preferences up anew through App's context, so App.init must have run first.
 */
package com.android.absbase.utils

import android.content.SharedPreferences
import com.android.absbase.App

/**
 * The app's shared preferences, in SharedPrefsHelper's global scope.
 */
class PrefsUtil private constructor() {
    /**
     * Resolved on each access rather than stored, so the instance can exist before App has a
     * context.
     */
    private val prefs: SharedPreferences
        get() = SharedPrefsHelper.getSharedPreferences(App.getContext(), null)

    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    fun getLong(key: String, def: Long): Long = prefs.getLong(key, def)

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun getString(key: String, def: String?): String? = prefs.getString(key, def)

    /**
     * apply writes to disk later, but a get right after already returns the new value.
     */
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * A null value removes the key, so a later getString returns the default.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    companion object {
        private val instance = PrefsUtil()

        @JvmStatic
        fun getInstance(): PrefsUtil = instance
    }
}

/*
 * Reads usage counters from fixed preference keys; only the open count is written here, as a read
 * followed by a write.
 */
package com.syneno.stats

import com.android.absbase.utils.PrefsUtil

/**
 * How often the app was opened and used, kept in the shared preferences.
 */
object UsageStats {
    private const val OPEN = "usage_open_count"

    /**
     * From an unset count, the first call stores 1.
     */
    @JvmStatic
    fun addOpenCount() = PrefsUtil.getInstance().putInt(OPEN, getOpenCount() + 1)

    @JvmStatic
    fun getOpenCount() = PrefsUtil.getInstance().getInt(OPEN, 0)

    @JvmStatic
    fun getTakeCount() = PrefsUtil.getInstance().getInt("usage_take_count", 0)

    @JvmStatic
    fun getEditCount() = PrefsUtil.getInstance().getInt("usage_edit_count", 0)

    @JvmStatic
    fun getShareCount() = PrefsUtil.getInstance().getInt("usage_share_count", 0)

    @JvmStatic
    fun getShareTimes() = PrefsUtil.getInstance().getInt("usage_share_times", 0)
}

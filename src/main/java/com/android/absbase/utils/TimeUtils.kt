package com.android.absbase.utils

import java.util.Calendar

object TimeUtils {
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    @JvmStatic
    fun getDayMillis(): Long = DAY_MILLIS

    /**
     * True when both times fall on the same calendar day in the device's time zone.
     */
    @JvmStatic
    fun isSameDay(time1: Long, time2: Long): Boolean {
        val c1 = Calendar.getInstance().apply { timeInMillis = time1 }
        val c2 = Calendar.getInstance().apply { timeInMillis = time2 }
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }
}

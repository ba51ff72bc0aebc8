/*
 * Looks up string resources through App's context, which must be set.
 */
package com.android.absbase.utils

import com.android.absbase.App

object ResourceUtils {
    @JvmStatic
    fun getString(resId: Int): String = App.getContext().getString(resId)
}

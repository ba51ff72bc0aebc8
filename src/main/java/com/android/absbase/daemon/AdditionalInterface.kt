package com.android.absbase.daemon

import android.content.Context

/**
 * Work that the keep-alive daemon runs in the app's process, named to it by class.
 */
interface AdditionalInterface {
    fun additional(context: Context)

    fun checkAdditional(context: Context)
}

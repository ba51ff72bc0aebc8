package com.syneno.core

import com.android.absbase.App
import java.io.File

/**
 * The app's core: prepare makes its working folder.
 */
class CoreManager private constructor() {
    fun prepare() {
        File(App.getContext().filesDir, "core").mkdirs()
    }

    companion object {
        private val instance = CoreManager()

        @JvmStatic
        fun getInstance(): CoreManager = instance
    }
}

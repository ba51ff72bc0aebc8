package com.syneno.function.store

import android.os.Environment
import java.io.File

/**
 * The store of the app's materials, kept in its folder on the device's storage: init makes the
 * folder once storage may be written, refresh reads again what it holds.
 */
class StoreManager private constructor() {
    private var materials: List<File> = emptyList()

    private val folder: File
        get() = File(Environment.getExternalStorageDirectory(), "Collage/store")

    fun init() {
        folder.mkdirs()
        refresh()
    }

    fun refresh() {
        materials = folder.listFiles()?.toList() ?: emptyList()
    }

    companion object {
        private val instance = StoreManager()

        @JvmStatic
        fun getInstance(): StoreManager = instance
    }
}

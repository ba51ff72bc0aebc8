/*
 * The target name joins the URL's hash in hex with its last path segment; a download goes to a
 * .part file and is renamed only when complete, so an existing target is taken as a finished
 * fetch.
 */
package com.syneno.function.resource

import android.net.Uri
import com.android.absbase.App
import com.syneno.utils.AppExecutors
import java.io.File
import java.net.URL

/**
 * Fetches a resource in the background into the app's cache folder "resources", once; a failed
 * fetch leaves nothing behind.
 */
object ResourcePreloader {
    @JvmStatic
    fun preload(url: String) {
        val name = Integer.toHexString(url.hashCode()) + "_" + (Uri.parse(url).lastPathSegment ?: "")
        val file = File(File(App.getContext().cacheDir, "resources"), name)
        // Checked on the calling thread, so two calls made before the first download ends both
        // fetch.
        if (file.exists()) return
        AppExecutors.getDefault().execute {
            val part = File(file.path + ".part")
            try {
                file.parentFile?.mkdirs()
                val connection = URL(url).openConnection()
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.getInputStream().use { input -> part.outputStream().use { input.copyTo(it) } }
                // Renamed only after both streams close, so a partial file never carries the final
                // name.
                part.renameTo(file)
            } catch (e: Exception) {
                part.delete()
            }
        }
    }
}

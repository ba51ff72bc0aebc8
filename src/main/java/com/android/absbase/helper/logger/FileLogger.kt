package com.android.absbase.helper.logger

import android.util.Log
import com.android.absbase.App
import com.android.absbase.utils.TextBuffer
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Collects log lines in memory and appends them to app.log in the app's files folder on flush.
 */
object FileLogger {
    private val buffer = TextBuffer()
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    @JvmStatic
    fun log(tag: String, msg: String?, tr: Throwable? = null) {
        val line = StringBuilder().append(synchronized(format) { format.format(Date()) })
            .append(' ').append(tag).append(": ").append(msg)
        if (tr != null) {
            line.append('\n').append(Log.getStackTraceString(tr))
        }
        buffer.append(line.append('\n').toString())
    }

    /**
     * When the file can't be written, the text stays queued for the next flush.
     */
    @JvmStatic
    @Synchronized
    fun flush() {
        try {
            FileWriter(File(App.getContext().filesDir, "app.log"), true).use {
                buffer.flushTo(it, CharArray(1024))
            }
            buffer.clear()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}

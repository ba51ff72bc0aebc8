/*
 * Finds the name of the current process, caches it, and compares it with the app's main process
 * name. getProcessName uses a volatile double-checked cache. On the first call, the name comes
 * from ActivityManager's entry for this pid, or else from parsing a spawned command's output. If
 * both fail, it ends with UNKNOWN_NAME. Whatever the first call yields, the fallback included, is
 * kept for later calls.
 */
package com.android.absbase.utils

import android.app.ActivityManager
import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object ProcessUtils {

    @Volatile
    private var processName: String? = null

    private var UNKNOWN_NAME = "unknow"

    @JvmStatic
    fun getProcessName(context: Context): String? {
        // Fast path without locking; @Volatile makes a name set by another thread visible here.
        if (processName != null) return processName
        // Double check lock.
        synchronized(ProcessUtils::class.java) {
            return if (processName != null) processName else readProcessName(context).also { processName = it }
        }
    }

    /**
     * Checks whether the current process is the application's main process.
     *
     * @param context the context
     * @return Yes or no.
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val processName = getProcessName(context)
        // True only when a name was found and it equals applicationInfo.processName.
        return !(processName == null || processName != context.applicationInfo.processName)
    }

    private fun readProcessName(context: Context): String {
        val pid = android.os.Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = am.runningAppProcesses
        if (runningAppProcesses != null && runningAppProcesses.size > 0) {
            for (info in runningAppProcesses) {
                // Null entries are skipped; only the entry whose pid matches this process is used.
                if (info != null && info.pid == pid) {
                    return info.processName
                }
            }
        }
        var process: Process? = null
        var br: BufferedReader? = null
        try {
            process = Runtime.getRuntime().exec("" + android.os.Process.myPid())
            br = BufferedReader(InputStreamReader(process!!.inputStream))
            // The first output line is read and discarded, and the last field of the second line
            // is returned.
            if (br.readLine() != null) {
                val line = br.readLine()
                if (line != null) {
                    val tmp = line.split("".toRegex(), Int.MAX_VALUE).toTypedArray()
                    return tmp[tmp.size - 1]
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            // Runs on every exit, early returns included, so the reader is closed and the process
            // destroyed.
            try {
                br?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            process?.destroy()
        }

        return UNKNOWN_NAME
    }
}

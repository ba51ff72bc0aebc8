/*
 * Answers questions about installed and running packages and opens store or web pages by wrapping
 * PackageManager, ActivityManager and InputMethodManager calls. Each method stands alone. Most
 * methods turn a failed lookup into a fixed default, such as false, empty text, "0.0", 0 or null,
 * instead of throwing. getTopActivity and getTopPackageName throw on API 21 and up.
 * isPackageRunning chooses between a foreground-process scan and the top-activity check by API
 * level, so that throwing path is reached only on older releases.
 */
package com.android.absbase.utils

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import com.android.absbase.App
import java.io.File
import java.io.FilenameFilter
import java.util.regex.Pattern

@SuppressWarnings("unused", "WeakerAccess")
object PackageUtils {
    private val numericNameFilter = NumericNameFilter()
    private var systemPackages = setOf<String>()

    @JvmStatic
    fun isSystemApp(info: ApplicationInfo?): Boolean {
        // A null info is not a system app; otherwise either the system flag or the
        // updated-system-app flag is enough.
        return info != null && ((info.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                || (info.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
    }

    @JvmStatic
    fun isSystemPackage(context: Context, packageName: String): Boolean {
        try {
            // A package name that is not installed is logged and reported as not a system package.
            return isSystemApp(context.packageManager.getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS).applicationInfo)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun getTopPackageName(context: Context): String {
        // Goes through getTopActivity, so it throws on API 21 and up.
        val topActivity = getTopActivity(context)
        // Empty text means no running task was returned.
        if (topActivity != null) return topActivity.packageName
        return ""
    }

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun getTopActivity(context: Context): ComponentName? {
        if (isAboveLollipop()) {
            throw IllegalStateException("getTopActivity() has no mean for above LOLLIPOP!")
        }
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for at most one task and takes its first entry as the one in front; a null or empty
        // list gives null.
        val runningTaskInfo = manager.getRunningTasks(1)
        return if (runningTaskInfo != null && runningTaskInfo.isNotEmpty()) {
            runningTaskInfo[0].topActivity
        } else null
    }

    @JvmStatic
    fun isPackageRunning(context: Context, packageName: String): Boolean {
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        var result = false
        // From API 21 the answer comes from the running-process list instead of the top activity,
        // because getTopActivity throws there.
        if (isAboveLollipop()) {
            try {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val appList = manager.runningAppProcesses ?: return false

                for (info in appList) {
                    // Only processes at foreground importance count. A match on the process name
                    // or on any package hosted in that process sets the result; for example, a
                    // foreground process "pkg:remote" whose pkgList holds "pkg" makes a query for
                    // "pkg" return true.
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        if (info.processName == packageName || info.pkgList.contains(packageName)) {
                            result = true
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception is printed and leaves the result found so far, which is false if
                // nothing matched.
                e.printStackTrace()
            }

        } else {
            result = PackageUtils.getTopPackageName(context) == packageName
        }
        return result
    }

    @JvmStatic
    fun getHomePackageName(context: Context): String? {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        val res = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // A match owned by the "android" package, such as the system chooser shown when no single
        // home app is the default, is not a launcher, so it returns null, as a missing
        // activityInfo does.
        return if (res.activityInfo == null || res.activityInfo.packageName == "android") {
            null
        } else res.activityInfo.packageName
    }

    @JvmStatic
    fun isSoftKeyboardShown(context: Context): Boolean {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // On API 21 and up, the hidden getInputMethodWindowVisibleHeight is called by reflection,
        // and a result above 100 means the keyboard is shown. If the method is absent, fails or
        // returns 100 or less, the answer falls back to imm.isActive.
        if (Build.VERSION.SDK_INT > 20) {
            try {
                val inputMethodManagerClass = imm.javaClass
                val method = inputMethodManagerClass
                        .getMethod("getInputMethodWindowVisibleHeight")
                method.isAccessible = true
                val result = method.invoke(imm) as Int
                if (result > 100) {
                    return true
                }
            } catch (e: Exception) {
            }

        }
        return imm.isActive
    }

    @JvmStatic
    fun isAboveLollipop(): Boolean {
        return Build.VERSION.SDK_INT >= 21
    }

    @JvmStatic
    fun getPackageVersionName(context: Context, packageName: String?): String {
        if (packageName != null) {
            val packageManager = context.packageManager
            try {
                // A null name or a package that is not installed yields "0.0".
                return packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
            }

        }
        return "0.0"
    }

    @JvmStatic
    fun getVersionName(context: Context): String {
        try {
            // A failed lookup of the app's own package is logged and gives empty text.
            return context.packageManager.getPackageInfo(context.packageName,
                    PackageManager.GET_CONFIGURATIONS).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }

    @JvmStatic
    fun getVersionCode(context: Context): Int {
        var versionCode = 0
        try {
            // versionCode stays 0 when the lookup fails.
            versionCode = context.packageManager.getPackageInfo(context.packageName,
                    PackageManager.GET_CONFIGURATIONS).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode
    }

    fun openUri(context: Context, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // NEW_DOCUMENT exists only from API 21, so older releases get CLEAR_WHEN_TASK_RESET
        // instead. Any failure to start, such as no app handling the URI, is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        }
        try {
            context.startActivity(intent)
        } catch (ignored: Exception) {
        }

    }

    private const val SMALL_LIMIT = 10000
    private const val LARGE_LIMIT = 100000

    @JvmStatic
    fun openMarket(packageName: String) {
        val marketIntent = Intent()
        try {
            marketIntent.action = Intent.ACTION_VIEW
            marketIntent.data = Uri.parse("market://details?id=" + packageName)
            marketIntent.setPackage("com.android.vending")
            marketIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            App.context.startActivity(marketIntent)
        } catch (e: ActivityNotFoundException) {
            // If no app handles the market URI, the same listing opens as a web page in whatever
            // app handles https. Failures there, and a SecurityException from the first attempt,
            // are ignored.
            val webIntent = Intent()
            webIntent.action = Intent.ACTION_VIEW
            webIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            webIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                App.context.startActivity(webIntent)
            } catch (ignored: ActivityNotFoundException) {
            } catch (ignored: SecurityException) {
            }

        } catch (ignored: SecurityException) {
        }

    }

    private class NumericNameFilter : FilenameFilter {
        private val pattern = Pattern.compile("^[0-9]+$")

        override fun accept(dir: File, filename: String): Boolean {
            return pattern.matcher(filename).matches()
        }

    }
}

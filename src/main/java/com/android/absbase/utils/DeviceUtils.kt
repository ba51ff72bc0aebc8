/*
 * Reads screen metrics, converts dp and sp values to pixels, and looks up device identifiers and
 * country codes. Overloads without a context call the context versions with App.context.
 * screenWidth, screenHeight and density are read once when the object is first used, while the get
 * methods read the current DisplayMetrics on every call. getDeviceId prefers an id kept in shared
 * preferences and falls back to the IMEI, saving it there. getRegionCode prefers the SIM country
 * and falls back to the locale country.
 */
package com.android.absbase.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import com.android.absbase.App
import java.io.File

object DeviceUtils {

    @JvmStatic
    val screenWidth: Int
    @JvmStatic
    val screenHeight: Int
    private val density: Float
    private var DEFAULT_ID = "0000000000000000"
    private var PREF_NAME = "device_id"
    private var KEY_RANDOM_ID = "random_id"

    /**
     * Runs on first access to DeviceUtils, so App.context must already be set by then, or
     * initialization fails.
     */
    init {
        val dm = App.context.resources.displayMetrics
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        density = dm.density
    }

    @JvmStatic
    fun getWidthPixels(): Int {
        return getWidthPixels(App.context)
    }

    @JvmStatic
    fun getHeightPixels(): Int {
        return getHeightPixels(App.context)
    }

    @JvmStatic
    fun getHeightDp(): Int {
        return getHeightDp(App.context)
    }

    @JvmStatic
    fun getRealHeight(): Int {
        return getRealHeight(App.context)
    }

    @JvmStatic
    fun isLargeScreen(): Boolean {
        // The mask keeps only the screen size bits, so both LARGE and XLARGE layouts count as
        // large.
        val size = App.context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    @JvmStatic
    fun isRooted(): Boolean {
        // Any exception while reading PATH or listing directories is swallowed, and the result is
        // false.
        try {
            val pathStr = System.getenv("PATH")
            if (!TextUtils.isEmpty(pathStr)) {
                // Splits PATH on ':' and drops trailing empty entries, so a PATH ending in ':'
                // adds no blank directory.
                val paths = pathStr.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (eachPath in paths) {
                    val file = File(eachPath)
                    if (file.exists() && file.isDirectory) {
                        val fileList = file.listFiles()
                        // listFiles returns null for directories that cannot be read, and those
                        // are skipped.
                        if (fileList != null) {
                            for (f in fileList) {
                                if (TextUtils.equals(f.name, "")) {
                                    return true
                                }
                            }
                        }
                    }
                }
            }
        } catch (ignore: Exception) {
        }

        return false
    }

    @JvmStatic
    fun getWidthPixels(context: Context): Int {
        return getDisplayMetrics(context).widthPixels
    }

    @JvmStatic
    fun getHeightPixels(context: Context): Int {
        return getDisplayMetrics(context).heightPixels
    }

    @JvmStatic
    fun getHeightDp(context: Context): Int {
        // Float division and then truncation, e.g. 2000 px at density 2.625 gives 761.9, returned
        // as 761.
        val heightDp = getHeightPixels(context) / getDensity(context)
        return heightDp.toInt()
    }

    @JvmStatic
    fun getDensity(context: Context): Float {
        return getDisplayMetrics(context).density
    }

    @JvmStatic
    fun getScaledDensity(context: Context): Float {
        return getDisplayMetrics(context).scaledDensity
    }

    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics {
        return context.resources.displayMetrics
    }

    @JvmStatic
    fun getRealHeight(context: Context): Int {
        // Calls Display.getRealHeight by reflection; any failure is printed and heightPixels is
        // returned instead.
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        var realHeight = 0
        try {
            val classForName = Class.forName("android.view.Display")
            realHeight = classForName.getMethod("getRealHeight").invoke(display) as Int
        } catch (e: Exception) {
            e.printStackTrace()
            realHeight = getHeightPixels(context)
        }
        return realHeight
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (dp * getDensity(context) + 0.5f).toInt()
    }

    @JvmStatic
    fun dpToPx(dp: Float): Int {
        return dpToPx(App.context, dp);
    }

    @JvmStatic
    fun dpToPxFloat(context: Context, dp: Float): Float {
        // Keeps the 0.5 offset without truncating, so 10 dp at density 2.0 returns 20.5, not 20.
        return dp * getDensity(context) + 0.5f
    }

    @JvmStatic
    fun dpToPxFloat(dp: Float): Float {
        return dpToPxFloat(App.context, dp);
    }

    @JvmStatic
    fun spToPxFloat(context: Context, sp: Float): Float {
        return sp * getScaledDensity(context) + 0.5f
    }

    @JvmStatic
    fun spToPxFloat(sp: Float): Float {
        return spToPxFloat(App.context, sp)
    }

    @JvmStatic
    fun getDeviceId(context: Context?): String? {
        var id = loadStoredId(context)
        // The IMEI is looked up only when there is a context and the stored value is missing or
        // equals DEFAULT_ID. If the IMEI is null or not numeric, the !! or toLong throws, the
        // error is printed, and nothing is saved. The IMEI value already assigned, possibly null,
        // is still returned.
        if (context != null && (id == null || id == DEFAULT_ID)) {
            try {
                id = getImei(context)
                saveStoredId(context, id!!.toLong())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return id
    }

    private fun loadStoredId(context: Context?): String? {
        // A missing key yields DEFAULT_ID, which makes getDeviceId try the IMEI.
        return if (context == null) null else context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_RANDOM_ID, DEFAULT_ID)
    }

    private fun saveStoredId(context: Context?, id: Long) {
        if (context == null) return
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_RANDOM_ID, id.toString()).apply()
    }

    @JvmStatic
    fun getAndroidId(context: Context?): String? {
        return if (context != null)
            // A null context gives null instead of a lookup.
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) else null
    }

    /**
     * 获取手机IMEI号码
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getImei(context: Context): String? {
        var imei: String? = null

        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Any exception from the telephony lookup is swallowed, leaving null.
            imei = tm.deviceId
        } catch (ignore: Exception) {
        }

        return imei
    }

    @JvmStatic
    fun getCountryCode(context: Context): String {
        val d = context.resources.configuration.locale
        // Upper-cases the country of the current configuration locale, which may be empty.
        return d.country.toUpperCase()
    }

    @JvmStatic
    fun getSimCountryCode(context: Context): String? {
        var simCountryCodes: String? = null
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // A failed lookup leaves null; the trim strips leading and trailing characters at or
            // below a space.
            simCountryCodes = tm.simCountryIso.trim { it <= ' ' }
        } catch (e: Exception) {
        }

        // For a comma-separated value, the first non-blank of the first two entries wins: "us,ca"
        // gives "US" and ",ca" gives "CA".
        if (!TextUtils.isEmpty(simCountryCodes) && simCountryCodes!!.contains(",")) {
            val simCountryCodesArray = simCountryCodes.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
            if (simCountryCodesArray.size > 1) {
                if (simCountryCodesArray[0].trim { it <= ' ' }.isNotEmpty())
                    return simCountryCodesArray[0].trim { it <= ' ' }.toUpperCase()
                else if (simCountryCodesArray[1].trim { it <= ' ' }.isNotEmpty())
                    return simCountryCodesArray[1].trim { it <= ' ' }.toUpperCase()
                else
                    return null
            }
        }

        // A single value is upper-cased, e.g. "gb" gives "GB"; an empty or missing one gives null.
        return if (TextUtils.isEmpty(simCountryCodes)) null else simCountryCodes!!.toUpperCase()

    }

    @JvmStatic
    fun getRegionCode(context: Context): String? {
        val simCountryCode = getSimCountryCode(context)
        // Falls back to the locale country when no SIM country is found.
        return if (TextUtils.isEmpty(simCountryCode)) getCountryCode(context) else simCountryCode

    }
}

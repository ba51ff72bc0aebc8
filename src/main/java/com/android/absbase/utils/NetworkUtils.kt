/*
 * Reports whether App.context's ConnectivityManager has an active network that is connected; a
 * missing network or any exception yields false.
 */
package com.android.absbase.utils

import android.content.Context
import android.net.ConnectivityManager
import com.android.absbase.App

object NetworkUtils {

    @JvmStatic
    fun isNetworkConnected(): Boolean {
        try {
            val connectivityManager = App.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        } catch (ignore: Exception) {
        }

        return false
    }
}

/*
 * Stand-in for the ad SDK (not served, and no ads are rebuilt here): it keeps the settings and
 * listeners it is given and shows no ads.
 */
package com.ads.sdk

import android.app.Application
import com.android.absbase.helper.ExceptionMonitor

class AdSdk private constructor(private val config: AdConfig, private val listener: AdSdkListener) {
    private var exceptionListener: ExceptionMonitor.Listener? = null

    fun setExceptionListener(listener: ExceptionMonitor.Listener) {
        exceptionListener = listener
    }

    companion object {
        private var instance: AdSdk? = null

        fun init(application: Application, config: AdConfig, listener: AdSdkListener) {
            instance = AdSdk(config, listener)
        }

        fun getInstance(): AdSdk = instance ?: throw IllegalStateException("AdSdk.init was not called")
    }
}

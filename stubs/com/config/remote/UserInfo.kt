/*
 * Stand-in for the remote-config user info: a new user is one who installed the app less than a
 * day ago.
 */
package com.config.remote

import com.android.absbase.App

class UserInfo private constructor() {
    fun isNewUser(): Boolean {
        val context = App.getContext() ?: return false
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        return System.currentTimeMillis() - installed < 24 * 60 * 60 * 1000L
    }

    companion object {
        private val instance = UserInfo()

        @JvmStatic
        fun getInstance(): UserInfo = instance
    }
}

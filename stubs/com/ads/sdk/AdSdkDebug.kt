/*
 * Stand-in for the ad SDK's debug switch: the stand-in is never in debug mode.
 */
package com.ads.sdk

object AdSdkDebug {
    fun isDebugMode(): Boolean = false
}

/*
 * Stand-in for the ad SDK's listener: told when one of the SDK's values changes.
 */
package com.ads.sdk

interface AdSdkListener {
    fun onValueChanged(key: String?, value: Int?)
}

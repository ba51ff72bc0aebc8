/*
 * Stand-in for the ad SDK's settings (the SDK is not served): it keeps what the app sets.
 */
package com.ads.sdk

class AdConfig private constructor() {
    private val values = HashMap<String, Any>()

    private fun put(name: String, value: Any) {
        values[name] = value
    }

    fun setAttributionKey(key: String) = put("attributionKey", key)
    fun setMediationKey(key: String) = put("mediationKey", key)
    fun setAnalyticsKey(key: String) = put("analyticsKey", key)
    fun setAdUnitId(id: String) = put("adUnitId", id)
    fun setAdMobAppId(id: String) = put("adMobAppId", id)
    fun setAppSecret(secret: String) = put("appSecret", secret)
    fun setAppId(id: String) = put("appId", id)
    fun setAppSign(sign: String) = put("appSign", sign)
    fun setPublisherId(id: String) = put("publisherId", id)
    fun setAutoInit(autoInit: Boolean) = put("autoInit", autoInit)
    fun setPoolSize(size: Int) = put("poolSize", size)
    fun setChannel(channel: String) = put("channel", channel)
    fun setFirstSlotId(id: Int) = put("firstSlotId", id)
    fun setFirstSlotName(name: String) = put("firstSlotName", name)
    fun setSecondSlotId(id: Int) = put("secondSlotId", id)
    fun setSecondSlotName(name: String) = put("secondSlotName", name)
    fun setThirdSlotId(id: Int) = put("thirdSlotId", id)
    fun setThirdSlotName(name: String) = put("thirdSlotName", name)
    fun setPrimaryRawRes(resId: Int) = put("primaryRawRes", resId)
    fun setSecondaryRawRes(resId: Int) = put("secondaryRawRes", resId)
    fun setProductId(id: String) = put("productId", id)
    fun setProductChannel(channel: String) = put("productChannel", channel)
    fun setAppName(name: String) = put("appName", name)
    fun setAppIcon(resId: Int) = put("appIcon", resId)
    fun setSponsoredText(text: String) = put("sponsoredText", text)
    fun setAdIcon(resId: Int) = put("adIcon", resId)

    companion object {
        fun create(block: AdConfig.() -> Unit): AdConfig = AdConfig().apply(block)
    }
}

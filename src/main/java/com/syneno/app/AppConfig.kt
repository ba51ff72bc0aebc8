/*
 * Maps each setting to a fixed preference key and default, reading and writing through PrefsUtil
 * on every call, so nothing is cached here and values last across launches.
 */
package com.syneno.app

import com.android.absbase.utils.PrefsUtil

/**
 * The app's settings and remembered state, kept in the shared preferences.
 */
object AppConfig {
    /**
     * A getter rather than a stored value, so each use fetches PrefsUtil's shared instance.
     */
    private val prefs get() = PrefsUtil.getInstance()

    object AppConfigHolder {
        fun setFirstLaunch(value: Boolean) = prefs.putBoolean("first_launch", value)
    }

    fun isBillingDisabled() = prefs.getBoolean("billing_disabled", false)
    /**
     * The inverse of billing_disabled, so with nothing stored billing counts as enabled.
     */
    fun isBillingEnabled() = !isBillingDisabled()
    fun isBillingTest() = prefs.getBoolean("billing_test", false)
    fun isVip() = prefs.getBoolean("vip", false)
    fun setBillingVersion(version: Int) = prefs.putInt("billing_version", version)
    /**
     * The Elvis fallback turns a null from the preferences into an empty string, so callers get a
     * non-null String.
     */
    fun getBillingItemId() = prefs.getString("billing_item_id", "") ?: ""
    fun setBillingItemId(id: String) = prefs.putString("billing_item_id", id)
    /**
     * Each scene has its own key: scene "home" reads scene_item_id_home, and a scene never set
     * gives an empty string.
     */
    fun getSceneItemId(scene: String) = prefs.getString("scene_item_id_$scene", "") ?: ""
    fun setSceneItemId(scene: String, id: String) = prefs.putString("scene_item_id_$scene", id)
    fun getMaxDisplays() = prefs.getInt("max_displays", 0)
    fun setMaxDisplays(value: Int) = prefs.putInt("max_displays", value)
    fun getUserGroup() = prefs.getInt("user_group", 0)
    fun setUserGroup(group: Int) = prefs.putInt("user_group", group)
    fun getOfferCount() = prefs.getInt("offer_count", 0)
    fun getRefreshMode() = prefs.getInt("refresh_mode", 0)
    fun getRefreshCount() = prefs.getInt("refresh_count", 0)
    fun ageBannerStyle() = prefs.getInt("age_banner_style", 0)
    /**
     * Unlike the other ints here, the retain style defaults to 1 when unset.
     */
    fun retainStyle() = prefs.getInt("retain_style", 1)
    fun retainDisplayStyle() = prefs.getInt("retain_display_style", 0)
    /**
     * Returns 0 until a time has been stored.
     */
    fun lastRetainTime() = prefs.getLong("last_retain_time", 0L)
    fun setLastRetainTime(time: Long) = prefs.putLong("last_retain_time", time)

    fun isSecretVaultHidden() = prefs.getBoolean("secret_vault_hidden", false)
    fun setSecretVaultHidden(hidden: Boolean) = prefs.putBoolean("secret_vault_hidden", hidden)
    /**
     * Defaults to true, so the guide counts as due until it is set to false.
     */
    fun isShowHideVaultGuide() = prefs.getBoolean("show_hide_vault_guide", true)
    fun setShowHideVaultGuide(show: Boolean) = prefs.putBoolean("show_hide_vault_guide", show)
    fun setHideVaultSettingUsed(used: Boolean) = prefs.putBoolean("hide_vault_setting_used", used)
    /**
     * Unlike the other string getters, this returns null when no passcode is stored.
     */
    fun getPasscode() = prefs.getString("passcode", null)
    fun setPasscode(passcode: String) = prefs.putString("passcode", passcode)
}

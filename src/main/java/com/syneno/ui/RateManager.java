/*
 * Decides which prompt, if any, to show when a caller asks for a rating prompt, and shows the
 * app's own rating dialog when that one is chosen. A caller builds RateOptions and calls show,
 * which gets one UI_TYPE_ value from getRateDialogType and passes it to handleRateType. The choice
 * follows a fixed order: the main rating dialog, then the share or Instagram prompts, then a
 * rating for another package, and finally none. Click state, shown times and usage counts live in
 * PrefsUtil, UsageStats and the base helper, so the same call can give different results over
 * time.
 */
package com.syneno.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.absbase.App;
import com.android.absbase.helper.log.Logger;
import com.android.absbase.utils.DebugChecker;
import com.android.absbase.utils.PrefsUtil;
import com.android.absbase.utils.TimeUtils;
import com.syneno.stats.UsageStats;
import com.sdk.core.DebugFlags;
import com.sdk.core.config.model.rate.RateDialogConfig;
import com.sdk.core.rate.BaseRateHelper;

public class RateManager extends BaseRateHelper {

    /**
     * Result codes of getRateDialogType; handleRateType acts only on UI_TYPE_RATE.
     */
    private static final int UI_TYPE_NONE = 0;
    private static final int UI_TYPE_RATE = 1;
    private static final int UI_TYPE_FOLLOW_INSTAGRAM = 2;
    private static final int UI_TYPE_SOCIAL_SHARE = 3;
    private static final int UI_TYPE_SUBPACKAGE_RATE = 4;

    /**
     * Usage thresholds for the main dialog; meeting either one is enough once the other gates in
     * shouldShowRate pass.
     */
    private static final int SHOW_WHEN_OPEN_AT_LEAST = 2;
    private static final int SHOW_WHEN_TASKS_COMPLETED_AT_LEAST = 2;

    /**
     * False for a null context, a missing connectivity service or an active network that is absent
     * or not connected.
     */
    private static boolean isNetworkAvailable(final Context context) {
        if (context != null) {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) return true;
            }
        }
        return false;
    }

    /**
     * Three gates must all pass: a connected network, no earlier yes-click for this package, and
     * more than a day since the last showing. After that, any one of these is enough: two opens,
     * two tasks, forceShow, or more than three shares. For example, one open with one take and one
     * edit gives taskNum 2 and passes. forceShow cannot get past the three gates.
     */
    private static boolean shouldShowRate(final Context context, boolean forceShow) {
        final long lastShownTime = getLastRateShownTime();
        final boolean isClickYes = isRateClicked(context.getPackageName());
        int open = UsageStats.getOpenCount();
        int taskNum = UsageStats.getTakeCount() + UsageStats.getEditCount() + UsageStats.getShareCount();
        final int shareTimes = UsageStats.getShareTimes();
        Logger.debug("RATE","isClickYes:"+isClickYes+"   open:"+UsageStats.getOpenCount()+"    take:"+UsageStats.getTakeCount()+"    edit:"+UsageStats.getEditCount()+"   share:"+UsageStats.getShareCount());
        return isNetworkAvailable(App.getContext()) && !isClickYes && System.currentTimeMillis() - lastShownTime > TimeUtils.getDayMillis()
                && (open >= SHOW_WHEN_OPEN_AT_LEAST || taskNum >= SHOW_WHEN_TASKS_COMPLETED_AT_LEAST || forceShow || shareTimes >3);
    }

    /**
     * The package must be non-empty and not the main package, and more than a day must have passed
     * since the stored subpackage time. A click stored for the current version blocks the prompt.
     * A click stored for another version resets the shown count and allows it. With no click
     * stored, it is allowed while the shown count is below three.
     */
    public static boolean shouldShowSubpackageRate(final String packageName) {
        if (!TextUtils.isEmpty(packageName) && !TextUtils.equals(App.getMainPackageName(), packageName)) {
            final Context context = App.getContext();
            final String shownTimesKey = packageName + "_SHOWN_TIMES";
            final String clickedVersionKey = packageName + "_CLICK_TO_GP_VERSION";
            final long lastShownTime = PrefsUtil.getInstance().getLong("RATE_SUBPACKAGE_LAST_SHOWN_TIMES", 0L);
            if (System.currentTimeMillis() - lastShownTime > TimeUtils.getDayMillis()) {
                final String clickedVersion = PrefsUtil.getInstance().getString(clickedVersionKey, null);
                String currentVersion = getVersionName(context, packageName);
                // A version name that cannot be read is compared as 1.00.
                if (TextUtils.isEmpty(currentVersion)) currentVersion = "1.00";
                if (clickedVersion != null) {
                    if (TextUtils.equals(clickedVersion, currentVersion)) {
                        //current version has been clicked
                        if (DebugChecker.isDebuggable() || DebugFlags.isDebug()) {
                            Logger.debug("RATE", "check subpackage: " + packageName + " has been clicked");
                        }
                        return false;
                    } else {
                        //not this version, allow to show dialog
                        PrefsUtil.getInstance().putInt(shownTimesKey, 0);
                        return true;
                    }

                } else {
                    //not clicked this version..check shown times
                    if (PrefsUtil.getInstance().getInt(shownTimesKey, 0) < 3) {
                        //current count < 3, allow to show
                        if (DebugChecker.isDebuggable() || DebugFlags.isDebug()) {
                            Logger.debug("RATE", "check subpackage: " + packageName + " shown times: < 3");
                        }
                        return true;
                    } else {
                        //shown at least 3 times without a click, don't show
                        if (DebugChecker.isDebuggable() || DebugFlags.isDebug()) {
                            Logger.debug("RATE", "check subpackage: " + packageName + " shown times: >= 3");
                        }
                        return false;
                    }
                }
            } else {
                //shown on the same day
                if (DebugChecker.isDebuggable() || DebugFlags.isDebug()) {
                    Logger.debug("RATE", "check subpackage: in same day...");
                }
            }
        } else {
            if (DebugChecker.isDebuggable() || DebugFlags.isDebug()) {
                Logger.debug("RATE", "check subpackage: package is null or package is main package...");
            }
            return false;
        }
        // Reached only from the same-day branch, which logs but does not return.
        return false;

    }

    /**
     * With no config, usage alone decides the main dialog. A config that is present but disabled
     * skips it and lets the later prompts be tried.
     */
    private static int getRateDialogType(final Context context, final RateOptions options) {
        final RateDialogConfig rateDialogData = getRateDialogConfig();
        if (rateDialogData != null) {
            if (!rateDialogData.isEnabled()) { // show only if the config is enabled
            } else if (shouldShowRate(context, options.forceShow)) {
                return UI_TYPE_RATE;
            }
        } else {
            if (shouldShowRate(context, options.forceShow)) {
                return UI_TYPE_RATE;
            }
        }
        // The social prompts have their own one-day gate, on RATE_DIALOG_LAST_SHOWN_TIME, and
        // offer sharing first. The Instagram prompt comes only after sharing has been confirmed
        // and while following has not.
        if (getSocialPromptCount() > 0) {
            long lastShow = PrefsUtil.getInstance().getLong("RATE_DIALOG_LAST_SHOWN_TIME", 0L);
            if (System.currentTimeMillis() - lastShow > TimeUtils.getDayMillis()) {
                if (!PrefsUtil.getInstance().getBoolean("SHARE_DIALOG_CONFIRM", false)) {
                    return UI_TYPE_SOCIAL_SHARE;
                } else if (!PrefsUtil.getInstance().getBoolean("FOLLOW_INS_DIALOG_CONFIRM", false)) {
                    return UI_TYPE_FOLLOW_INSTAGRAM;
                }
            }
        }

        // With the default packageName, the main package, this check returns false.
        if (shouldShowSubpackageRate(options.packageName)) {
            return UI_TYPE_SUBPACKAGE_RATE;
        }
        return UI_TYPE_NONE;
    }

    /**
     * Returns true only after the main rating dialog is requested; every other type returns false
     * and shows nothing here.
     */
    private static boolean handleRateType(final Context context, final int type, final RateOptions options) {
        boolean ret = false;
        switch (type) {
            case UI_TYPE_NONE:
                break;
            case UI_TYPE_RATE:
                showRateDialog(context, App.getMainPackageName(), options.callback);
                markRateShown();
                ret = true;
                break;
            case UI_TYPE_SOCIAL_SHARE: {
                break;
            }
            case UI_TYPE_FOLLOW_INSTAGRAM: {
                break;
            }
            case UI_TYPE_SUBPACKAGE_RATE:
                break;
            default:
        }

        return ret;
    }

    /**
     * 兼容老版本
     */
    @Deprecated
    public static boolean showRate(final Context context) {
        // Same as the three-argument form without forcing and without a callback.
        return showRate(context, false, null);
    }

    /**
     * 兼容老版本
     */
    @Deprecated
    public static boolean showRate(final Context context, boolean forceShow, BaseRateHelper.RateCallback callback) {
        return new RateOptions()
                .setForceShow(forceShow).setCallback(callback).show(context);
    }

    /**
     * Fluent holder whose setters return this so they chain into show; selection and display read
     * only packageName, forceShow and callback.
     */
    public static class RateOptions {
        String packageName = App.getMainPackageName();
        String title = "";
        String message = "";
        String positiveText = "";
        String negativeText = "";
        int shownCount = 0, clickCount = 0;
        boolean forceShow = false;
        BaseRateHelper.RateCallback callback = null;

        public RateOptions setCallback(BaseRateHelper.RateCallback callback) {
            this.callback = callback;
            return this;
        }

        public RateOptions setForceShow(boolean force) {
            this.forceShow = force;
            return this;
        }

        /**
         * The result tells whether the main rating dialog was requested.
         */
        public boolean show(final Context context) {
            final int type = getRateDialogType(context, this);
            return handleRateType(context, type, RateOptions.this);
        }
    }
}

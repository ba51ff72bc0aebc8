/*
 * Stand-in for the app SDK's rate helper (not served). It remembers when the rate dialog was last
 * shown and whether the user rated, reads the rate settings from the remote config, and shows a
 * dialog that asks for a rating: rating opens the package's store page.
 */
package com.sdk.core.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.android.absbase.App;
import com.android.absbase.utils.PackageUtils;
import com.config.remote.manager.ConfigManager;
import com.sdk.core.config.model.rate.RateDialogConfig;

public class BaseRateHelper {

    public interface RateCallback {
        void onRateChoice(boolean rated);
    }

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("rate_helper", Context.MODE_PRIVATE);
    }

    protected static long getLastRateShownTime() {
        return prefs().getLong("last_shown", 0L);
    }

    protected static void markRateShown() {
        prefs().edit().putLong("last_shown", System.currentTimeMillis()).apply();
    }

    protected static boolean isRateClicked(String packageName) {
        return prefs().getBoolean("clicked_" + packageName, false);
    }

    protected static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    protected static RateDialogConfig getRateDialogConfig() {
        return (RateDialogConfig) ConfigManager.getInstance().getConfig(RateDialogConfig.CONFIG_ID, RateDialogConfig.Parser.class);
    }

    protected static int getSocialPromptCount() {
        RateDialogConfig config = getRateDialogConfig();
        return config == null ? 0 : config.getSocialPromptCount();
    }

    protected static void showRateDialog(Context context, final String packageName, final RateCallback callback) {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // The dialog fills its view to its width: the frame keeps the bar to the width of its stars.
        FrameLayout frame = new FrameLayout(context);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(context)
                .setTitle("Enjoying the app? Rate it")
                .setView(frame)
                .setPositiveButton("Rate", (dialog, which) -> {
                    prefs().edit().putBoolean("clicked_" + packageName, true).apply();
                    PackageUtils.openMarket(packageName);
                    if (callback != null) callback.onRateChoice(true);
                })
                .setNegativeButton("Later", (dialog, which) -> {
                    if (callback != null) callback.onRateChoice(false);
                })
                .show();
    }
}

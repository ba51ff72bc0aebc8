package com.android.absbase;

import android.content.Context;

import com.android.absbase.ui.BaseApplication;
import com.android.absbase.utils.ProcessUtils;

/**
 * The application context, kept for code that has none of its own.
 */
public final class App {
    public static Context context;

    private App() {
    }

    public static void init(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * True while no activity of the app is started.
     */
    public static boolean isInBackground() {
        return !(context instanceof BaseApplication) || ((BaseApplication) context).getStartedActivities() == 0;
    }

    public static boolean isMainProcess() {
        return ProcessUtils.isMainProcess(context);
    }

    public static String getMainPackageName() {
        return context.getPackageName();
    }
}

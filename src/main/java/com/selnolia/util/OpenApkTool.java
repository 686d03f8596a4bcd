/*
 * Static launchers for other apps and settings screens, started either through
 * SelnoliaAppTool.openApp with a fixed package name or directly with startActivity and an explicit
 * component or action. Each direct start is wrapped in try/catch, so a missing target or a failed
 * launch only prints a stack trace.
 */
package com.selnolia.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.selnolia.custom.app.SelnoliaAppTool;
import com.selnolia.custom.app.SelnoliaStartAppInfo;

public class OpenApkTool {
    public OpenApkTool() {

    }

    /**
     * Starts the browser by explicit class name without FLAG_ACTIVITY_NEW_TASK, so the context
     * passed in should be an Activity; any failure is caught.
     */
    public static void openTvWebApk(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openWeatherAPK(Context context) {
        // This helper and the three below differ only in the package name handed to
        // SelnoliaAppTool.openApp.
        SelnoliaAppTool.openApp(context, new SelnoliaStartAppInfo("com.selnolia.weather"));
    }

    public static void openSetting(Context mContext) {
        try {
            // The explicit component set on the next line decides which activity starts. CLEAR_TOP
            // together with NEW_TASK lets any Context start it and brings an existing settings
            // task forward.
            Intent intent = new Intent("com.android.settings");
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.Settings"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openChildSetting(Context context, final String pack, final String action) {
        try {
            // Implicit intent whose resolution is limited to the given package; when nothing in
            // that package handles the action, startActivity throws and the exception is printed.
            Intent intent = new Intent(action);
            intent.setPackage(pack);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openDateTimeSetting(Context context) {
        try {
            // The explicit component below takes precedence over the action when the intent is
            // resolved.
            Intent dateTime = new Intent("android.settings.DATA_ROAMING_SETTINGS");
            ComponentName component = new ComponentName("com.android.settings",
                    "com.android.settings.DateTimeSettingsSetupWizard");
            dateTime.setComponent(component);
            context.startActivity(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openFileApk(Context context) {
        SelnoliaAppTool.openApp(context, new SelnoliaStartAppInfo("com.selnolia.fileexplorer"));
    }

    public static void openClearApk(Context context) {
        SelnoliaAppTool.openApp(context, new SelnoliaStartAppInfo("com.cmcm.cleanmaster.tv"));
    }

    public static void openUpdateApk(Context context) {
        SelnoliaAppTool.openApp(context, new SelnoliaStartAppInfo("com.selnolia.ota.update"));
    }

}

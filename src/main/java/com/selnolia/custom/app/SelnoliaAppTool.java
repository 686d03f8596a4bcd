package com.selnolia.custom.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * 应用操作: open, boot-start app, uninstall and the app's settings screen.
 */
public class SelnoliaAppTool {
	private static final String PREFS = "selnolia_app_tool";
	private static final String BOOT_APP = "boot_start_app";

	/**
	 * Starts the package's launch (or TV launch) intent in a new task; false when it has none or
	 * the start fails.
	 */
	public static boolean openApp(Context context, SelnoliaStartAppInfo info) {
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(info.getPackageName());
		if (intent == null) {
			intent = pm.getLeanbackLaunchIntentForPackage(info.getPackageName());
		}
		return intent != null && start(context, intent);
	}

	private static boolean start(Context context, Intent intent) {
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isBootStartApp(Context context, String pkgName) {
		return pkgName != null && pkgName.equals(getBootStartApp(context));
	}

	/**
	 * The one app opened at start, null when none is chosen.
	 */
	public static String getBootStartApp(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(BOOT_APP, null);
	}

	public static void setBootStartApp(Context context, String pkgName) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(BOOT_APP, pkgName).apply();
	}

	public static void cancelBootStartApp(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(BOOT_APP).apply();
	}

	/**
	 * False for system apps and for packages that are not installed.
	 */
	public static boolean isCanUninstall(Context context, String pkgName) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgName, 0);
			return (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The system uninstall request for the package.
	 */
	public static void unInstall(Context context, String pkgName) {
		start(context, new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkgName, null)));
	}

	/**
	 * Clearing another app's data needs a system privilege, so this opens the app's details
	 * screen, where the user clears it.
	 */
	public static void clearAppData(Context context, String pkgName) {
		start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", pkgName, null)));
	}
}

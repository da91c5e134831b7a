/*
 * Static helpers that ask the package manager about apps, or start other apps and system screens
 * through intents. Most go through App.getContext, which is null until App.onCreate has run.
 */
package com.melnodex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.util.provider.DFileProvider;

import java.io.File;

public class PackageUtils {

	public static boolean isInstalled(String pkg) {
		return isInstalled(App.getContext(), pkg);
	}

	public static boolean isInstalled(Context context, String pkg) {
		// getPackageInfo throws when the package is absent; any exception is read as not
		// installed.
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Starts the app's launcher activity; false when it has none. */
	public static boolean launch(String pkg) {
		Context context = App.getContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			return false;
		}
		// The start comes from the application context, not an activity, and that needs a new
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/** Opens this app's page in a store app. */
	public static void rateApp(Activity activity) {
		try {
			// Without an app that handles market: links, startActivity throws and a short toast is
			// shown instead.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (Exception e) {
			ToastUtils.showShort("未找到合适的应用商店");
		}
	}

	public static void installApk(File apk) {
		Context context = App.getContext();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		// From API 24, a file: URI handed to another app throws, so a FileProvider content URI
		// with a read grant is used instead.
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context, DFileProvider.AUTHORITIES, apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void openDeveloperSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.getContext().startActivity(intent);
	}
}

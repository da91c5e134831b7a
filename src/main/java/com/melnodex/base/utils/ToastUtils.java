/*
 * Shows a toast with the application context, directly when the current thread is named main and
 * otherwise by posting the same call to the app's main handler; any exception is printed and
 * dropped.
 */
package com.melnodex.base.utils;

import android.widget.Toast;

import framework.app.context.AppContext;

public class ToastUtils {
	public static void showLong(final String tip) {
		show2(tip, Toast.LENGTH_LONG);
	}

	public static void showShort(final String tip) {
		show2(tip, Toast.LENGTH_SHORT);
	}

	private static void show2(final String tip, final int duration) {
		try {
			if ("main".equals(Thread.currentThread().getName())) {
				Toast.makeText(AppContext.getContext(), tip, duration).show();
			} else {
				AppContext.getInstance().getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AppContext.getContext(), tip, duration).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

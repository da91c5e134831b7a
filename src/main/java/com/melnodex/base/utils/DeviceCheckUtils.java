/*
 * Runs device checks chosen by a bit mask and returns a mask of the checks that failed, showing a
 * toast for each failure. For what = DEVICE_CHECK_SD | DEVICE_CHECK_NETWORK with no SD card but a
 * connection, the result is 1. The SIM bit only refreshes SimUtils state and never adds to the
 * result.
 */
package com.melnodex.base.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.melnodex.core.data.Tips.Messages;

import java.io.File;

public class DeviceCheckUtils {
	public static final int DEVICE_CHECK_SD = 1;
	public static final int DEVICE_CHECK_NETWORK = 2;
	public static final int DEVICE_CHECK_IP = 4;
	public static final int DEVICE_CHECK_SIM = 8;

	public static int check(Context context, int what) {
		int status = 0;
		if ((what & DEVICE_CHECK_SD) != 0) {
			status |= checkSdCard();

		}
		if ((what & DEVICE_CHECK_NETWORK) != 0) {
			status |= checkNetwork();

		}

		if ((what & DEVICE_CHECK_SIM) != 0) {
			SimUtils.load(context);
		}
		return status;
	}

	private static int checkSdCard() {
		if (!isSdCardMounted()) {
			ToastUtils.showShort(Messages.TIP_NO_SDCARD_PLAY);
			return DEVICE_CHECK_SD;
		}
		return 0;
	}

	/**
	 * The product is taken in long before the cast, so 100000 free blocks of 4096 bytes give
	 * 409600000 bytes, which is 390 MB with the fraction dropped. Unmounted storage gives 0, and
	 * the initial 1000 survives only if an exception is swallowed.
	 */
	public static int getSdCardAvailableMb() {
		int lastSize = 1000;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				lastSize = (int) (availableBlocks * blockSize / 1024 / 1024);

			} else {
				lastSize = 0;
			}
		} catch (Exception e) {
		}

		return lastSize;
	}

	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		return state != null && state.equals(Environment.MEDIA_MOUNTED);
	}

	private static int checkNetwork() {
		if (!NetworkUtils.isConnected()) {
			ToastUtils.showLong(Messages.TIP_NO_NETWORD);
			return DEVICE_CHECK_NETWORK;
		}
		return 0;

	}

}

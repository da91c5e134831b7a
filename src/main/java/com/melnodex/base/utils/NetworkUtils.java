/*
 * Two static wrappers over NetworkStateUtil's connectivity check.
 */
package com.melnodex.base.utils;

import com.melnodex.child.story.util.NetworkStateUtil;

/**
 * Network checks for the base layer; each call refreshes NetworkStateUtil's state first.
 */
public class NetworkUtils {
	public static boolean isConnected() {
		return NetworkStateUtil.checkConnected();
	}

	public static boolean isMobileNetwork() {
		// Any connected network that is not Wi-Fi counts as mobile here.
		return NetworkStateUtil.checkConnected() && !NetworkStateUtil.isWifi();
	}
}

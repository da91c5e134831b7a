package com.melnodex.child.story.ui.util;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 *
 * Throttle Click to filter continuous clicks.
 * 
 */

public class ClickThrottle {
	private static long intervalMillis = 500;
	private static Dictionary<Integer , Long> lastClickTimes = new Hashtable<Integer , Long>();

	/**
	 * Detect if this key can be clicked. If last click time of this key is less than intervalMillis, return false
	 * 
	 */
	public static Boolean isAllowed(String key){
		return isAllowed(key, intervalMillis);
	}

	/**
	 * Keys are stored by hashCode, so two strings with the same hash share one throttle slot. The
	 * time is updated only on allowed clicks, so a stream of rejected clicks does not push the
	 * window forward. A null key throws.
	 */
	public static Boolean isAllowed(String key, long intervalMillis){
		int hashCode = key.hashCode();
		long now = System.currentTimeMillis();
		if (lastClickTimes.get(hashCode) != null) {
			if (now - lastClickTimes.get(hashCode) < intervalMillis) {
				return false;
			} else {
				lastClickTimes.put(hashCode, now);
			}
		} else {
			lastClickTimes.put(hashCode, now);
		}
		return true;
	}
}

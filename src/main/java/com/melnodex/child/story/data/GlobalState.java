/*
 * Process-wide mutable static values, shared by any code that reads or writes them.
 */
package com.melnodex.child.story.data;

import org.json.JSONObject;

public class GlobalState {

	public static JSONObject PushJson = null;

	public static boolean PLAY_MOBILE_TIP;
	public static boolean PLAY_MOBILE_CONFIRM = false;
}

/*
 * Keeps four sharing switches read from the share section of the remote JSON and exposes them
 * through getters.
 */
package com.melnodex.child.story.remoteconfig;

import org.json.JSONObject;

import core.android.common.utils.JsonUtils;

public class ShareConfig {
	private boolean customShareEnabled = false;
	private boolean wxappCustom = false;
	private boolean wxappEnable = false;
	private boolean recCartoon = false;

	public void load(JSONObject json) {
		if (json == null) {
			return;
		}
		// A flag is on only when its value equals 1. A missing key or any other number, such as 2,
		// turns it off again on every load.
		customShareEnabled = JsonUtils.optInt(json, "customsdd",0) == 1;
		wxappCustom = JsonUtils.optInt(json, "wxapp_custom",0) == 1;
		wxappEnable = JsonUtils.optInt(json, "wxapp_enable",0) == 1;
		recCartoon = JsonUtils.optInt(json, "reccartoon",0) == 1;
	}

	public boolean isWxappCustom() {
		return wxappCustom;
	}

	public boolean isRecCartoon() {
		return recCartoon;
	}

	public boolean isWxappEnable() {
		return wxappEnable;
	}

	public boolean isCustomShare() {
		return customShareEnabled;
	}

}

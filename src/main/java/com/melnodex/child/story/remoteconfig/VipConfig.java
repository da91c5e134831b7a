/*
 * Holds membership display and study switches plus a payment URL from the vip section of the
 * remote JSON; load sets them and getters read them.
 */
package com.melnodex.child.story.remoteconfig;

import org.json.JSONObject;

import core.android.common.utils.JsonUtils;

public class VipConfig {
	private boolean videoSide = false;
	private boolean videoTitle = false;
	private boolean studyEnabled = false;
	private int studyType = 0;
	private String payUrl = "";

	private boolean byDid = false;

	public void load(JSONObject json) {
		if (json == null) {
			return;
		}

		// Switches are on only for the value 1, studytype is kept as the raw integer, and payurl
		// falls back to an empty string. Every field is therefore reset on each load.
		videoSide = JsonUtils.optInt(json, "videoside",0) == 1;
		videoTitle = JsonUtils.optInt(json, "videotitle",0) == 1;
		studyEnabled = JsonUtils.optInt(json, "study",0) == 1;
		studyType = JsonUtils.optInt(json, "studytype",0);
		payUrl = JsonUtils.optString(json, "payurl", "");
		byDid = JsonUtils.optInt(json, "bydid",0) == 1;
	}

	public int getStudyType() {
		return studyType;
	}

	public boolean isVideoSide() {
		return videoSide;
	}

	public boolean isStudy() {
		return studyEnabled;
	}

	public boolean isVideoTitle() {
		return videoTitle;
	}

	public boolean isReserved() {
		return false;
	}

	public String getPayUrl() {
		return payUrl;
	}

}

package com.melnodex.child.story.remoteconfig;

import core.android.common.utils.JsonUtils;

import org.json.JSONObject;

public class AboutConfig {
	private final String qqGroupDefault = "100000001";
	private final String qqDefault = "100000002";
	private final String feedbackDefault = "feedback@app.example";
	private final String copyrightDefault = "bd@app.example";

	private String qqGroup = "100000001";
	private String qq = "100000002";
	private String feedback = "feedback@app.example";
	private String copyright = "bd@app.example";

	/**
	 * A null object leaves every field as it is. Otherwise each key is read with its matching
	 * constant as the fallback argument, so a key missing from a later JSON resets that field to
	 * its default instead of keeping an earlier value.
	 */
	public void load(JSONObject json) {
		if (json == null) {
			return;
		}
		qqGroup = JsonUtils.optString(json, "qqg", qqGroupDefault);
		qq = JsonUtils.optString(json, "qq", qqDefault);
		feedback = JsonUtils.optString(json, "feedback", feedbackDefault);
		copyright = JsonUtils.optString(json, "copyright", copyrightDefault);
	}

	public String getFeedback() {
		return feedback;
	}

	public String getQq() {
		return qq;
	}

	public String getQqGroup() {
		return qqGroup;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setQqGroup(String qqGroup) {
		this.qqGroup = qqGroup;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

}

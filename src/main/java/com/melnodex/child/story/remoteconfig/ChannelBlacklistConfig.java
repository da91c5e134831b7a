/*
 * Parses an enable flag and a pipe-separated channel blacklist, then answers whether the current
 * channel is allowed.
 */
package com.melnodex.child.story.remoteconfig;

import java.util.HashSet;

import org.json.JSONObject;

import com.melnodex.child.story.AppEnvironment;
import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;

public class ChannelBlacklistConfig {
	private boolean enabled = false;
	private HashSet<String> blacklist = new HashSet<>();

	/**
	 * Splitting "a|b" adds a and b. The set is never cleared, so entries from earlier loads stay.
	 */
	public void load(JSONObject json) {
		if (json == null) {
			return;
		}
		enabled = (1 == JsonUtils.optInt(json, "enable", 0));
		String blacklistStr = JsonUtils.optString(json, "blacklist", "");
		if (!StringUtils.isEmpty(blacklistStr)) {
			String[] channelList = blacklistStr.split("\\|");
			if (channelList != null) {
				for (String ch : channelList) {
					blacklist.add(ch);
				}
			}
		}

	}
	/**
	 * Returns false when disabled. When enabled, it returns true for an empty channel or one not
	 * in the set; for example, blacklist {a, b} with channel b gives false.
	 */
	public boolean isAllowedForChannel() {
		return enabled
				&& (StringUtils.isEmpty(AppEnvironment.UMENG_CHANNEL) || !blacklist
				.contains(AppEnvironment.UMENG_CHANNEL));
	}
}

/*
 * Decides whether to prompt for an app update by combining version bounds from the update section,
 * an ignored version stored in preferences, and channel filtering. load reads its own keys and,
 * through the parent, the enable flag and blacklist. shouldNotifyUpdate then checks these in
 * order, and saveIgnoredVersion records the current online version to silence later prompts for
 * it.
 */
package com.melnodex.child.story.remoteconfig;

import java.util.HashSet;

import org.json.JSONObject;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.AppEnvironment;
import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;

public class UpdateConfig extends ChannelBlacklistConfig {

	private int onlineVersion = 0;
	private int forceLevel = 0;
	private int startVersion = 0;
	private int endVersion = 0;

	private HashSet<String> whiteList = new HashSet<>();

	@Override
	public void load(JSONObject json) {
		if (json == null) {
			return;
		}
		// The parent runs first so the enable flag and blacklist are in place for
		// isAllowedForChannel. Like the blacklist, whiteList is never cleared between loads.
		super.load(json);

		onlineVersion = JsonUtils.optInt(json, "onlinever", 0);
		startVersion = JsonUtils.optInt(json, "startver", 0);
		endVersion = JsonUtils.optInt(json, "endver", 0);
		forceLevel = JsonUtils.optInt(json, "force", 0);

		String whiteListStr = JsonUtils.optString(json, "wlist", "");
		if (!StringUtils.isEmpty(whiteListStr)) {
			String[] channelList = whiteListStr.split("\\|");
			if (channelList != null) {
				for (String ch : channelList) {
					whiteList.add(ch);
				}
			}
		}

	}

	/**
	 * A force value above 1 means forced and below 1 means optional; a value of exactly 1 is
	 * neither.
	 */
	public boolean isForceUpdate() {
		return forceLevel > 1;
	}

	public boolean isOptional() {
		return forceLevel < 1;
	}

	public void saveIgnoredVersion() {
		PreferenceUtils
				.putInt("key_not_notify_update_ver", onlineVersion);
	}

	/**
	 * Any failing check returns false. With VERSION 10, onlinever 12, no start or end bounds and a
	 * stored ignored version of 11, the call reaches the channel test. A non-empty whitelist
	 * replaces the blacklist test entirely, and in that case the enable flag is not consulted.
	 */
	public boolean shouldNotifyUpdate() {
		if (onlineVersion == 0) {
			return false;
		}
		if (AppEnvironment.VERSION >= this.onlineVersion) {
			return false;
		}
		if (startVersion > 0
				&& AppEnvironment.VERSION < startVersion) {
			return false;
		}
		if (endVersion > 0 && AppEnvironment.VERSION > endVersion) {
			return false;
		}
		if (PreferenceUtils.getInt("key_not_notify_update_ver", 0) >= onlineVersion) {
			return false;
		}
		if (whiteList.size() > 0) {
			if (!whiteList.contains(AppEnvironment.UMENG_CHANNEL)) {
				return false;
			}
		} else {
			if (!super.isAllowedForChannel()) {
				return false;
			}
		}
		return true;
	}
}

/*
 * Keeps a welcome title theme parsed from the skin section, plus an override that only the setter
 * changes.
 */
package com.melnodex.child.story.remoteconfig;

import org.json.JSONObject;

import com.melnodex.child.story.data.ThemeConfig;
import core.android.common.utils.JsonUtils;

public class WelcomeConfig {
	private ThemeConfig welcomeTitleFromServer = null;
	private ThemeConfig welcomeTitleOverride = null;

	public void load(JSONObject json) {
		if (json == null) {
			return;
		}
		JSONObject titleJson = JsonUtils.optJSONObject(json, "weltitle");
		if (titleJson != null) {
			try {
				// A parse failure is ignored and leaves any earlier title in place.
				welcomeTitleFromServer = ThemeConfig.parse(titleJson);
			} catch (Exception e) {
			}
		}
	}

	public ThemeConfig getWelcomeTitle() {

		// Returns null unless a title was parsed and reports itself available.
		return ((welcomeTitleFromServer != null) && welcomeTitleFromServer.isAvailable()) ?
				welcomeTitleFromServer
				: null;
	}

	public ThemeConfig getWelcomeTitleOverride() {
		return welcomeTitleOverride;
	}

	public void setWelcomeTitleOverride(ThemeConfig welcomeTitleOverride) {
		this.welcomeTitleOverride = welcomeTitleOverride;
	}

}

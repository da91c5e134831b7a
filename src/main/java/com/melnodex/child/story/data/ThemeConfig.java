/*
 * Holds a theme (welcome image, colours, light-theme flag) that parse builds from JSON, plus a
 * version range, time window and channel exclusion that isAvailable checks before the theme is
 * used. A theme without a welcome image is rejected at parse time.
 */
package com.melnodex.child.story.data;

import android.graphics.Color;

import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.util2.AppUtil;
import com.melnodex.core.data.DuoDate;

import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;

import org.json.JSONObject;

public class ThemeConfig {
	private int gradeColor = 0;// 年级的颜色
	private int navNormalColor = 0;// 导航图标没有选中时的颜色
	private int navSelectColor = 0;// 导航图标选中时的颜色
	private int appTitle = 0;
	private int taoColor = 0;
	private String welcomeImage = "";// 欢迎页的图片
	private boolean lightTheme = true;

	private String startVersion = "";
	private String endVersion = "";
	private String startTime = "";
	private String endTime = "";
	private String disabledSrc = "";

	public int getGradeColor() {
		return gradeColor;
	}

	public int getNavNormalColor() {
		return navNormalColor;
	}

	public int getNavSelectColor() {
		return navSelectColor;
	}

	public boolean isLightTheme() {
		return lightTheme;
	}

	public int getTaoColor() {
		return taoColor;
	}

	public String getWelcomeImage() {
		return welcomeImage;
	}

	/**
	 * Returns null when welimg is missing or empty, before any colour is read. Color.parseColor
	 * throws IllegalArgumentException on a colour string it cannot read, so one bad colour fails
	 * the whole parse.
	 */
	public static ThemeConfig parse(JSONObject obj) {
		ThemeConfig item = new ThemeConfig();
		item.welcomeImage = JsonUtils.optString(obj, "welimg", "");
		if (StringUtils.isEmpty(item.welcomeImage)) {
			return null;
		}
		item.gradeColor = Color.parseColor(JsonUtils.optString(obj, "grade", "#00d3de"));
		item.navNormalColor = Color.parseColor(JsonUtils.optString(obj, "navnormal", "#5d646f"));
		item.navSelectColor = Color.parseColor(JsonUtils.optString(obj, "navselect", "#00d3de"));

		item.appTitle = JsonUtils.optInt(obj, "apptitle", 0);

		item.taoColor = Color.parseColor(JsonUtils.optString(obj, "taocolor", "#00d3de"));
		// Only the value 1 turns on the light theme. A missing key yields 0 and so false,
		// overriding the field's initial true.
		int lightTheme = JsonUtils.optInt(obj, "lighthheme", 0);
		item.lightTheme = (lightTheme == 1);

		item.startVersion = JsonUtils.optString(obj, "start_ver", "");
		item.endVersion = JsonUtils.optString(obj, "end_ver", "");

		item.startTime = JsonUtils.optString(obj, "start_time", "");
		item.endTime = JsonUtils.optString(obj, "end_time", "");

		item.disabledSrc = JsonUtils.optString(obj, "disable_src", "");
		return item;
	}

	/**
	 * Each bound that is set is tested in turn, and the first failing one returns false; empty
	 * bounds are skipped. The current version must not be below startVersion or above endVersion,
	 * and now must not be before startTime or after endTime.
	 */
	public boolean isAvailable() {
		if (!StringUtils.isEmpty(startVersion)) {
			// Versions are compared part by part, with numeric parts compared as numbers.
			if (compareVersion(startVersion, AppEnvironment.VERSION_CODE) > 0) {
				return false;
			}
		}

		if (!StringUtils.isEmpty(endVersion)) {
			if (compareVersion(endVersion, AppEnvironment.VERSION_CODE) < 0) {
				return false;
			}
		}

		DuoDate nowDate = new DuoDate();
		if (!StringUtils.isEmpty(startTime)) {
			DuoDate startDate = new DuoDate(startTime);
			if (startDate.after(nowDate)) {
				return false;
			}
		}

		if (!StringUtils.isEmpty(endTime)) {
			DuoDate endDate = new DuoDate(endTime);
			if (endDate.before(nowDate)) {
				return false;
			}
		}

		// Hides the theme for channels that AppUtil.isInPipeList finds in disabledSrc.
		if (!StringUtils.isEmpty(disabledSrc)) {
			if (AppUtil.isInPipeList(AppEnvironment.UMENG_CHANNEL, disabledSrc)) {
				return false;
			}
		}

		return true;
	}

	public int getAppTitle() {
		return appTitle;
	}

	/**
	 * Missing parts count as "0", so 1.2 equals 1.2.0. Numeric parts drop leading zeros, with the
	 * lookahead keeping a lone 0; the longer part then wins, and equal lengths fall back to
	 * character order. For 1.10 against 1.9 the lengths are 2 and 1, giving +1. Callers read only
	 * the sign.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c;
			if (p.matches("\\d+") && q.matches("\\d+")) {
				p = p.replaceFirst("^0+(?=.)", "");
				q = q.replaceFirst("^0+(?=.)", "");
				c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			} else {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}

/*
 * Holds process-wide remote configuration as public static fields and fills them from a JSON
 * string cached in preferences. load chooses the flag from whether this is the main process, and
 * loadConfig reads the cached string. parseConfigString turns it into a JSONObject, and
 * applyConfig sets the top-level flags and hands each nested section to the matching holder's
 * load. The ad section goes through applyAdConfig instead. Top-level flags are reset to fixed
 * defaults on every apply, while holders of absent sections keep their earlier values.
 */
package com.melnodex.child.story.remoteconfig;

import android.text.TextUtils;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.config.bean.AdBannerBean;
import com.melnodex.child.story.config.bean.AdNativeBean;
import com.melnodex.child.story.config.bean.AdVSplashBean;
import com.melnodex.child.story.config.bean.GameBannerBean;
import com.melnodex.child.story.data.mgr.CtccProxyConfig;
import com.melnodex.child.story.data.mgr.QuitAdManager;
import com.melnodex.child.story.gson.GradeConfigBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.util.InstallUtils;
import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;

import org.json.JSONObject;

/**
 * 应用配置信息
 * 
 */
public class AppConfig {
	private static final String CONFIG_JSON_KEY = "DUO_CONFIG_JSON";
	public static final String KEY_GRADE_CONFIG = "DUO_CONFIG_GRADE_JSON";

	public static AboutConfig ABOUT_CONF = new AboutConfig();
	public static ServerConfig SERVER_CONF = new ServerConfig();
	public static ShareConfig SHARE_CONF = new ShareConfig();
	public static UpdateConfig UPDATE_CONF = new UpdateConfig();
	public static int MAIN_TAB_TYPE = 0;
	public static boolean USE_VIDEO_CACHE = false;

	public static boolean SHARE_VIP_OPEN = true;
	public static boolean AD_ENABLE = true;
	public static String CUSTOM_ABOUT = "";
	public static boolean SEND_APP_LIST = false;

	public static WelcomeConfig SKIN_CONF = new WelcomeConfig();
	public static GradeConfigBean GRADE_CONFIG_BEAN = new GradeConfigBean();

	public static boolean IS_SHARE_OPEN = false;
	public static boolean IS_USER_PRIVATE_SHOW = false;
	public static boolean IS_PRIVATE_SHOW = true;

	public static boolean VIDEO_RECENT_OPEN = true;

	public static AdVSplashBean VSPLASH_AD_CONF = new AdVSplashBean();
	public static AdBannerBean BANNER_AD_CONF = new AdBannerBean();
	public static AdNativeBean NATIVE_AD_CONF = new AdNativeBean();
	public static GameBannerBean GAME_BANNER = new GameBannerBean();

	public static VipConfig VIP_CONF = new VipConfig();

	/**
	 * Passes whether this is the main process as writeToPreference. Only the main process reads
	 * the cached JSON; elsewhere readFromPrefs yields an empty string and nothing is applied.
	 */
	public static void load() {
		loadConfig(InstallUtils.isMainProcess());
	}

	/**
	 * Returns false for an empty string or for text that JSONObject rejects; otherwise it returns
	 * whatever applyConfig returns.
	 */
	private static boolean parseConfigString(String jsonStr,
											 final boolean writeToPreference) {
		if (StringUtils.isEmpty(jsonStr)) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			return applyConfig(json, writeToPreference);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whatever flag is passed in, a non-empty cached string is parsed with writeToPreference set
	 * to true.
	 */
	public static void loadConfig(final boolean writeToPreference) {
		String configJson = readFromPrefs(CONFIG_JSON_KEY, writeToPreference);
		if (!StringUtils.isEmpty(configJson)) {
			parseConfigString(configJson, true);
		}
	}

	/**
	 * Returns false only for a null object. Past that check it returns true even if a later step
	 * throws, because the outer catch swallows the error and every remaining section is skipped.
	 */
	private static boolean applyConfig(JSONObject json,
									   final boolean writeToPreference) {
		if (json == null) {
			return false;
		}

		try {
			// Integer flags count as on only when they equal 1. open_share and show_splash_private
			// default to 1 when absent and the others default to 0; for example, a sharevip value
			// of 2 makes SHARE_VIP_OPEN false.
			MAIN_TAB_TYPE = JsonUtils.optInt(json, "mainTab", 0);
			CUSTOM_ABOUT = JsonUtils.optString(json, "custom_about",  "");
			SHARE_VIP_OPEN = JsonUtils
					.optInt(json, "sharevip", 0) == 1;
			SEND_APP_LIST = (JsonUtils
					.optInt(json, "applist", 0) == 1);
			IS_SHARE_OPEN = JsonUtils.optInt(json, "open_share",
					1) == 1;

			IS_USER_PRIVATE_SHOW = false;
			IS_PRIVATE_SHOW = JsonUtils.optInt(json,
					"show_splash_private", 1) == 1;
			USE_VIDEO_CACHE = JsonUtils.optInt(json, "usevideocache", 0) == 1;

			// Has its own try so that a malformed grade section leaves GRADE_CONFIG_BEAN unchanged
			// without stopping the sections after it.
			try {
				String gradeStr = JsonUtils.optJsonString(json, "grade");
				if (!TextUtils.isEmpty(gradeStr)) {
					GRADE_CONFIG_BEAN = GsonHelper.getGson()
							.fromJson(
									gradeStr,
									GradeConfigBean.class);
				}
			}catch (Exception e){
			}

			// Each nested section is handed to its holder only when present; an absent section
			// leaves that holder's earlier values in place.
			JSONObject aboutJson = JsonUtils.optJSONObject(json, "about");
			if (aboutJson != null) {
				ABOUT_CONF.load(aboutJson);
			}

			JSONObject serverJson = JsonUtils.optJSONObject(json, "server");

			if (serverJson != null) {
				SERVER_CONF.load(serverJson);
			}

			JSONObject shareJson = JsonUtils.optJSONObject(json, "share");
			if (shareJson != null) {
				SHARE_CONF.load(shareJson);
			}

			JsonUtils.optJSONObject(json, "dev");


			JSONObject updateJson = JsonUtils.optJSONObject(json, "update");
			if (updateJson != null) {
				UPDATE_CONF.load(updateJson);
			}
			JSONObject skinJson = JsonUtils.optJSONObject(json, "skin");
			if (skinJson != null) {
				SKIN_CONF.load(skinJson);
			}

			JSONObject vipJson = JsonUtils.optJSONObject(json, "vip");
			if (vipJson != null) {
				VIP_CONF.load(vipJson);
			}

			// The flowpkg section is applied only when writeToPreference is false, and in that
			// case even a null section is passed on.
			if(!writeToPreference) {
				JSONObject flowpkgJson = JsonUtils.optJSONObject(json, "flowpkg");
				CtccProxyConfig.getInstance().applyConfig(flowpkgJson, false);
			}

			JSONObject adJson = JsonUtils.optJSONObject(json, "ad");
			if (adJson != null) {
				applyAdConfig(adJson, writeToPreference);
			}

		} catch (Exception e) {
		}
		return true;
	}

	private static void saveToPrefs(String key, String json, final boolean writeToPreference) {
		if(!writeToPreference) {
			return;
		}
		PreferenceUtils.putString(key, json);
	}

	/**
	 * Returns an empty string without touching preferences when writeToPreference is false, which
	 * makes loadConfig do nothing in that case.
	 */
	private static String readFromPrefs(String key, final boolean writeToPreference) {
		if(!writeToPreference) {
			return "";
		}
		return PreferenceUtils.getString2(key);
	}


	private static void applyAdConfig(JSONObject json,
			final boolean writeToPreference) {
		// AD_ENABLE stays on unless adEnable is present and differs from 1; it is only reassigned
		// when an ad section exists.
		AD_ENABLE = JsonUtils.optInt(json, "adEnable", 1) == 1;

		JsonUtils.optJSONObject(json, "splash");

		JSONObject quitAd = JsonUtils.optJSONObject(json, "quitad");
		if (quitAd != null) {
			QuitAdManager.getInstance().applyConfig(quitAd, writeToPreference);
		}

		try {
			// Each ad bean is replaced only when its section is non-empty, then init is called on
			// it; the game banner bean gets no init call. All four share one try, so a failure in
			// vsplash or banner leaves the beans after it unchanged.
			String json_vsplash = JsonUtils.optJsonString(json, "vsplash");
			if (!TextUtils.isEmpty(json_vsplash)) {
				VSPLASH_AD_CONF = GsonHelper.getGson().fromJson(json_vsplash,
						AdVSplashBean.class);
				VSPLASH_AD_CONF.init();
			}

			String json_banner = JsonUtils.optJsonString(json, "banner");
			if (!TextUtils.isEmpty(json_banner)) {
				BANNER_AD_CONF = GsonHelper.getGson().fromJson(json_banner,
						AdBannerBean.class);
				BANNER_AD_CONF.init();
			}

			String json_native = JsonUtils.optJsonString(json, "native");
			if (!TextUtils.isEmpty(json_native)) {
				NATIVE_AD_CONF = GsonHelper.getGson().fromJson(json_native,
						AdNativeBean.class);
				NATIVE_AD_CONF.init();
			}

			String json_game_banner = JsonUtils.optJsonString(json, "gamebanner");
			if (!TextUtils.isEmpty(json_game_banner)) {
				GAME_BANNER = GsonHelper.getGson().fromJson(
						json_game_banner, GameBannerBean.class);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void noop(final boolean writeToPreference) {
	}
}

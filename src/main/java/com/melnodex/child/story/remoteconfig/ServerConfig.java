/*
 * Stores network settings from the server section of the remote JSON: CDN hosts and check values,
 * timeout and retry counts, fallback IPs, storage domains and a 302 mode. load fills the instance
 * fields and plain getters expose them. The static DEF_IP fields are separate from the defIp
 * instance fields that load sets.
 */
package com.melnodex.child.story.remoteconfig;

import org.json.JSONObject;

import core.android.common.utils.JsonUtils;

public class ServerConfig {
	public static String DEF_IP_1 = "203.0.113.1";
	public static String DEF_IP_2 = "203.0.113.2";
	public static String DEF_IP_3 = "203.0.113.3";

	private String cdn1Host = "";
	private String cdn2Host = "";
	private int timeoutMillis = 8000;
	private int retryCount = 3;
	private String cdn1Check = "";
	private String cdn2Check = "";
	private String duoHost = "";
	/**
	 * Null until the first load with a non-null object, unlike the other string fields.
	 */
	private String duoCheck;

	/**
	 * Starts at 0, but load uses 1 as its fallback, so after any load it becomes 1 when checktype
	 * is absent.
	 */
	private int checkType = 0;

	private String defIp1="";
	private String defIp2="";
	private String defIp3="";

	private String bcsDomain = "bj.bcebos.com";
	private String bcsCdn = "cdn.app.example";

	private int deal302Mode = 1;

	public void load(JSONObject json) {
		if (json == null) {
			return;
		}
		// cdn1, cdn2, timeout and retry fall back to their current values, so a missing key keeps
		// what an earlier load set. Every key after these falls back to a fixed value, so a
		// missing key resets that field instead.
		cdn1Host = JsonUtils.optString(json, "cdn1", cdn1Host);
		cdn2Host = JsonUtils.optString(json, "cdn2", cdn2Host);
		timeoutMillis = JsonUtils.optInt(json, "timeout", timeoutMillis);
		retryCount = JsonUtils.optInt(json, "retry", retryCount);
		cdn1Check = JsonUtils.optString(json, "cdn1check", "");
		cdn2Check = JsonUtils.optString(json, "cdn2check", "");

		duoHost = JsonUtils.optString(json, "duohost", "");
		duoCheck = JsonUtils.optString(json, "duocheck", "");

		checkType = JsonUtils.optInt(json, "checktype", 1);

		defIp1 = JsonUtils.optString(json, "defip1", "");
		defIp2 = JsonUtils.optString(json, "defip2", "");
		defIp3 = JsonUtils.optString(json, "defip3", "");

		bcsDomain = JsonUtils.optString(json, "bcs_domain", "bj.bcebos.com");
		bcsCdn = JsonUtils.optString(json, "bcs_cdn", "cdn.app.example");

		deal302Mode = JsonUtils.optInt(json, "deal302", 1);
	}

	public String getBcsDomain() {
		return bcsDomain;
	}

	public String getCdn1Host() {
		return cdn1Host;
	}

	public String getCdn1Check() {
		return cdn1Check;
	}

	public String getCdn2Host() {
		return cdn2Host;
	}

	public String getCdn2Check() {
		return cdn2Check;
	}

	public int getCheckType() {
		return checkType;
	}

	public int getDeal302Mode() {
		return deal302Mode;
	}

	public String getDefIp1() {
		return defIp1;
	}

	public String getDefIp2() {
		return defIp2;
	}

	public String getDefIp3() {
		return defIp3;
	}

	public String getDuoCheck() {
		return duoCheck;
	}

	public String getDuoHost() {
		return duoHost;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getTimeoutMillis() {
		return timeoutMillis;
	}

	public String getBcsCdn() {
		return bcsCdn;
	}

}

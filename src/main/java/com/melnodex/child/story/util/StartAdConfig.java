/*
 * Parses a start-up ad config from JSON and decides once, in the constructor, whether the ad
 * should show. The config is valid only when the app version lies within start_ver..end_ver, the
 * current time lies within start_time..end_time, and the channel is not listed in disable_src;
 * only then are the ad fields read. Callers should check isValid first, because otherwise the
 * getters return null or zero.
 */
package com.melnodex.child.story.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.util2.AppUtil;
import com.melnodex.core.data.DuoDate;

import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;

import org.json.JSONObject;

/**
 * 启动广告配置，从json中解析
 */

public class StartAdConfig {
    private final static String TAG = "StartAdConfig";
    private String configJson;
    private boolean valid = false;
    private int minTime;
    private String adUrl;
    private String apkUrl, packageName, appName, bigUrl;
    private long fileSize;

    public StartAdConfig(String jsonStr) {
        configJson = jsonStr;
        // Empty input skips parsing and leaves the config invalid.
        if (!TextUtils.isEmpty(configJson) && "null" != configJson) {
            valid = parseConfig();
        } else {
            valid = false;
        }
    }

    /**
     * Returns the validity result and also writes it to valid itself, so the field agrees with the
     * constructor's assignment.
     */
    @SuppressLint("SimpleDateFormat")
    private synchronized boolean parseConfig() {
        // 首先判断是否显示广告
        AppLog.i(TAG, "***************begin read adconfig");
        if (StringUtils.isEmpty(configJson)) {
            return false;
        }
        try {
            JSONObject jSonObj = new JSONObject(configJson);
            String start_ver = JsonUtils.optString(jSonObj, "start_ver", "0.0.0.0");
            if (StringUtils.isEmpty(start_ver)
                    || compareVersion(start_ver, AppEnvironment.VERSION_CODE) > 0) {
                return false;
            }
            String end_ver = JsonUtils.optString(jSonObj, "end_ver", "9.9.9.9");
            if (StringUtils.isEmpty(end_ver)
                    || compareVersion(end_ver, AppEnvironment.VERSION_CODE) < 0) {
                return false;
            }
            DuoDate date = new DuoDate();
            String start_time = JsonUtils.getString(jSonObj, "start_time");
            if (StringUtils.isEmpty(start_time)) {
                return false;
            }
            DuoDate stime = new DuoDate(start_time);
            // Only a start strictly after now or an end strictly before now is rejected, so both
            // ends of the time window count as inside.
            if (stime.after(date)) {
                return false;
            }

            String end_time = JsonUtils.getString(jSonObj, "end_time");
            if (StringUtils.isEmpty(end_time)
                    || new DuoDate(end_time).before(date)) {
                return false;
            }

            String disable_src = JsonUtils.getString(jSonObj, "disable_src");

            // The ad is hidden only when disable_src is present and AppUtil.isInPipeList matches
            // the current UMENG_CHANNEL against it.
            if (!StringUtils.isEmpty(disable_src)
                    && AppUtil.isInPipeList(AppEnvironment.UMENG_CHANNEL,
                    disable_src)) {
                return false;
            }

            // Defaults to 2 seconds when absent; getMinTime clamps the value later.
            minTime = JsonUtils.optInt(jSonObj, "min_time", 2);
            adUrl = JsonUtils.getString(jSonObj, "adurl");

            apkUrl = JsonUtils.getString(jSonObj, "apkurl");
            packageName = JsonUtils.getString(jSonObj, "packagename");
            appName = JsonUtils.getString(jSonObj, "appname");
            bigUrl = JsonUtils.getString(jSonObj, "url_big");
            fileSize = JsonUtils.getLong(jSonObj, "filesize");

            valid = true;
            AppLog.i(TAG, "*********load startad success, 应该显示广告**********");

            return true;
        } catch (Throwable e) {
            AppLog.i(TAG, "***************end read adconfig 不显示广告");
            valid = false;
            return false;
        }
    }

    /**
     * Splits on dots, trims each part and pads the shorter version with zeros, comparing each part
     * as a number first. "1.10" vs "1.9" is positive, which a plain string compare would get the
     * other way round; "1.2" vs "1.2.0" is 0.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String x = i < pa.length ? pa[i].trim() : "0";
            String y = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } catch (NumberFormatException e) {
                // Parts that are not numbers fall back to string order, e.g. "a" vs "b" gives a
                // negative result.
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Clamps to 1..5 seconds: 8 gives 5, 0 or any negative gives 1, and 3 stays 3.
     */
    public int getMinTime() {
        int t = minTime;
        if (minTime > 5) {
            t = 5;
        }
        if (minTime < 1) {
            t = 1;
        }
        return t;
    }

    public String getBigUrl() {
        return bigUrl;
    }

    /**
     * Returns null when there is no adurl; otherwise it adds mc and device_id, using "&" if the
     * URL already has a "?" query and "?" if it does not.
     */
    public String buildAdUrlWithParams() {
        if (StringUtils.isEmpty(adUrl)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        /**
         * 在url中加入mc和device_id参数<br/>
         */

        sb.append(adUrl);
        if (adUrl.contains("?")) {
            sb.append("&mc=");
        } else {
            sb.append("?mc=");
        }
        sb.append(AppEnvironment.MAC_ADDR).append("&device_id=")
                .append(AppEnvironment.DEVICE_ID);
        return sb.toString();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public long getFileSize() {
        return fileSize;
    }
}

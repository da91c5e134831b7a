/*
 * Builds request descriptions and URLs for the story data API. Each public getXxxRequest method
 * forms a query such as "type=rec" against the v1 or v2 endpoint and passes it to createRequest.
 * createRequest adds the user's sex/grade pair, appends the shared device and user parameters from
 * getCommonParams to the URL, and fills a RequestParams with cache name, cache time, retry count
 * and body. getCommonParams builds its fixed part once and keeps it in a static builder, but looks
 * up the user id on every call. getRedirectUrl is the only method that performs a fetch itself,
 * through HttpSession.
 */
package com.melnodex.child.story.base.network;

import android.os.Build;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.http.HttpSession;
import com.melnodex.child.story.data.user.UserManager;
import lib.common.codec.binary.StringCodec;
import lib.common.codec.text.StringEncoder;
import framework.core.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiUrls {

    /**
     * Read once when the class initializes; the system property "story.api.domain" overrides the
     * default host.
     */
    public static String DOMAIN = System.getProperty("story.api.domain", "api.example");

    /**
     * Computed from DOMAIN during class initialization, so assigning DOMAIN later does not change
     * these hosts. Both data hosts end in "?" so that a query can be appended directly.
     */
    public static String BASE_HOST = "http://" + DOMAIN;
    public static String BASE_DATA_HOST_V1 = BASE_HOST + "/listen/v1/api.php?";
    public static String BASE_DATA_HOST_V2 = BASE_HOST + "/listen/v2/api.php?";
    /** The feedback log host: its own, unless the story.api.domain setting names one for all. */
    public static String LOG_HOST = "http://" + System.getProperty("story.api.domain", "log.storyapp.example");

    /**
     * Defaults used by the three-argument createRequest: responses are cached for 3600 seconds and
     * retried up to 6 times.
     */
    private static int cacheSeconds = 3600;
    private static int retryCount = 6;
    /**
     * Fixed part of the common query string. getCommonParams builds it lazily and then reuses it
     * for the life of the process.
     */
    private static StringBuilder commonParams = null;

    private static RequestParams createRequest(String url, String name, String body) {
        return createRequest(url, name, cacheSeconds, retryCount, body);
    }

    /**
     * Unlike getListRequestLite, this passes the host plus the query as cache name and body. The
     * same id, pg and ps therefore give a different cache name here than in the lite variant.
     */
    public static RequestParams getListRequest(int id, int pg, int ps) {
        String query = "type=list&id=" + id + "&pg=" + pg + "&ps=" + ps;
        String url = BASE_DATA_HOST_V2 + query;
        return createRequest(url, BASE_DATA_HOST_V2 + query, BASE_DATA_HOST_V2 + query);
    }

    public static RequestParams getNavListRequest(int id, int pg, int ps) {
        String query = "type=list&listtype=nav&id=" + id + "&pg=" + pg + "&ps=" + ps;
        String url = BASE_DATA_HOST_V2 + query;
        return createRequest(url, query, query);
    }

    public static RequestParams getListRequestLite(int id, int pg, int ps) {
        String query = "type=list&id=" + id + "&pg=" + pg + "&ps=" + ps;
        String url = BASE_DATA_HOST_V2 + query;
        return createRequest(url, query, query);
    }

    private static RequestParams createRequest(String url, String name, int cacheSeconds, int retryCount, String
            body) {

        final RequestParams params = new RequestParams();

        StringBuilder builder = new StringBuilder();

        // Every URL built here ends with a parameter, so "&" is needed to join grade. A URL ending
        // in "?" takes grade as its first parameter instead.
        if (url != null && !url.endsWith("?")) {
            builder.append("&");
        }

        // With no stored preferences both values default to -1, giving "grade=-1_-1". With
        // global_sex 1 and global_grade 3 the result is "grade=1_3".
        builder.append("grade=").append(PreferenceUtils.getInt("global_sex", -1) + "_" + PreferenceUtils.getInt
                ("global_grade", -1));
        // Example: ".../v2/api.php?type=rec" becomes
        // ".../v2/api.php?type=rec&grade=1_3&user=...&protect=1". Only the URL receives the common
        // parameters.
        params.setUrl(appendCommonParams(url + builder.toString()));

        // The cache name carries the grade but no device or user parameters, so cached entries are
        // kept apart per sex/grade pair. Cache time and retries are set only when a name is given;
        // otherwise RequestParams keeps its own values.
        if (!StringUtils.isEmpty(name)) {
            params.setName(name + builder.toString());
            params.setCacheSeconds(cacheSeconds);
            params.setRetryCount(retryCount);
        }

        if (!StringUtils.isEmpty(body)) {
            params.setBody(body + builder.toString());
        }

        return params;

    }

    public static RequestParams getRecommendRequest() {
        String query = "type=rec";
        String url = BASE_DATA_HOST_V2 + query;
        return createRequest(url, query, query);
    }

    public static RequestParams getSearchRequest(String keyword) {
        StringBuilder sb = new StringBuilder();
        sb.append("type=search");
        try {
            // The keyword is transformed by StringEncoder first and then URL-encoded. UTF-8 is a
            // charset every Java platform must support, so the catch does not run in practice.
            sb.append("&keyword=").append(URLEncoder.encode(StringEncoder.encode(keyword), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String query = sb.toString();
        String url = BASE_DATA_HOST_V2 + query;
        return createRequest(url, query, query);
    }

    public static RequestParams getHotKeyRequest() {
        String query = "type=hotkey";
        String url = BASE_DATA_HOST_V1 + query;
        return createRequest(url, query, query);
    }

    public static RequestParams getRecAlbumRequest(int album_id) {
        StringBuilder sb = new StringBuilder();
        sb.append("type=recalbum");
        sb.append("&id=");
        sb.append(album_id);
        sb.append("&interver=2");
        String url = BASE_DATA_HOST_V2 + sb.toString();
        return createRequest(url, sb.toString(), sb.toString());
    }

    /**
     * Unlike the request builders, this adds no grade parameter and performs the fetch itself,
     * returning what HttpSession.getString yields for the built URL. A null oriUrl throws
     * NullPointerException at getBytes, which uses the platform default charset.
     */
    public static String getRedirectUrl(String oriUrl) {
        String newUrl = BASE_DATA_HOST_V2 + "type=geturl&redirect=1&oriurl=";
        byte[] src = oriUrl.getBytes();
        newUrl += new String(StringCodec.encode(src, src.length));
        newUrl += getCommonParams();
        AppLog.warn("devtrace", "!!!new url::" + newUrl);

        return HttpSession.getString(newUrl);
    }

    public static String appendCommonParams(String url) {
        String commonParams = getCommonParams();
        String finalUrl = url + commonParams;
        return finalUrl;
    }

    /**
     * Sets only the URL: no grade, no common parameters and no cache name, so cache time and retry
     * count are not applied.
     */
    public static RequestParams getRawRequest(String url) {
        final RequestParams params = new RequestParams();
        params.setUrl(url);
        return params;
    }

    public static String getCommonParams() {
        // Built only once, so later changes to the AppEnvironment values are not reflected. The
        // imei parameter is left out entirely when IMEI is empty.
        if (commonParams == null) {
            commonParams = new StringBuilder();
            commonParams.append("&user=").append(AppEnvironment.DEVICE_ID);
            commonParams.append("&prod=").append(AppEnvironment.VERSION_NAME + AppEnvironment.UMENG_CHANNEL);
            commonParams.append("&versioncode=").append(AppEnvironment.VERSION); // 版本号
            commonParams.append("&ver=1");
            if (!StringUtils.isEmpty(AppEnvironment.IMEI)) {
                commonParams.append("&imei=").append(AppEnvironment.IMEI);
            }
            commonParams.append("&sdkv=").append(Build.VERSION.SDK_INT);
            commonParams.append("&androidid=").append(AppEnvironment.ANDROID_ID); // android id
        }

        String finalParams = commonParams.toString();
        // The current user is checked on every call, so logging in or out changes later URLs even
        // though the fixed part is cached. The result always starts with "&" and ends with
        // "&protect=1".
        if (UserManager.getInstance().getCurrentUser() != null) {
            finalParams += "&userid=" + UserManager.getInstance().getCurrentUser().getUid();
        }
        finalParams += "&protect=1";
        return finalParams;
    }

    public static RequestParams getMainTabRequest(int pid) {
        String reqPid = "&pid=" + pid;
        String query = "type=maintab" + reqPid;
        String url = BASE_DATA_HOST_V2 + query;
        return createRequest(url, query, query);
    }

    /**
     * Delegates to getListRequest, so the cache name includes the full host.
     */
    public static RequestParams getDefaultListRequest(int id, int pg, int ps) {
        return getListRequest(id, pg, ps);
    }

    public static RequestParams getSearchResultRequest(String keyword, int restype, int pg, int ps) {
        StringBuilder sb = new StringBuilder();
        sb.append("type=search");
        try {
            sb.append("&keyword=").append(URLEncoder.encode(StringEncoder.encode(keyword),
                    "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String query = sb.append("&restype=").append(restype).append("&pg=").append(pg)
                .append("&ps=").append(ps).toString();
        String url = BASE_DATA_HOST_V2 + query;
        return createRequest(url, query, query);
    }

}

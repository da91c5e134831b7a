/*
 * Holds the settings for routing HTTP traffic through an HTTP proxy that expects signed identity
 * headers, and applies them to connections and sessions. The single instance is built when the
 * class loads and restores the last JSON saved in preferences. Later applyConfig calls with isInit
 * false replace the fields and save the new JSON. openConnection uses the proxy only when useProxy
 * holds, while applyToSession always sets it. Both get their headers from buildHeaders, which
 * signs the SP credentials, host, timestamp and phone.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.NetworkUtils;
import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.base.utils.SimUtils;
import com.melnodex.child.story.base.http.HttpSession;
import com.melnodex.child.story.base.network.ApiUrls;
import com.melnodex.child.story.digest.Md5Util;
import core.android.common.utils.JsonUtils;
import framework.core.common.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class CtccProxyConfig {
    /**
     * Preference key read back by the constructor, and written by applyConfig for non-init calls
     * and by saveConfig.
     */
    private static final String spConfigKey = "key_ctcc_sp_config";

    /**
     * Becomes true on the first applyConfig call of either kind; after that, calls with isInit
     * true return at once.
     */
    private static Boolean configLoaded = false;

    /**
     * Set by applyConfig from the enable field: true only when it equals 1.
     */
    public static boolean IsOpenToUser = false; //是否对用户开放

    private static CtccProxyConfig instance = new CtccProxyConfig();

    private String spId = "YOUR_SP_ID";
    private String spKey = "YOUR_SP_KEY";

    private String phone = "";
    private String proxyHost = "203.0.113.46";
    private int proxyPort = 80;
    /**
     * 0 means no proxy; 199 and 200 allow the proxy on a mobile network; 809 only lets applyConfig
     * load the proxy fields.
     */
    private int status = 0;

    /**
     * Replays the saved JSON as an init call. A missing, empty or unparsable value keeps the field
     * defaults, so status stays 0 and no proxy is used.
     */
    private CtccProxyConfig() {
        String configStr = PreferenceUtils.getString3(spConfigKey, "");
        if (!StringUtils.isEmpty(configStr)) {
            try {
                JSONObject obj = new JSONObject(configStr);
                applyConfig(obj,true);
            } catch (Exception e) {

            }
        }
    }

    private void saveConfig(int switch_flag){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", switch_flag);
            jsonObject.put("phone", status);
            jsonObject.put("proxy", proxyHost);
            jsonObject.put("proxyport", proxyPort);
            jsonObject.put("spid", spId);
            jsonObject.put("spkey", spKey);
            PreferenceUtils.putString(spConfigKey, jsonObject.toString());
        } catch (Exception e) {

        }
    }
    public static CtccProxyConfig getInstance() {
        return instance;
    }

    /**
     * A null object only clears status, leaving the phone and proxy fields as they were;
     * IsOpenToUser changes only when an object is given.
     */
    public void applyConfig(JSONObject jsonObject, boolean isInit ) {
        if(isInit && configLoaded){
            return;
        }
        configLoaded = true;
        if (jsonObject == null) {
            status = 0;
            return;
        }

        int switch_flag =  JsonUtils.optInt(jsonObject, "enable", 0);
        IsOpenToUser = (switch_flag) == 1 ?true:false;
        status = JsonUtils.optInt(jsonObject, "status", 0);
        phone = JsonUtils.optString(jsonObject, "phone", "");
        // A config without a phone cannot be signed, so the proxy is turned off:
        // {"status":200,"phone":""} ends with status 0.
        if(StringUtils.isEmpty(phone)){
            status = 0;
        }
        // Proxy host, port and SP credentials are read only for statuses 199, 200 and 809;
        // otherwise the previous values stay. Missing host and port fall back to the defaults, and
        // missing SP fields keep their current values.
        if(hasProxyStatus()) {
                proxyHost = JsonUtils.optString(jsonObject, "proxy", "203.0.113.46");
                proxyPort = JsonUtils.optInt(jsonObject, "proxyport", 80);
                spId = JsonUtils.optString(jsonObject, "spid", spId);
                spKey = JsonUtils.optString(jsonObject, "spkey", spKey);
        }
        // Only live configs are saved; the init replay came from preferences already.
        if(!isInit) {
            PreferenceUtils.putString(spConfigKey, jsonObject.toString());
        }
    }

    /**
     * Returns null if the URL cannot be parsed or opened. Headers are added only on the proxied
     * path, and none are added when buildHeaders returns null.
     */
    public HttpURLConnection openConnection(String url) {
        if (!useProxy()) {
            try {
                return (HttpURLConnection) new URL(url).openConnection();
            } catch (Exception e) {
                return null;
            }
        }
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection(createProxy());
        } catch (Exception e) {
            return null;
        }
        // The signature covers the request's own host, so it is taken from the URL, with
        // ApiUrls.DOMAIN only as a fallback.
        String host = ApiUrls.DOMAIN;
        try {
            host = new URL(url).getHost();
        } catch (Exception e) {
        }
        HashMap<String, String> headers = getInstance().buildHeaders(host);
        if (headers != null) {
            for (String s : headers.keySet()) {
                connection.setRequestProperty(s, headers.get(s));
            }
        }
        return connection;
    }

    public int getProxyPort(){
        return proxyPort;
    }
    public int getStatus(){
        return status;
    }
    /**
     * True only for status 199 or 200 while NetworkUtils reports a mobile network.
     */
    public boolean useProxy(){
        return (status ==199 || status == 200 ) && NetworkUtils.isMobileNetwork();
    }
    public Boolean hasProxyStatus(){
        return status ==199 || status == 200 || status == 809;
    }
    public boolean isSpecialStatus(){
        return status== 809;
    }

    public Proxy createProxy() {
        SocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);

        return proxy;
    }

    public String getProxyHost(){
        return proxyHost;
    }

    /**
     * Error codes 809, 901 and 801 to 806 always turn the proxy off; other codes defer to
     * useProxy. For example, 805 gives false, and 807 gives useProxy().
     */
    public boolean shouldUseProxy(int errCode){
        return (errCode==809 || errCode==901 || (errCode>=801 &&errCode<=806))?false:this.useProxy();
    }

    /**
     * Lines take the form "name: value" and end in CRLF, in HashMap iteration order. Returns an
     * empty string when no headers can be built.
     */
    public String buildHeaderString(String host){
        HashMap<String,String> headers = buildHeaders(host);
        if (headers == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : headers.keySet()) {
            sb.append(s);
            sb.append(": ");
            sb.append(headers.get(s));
            sb.append("\r\n");
        }
        return sb.toString();
    }

    public String getPhone(){
        return phone;
    }

    /**
     * Unlike openConnection, this sets the proxy without checking useProxy, so callers decide
     * whether to call it.
     */
    public HttpSession applyToSession(HttpSession session, String url){
        session.setSessionProxy( getInstance().createProxy());
        String host = ApiUrls.DOMAIN;
        try {
            URL u = new URL(url);
            host  = u.getHost();
        } catch (Exception e) {
        }
        HashMap<String, String> headers = getInstance().buildHeaders(host);
        if (headers != null) {
            for (String s : headers.keySet()) {
                session.setRequestHeader(s, headers.get(s));

            }
        }
        return session;
    }
    /**
     * Returns null when phone is empty or the MD5 comes back empty; callers then add no headers.
     */
    public HashMap<String,String> buildHeaders(String host) {

        if (StringUtils.isEmpty(phone)) {
            return null;
        }
        HashMap<String,String> headers = new HashMap<String,String>();
        headers.put("spid", spId);
        headers.put("host", host);
        headers.put("x-up-calling-line-id", phone);

        // Seconds since the epoch, right-aligned in a 10-wide field, so a shorter number is
        // left-padded with spaces. The same string goes into the header and the signature.
        String timeStr = String.format(Locale.getDefault(), "%10d",
                System.currentTimeMillis() / 1000);
        headers.put("timestamp", timeStr);

        // The token is the MD5 hex of spId, spKey, host, timestamp and phone joined with no
        // separators, so any change to one of them or to their order changes the token.
        String sign = Md5Util.md5Hex(spId + spKey + host + timeStr
                + phone);

        if (StringUtils.isEmpty(sign)) {
            return null;
        }
        String imsi = SimUtils.getSubscriberId();
        headers.put("token", sign);
        headers.put("imsi", imsi);
        headers.put("User-Agent", System.getProperty("http.agent"));
        AppLog.debug("ctcc_headers", "headers:" + headers.keySet().toString());
        return headers;
    }
}

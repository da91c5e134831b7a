/*
 * request builds a connection from the session's timeout, proxy and headers, sends an optional
 * form body, and copies the status, headers and body into a new HttpResult. get and post are thin
 * entry points onto it. Each request reads the setters' values at the moment it runs, so configure
 * the session before calling. Failures never throw to the caller; they come back inside the
 * result.
 */
package com.melnodex.child.story.base.http;

import com.melnodex.base.log.AppLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import ext.util.io.stream.StreamUtil;

/**
 * One blocking HTTP transfer over HttpURLConnection, with an optional proxy and extra headers.
 * Like the other clients, flags holds the HTTP status (-1 on a local failure, with the error text
 * in url), and complete is set only for a 2xx status with a body.
 */
public class HttpSession {

    private static final String LOG_TAG = "http";

    /**
     * In milliseconds, and used for both the connect and the read timeout.
     */
    private int timeout = 15000;
    private Proxy proxy;
    /**
     * Applied to every request of this session. A Content-Type set here is replaced on POST,
     * because request sets its own after this map is applied.
     */
    private final Map<String, String> headers = new HashMap<String, String>();

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSessionProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setRequestHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Returns the body text of a GET, or null when it fails. */
    public static String getString(String url) {
        return new HttpSession().get(url).text();
    }

    public HttpResult get(String url) {
        return request(url, null);
    }

    public HttpResult post(String url, List<NameValuePair> params) {
        StringBuilder body = new StringBuilder();
        try {
            if (params != null) {
                for (NameValuePair p : params) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // Keys and values are UTF-8 form-encoded and joined with '&', with a null
                    // value becoming empty: pairs (q, "a b") and (p, null) give q=a+b&p=.
                    body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
            }
        } catch (Exception e) {
            // An encoding failure returns without opening a connection, in the same flags -1 form
            // that request uses.
            HttpResult result = new HttpResult();
            result.flags = -1;
            result.url = "Fail to encode params";
            return result;
        }
        return request(url, body.toString().getBytes());
    }

    private HttpResult request(String url, byte[] postBody) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            // A proxy set through setSessionProxy routes this connection; otherwise the system
            // default applies.
            conn = (HttpURLConnection) (proxy != null ? u.openConnection(proxy) : u.openConnection());
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            // A null body means GET. Any body, even an empty one from post with no params,
            // switches to a form POST that is written before the status is read.
            if (postBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(postBody);
                out.close();
            }
            result.flags = conn.getResponseCode();
            result.length = conn.getContentLength();
            // Missing headers are stored as empty strings, so callers need no null checks.
            result.etag = valueOf(conn.getHeaderField("ETag"));
            result.lastModified = valueOf(conn.getHeaderField("Last-Modified"));
            result.contentType = valueOf(conn.getContentType());
            result.contentEncoding = valueOf(conn.getContentEncoding());
            // Only a 2xx status reads the body; a 304 or a 404 leaves data at the result's default
            // and complete false.
            if (result.flags >= 200 && result.flags < 300) {
                InputStream in = conn.getInputStream();
                result.data = StreamUtil.readBytes(in);
                result.offset += result.data.length;
                in.close();
                result.complete = true;
            } else {
                AppLog.info(LOG_TAG, "HttpSession: Request failed, status code:" + result.flags);
            }
        } catch (Exception e) {
            // For example, a timeout yields flags -1 and url "SocketTimeoutException catched!".
            result.flags = -1;
            result.url = e.getClass().getSimpleName() + " catched!";
            AppLog.warn(LOG_TAG, "HttpSession: " + result.url);
        } finally {
            // Disconnecting and stamping the time happen on every path, whether the request
            // succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
            result.lastUpdate = System.currentTimeMillis();
            result.elapsedMs = result.lastUpdate - result.startTime;
        }
        return result;
    }

    private static String valueOf(String s) {
        return s == null ? "" : s;
    }
}

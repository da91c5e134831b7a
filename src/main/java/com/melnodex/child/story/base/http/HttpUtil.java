/*
 * Static HTTP helpers built on two stacks. HttpURLConnection serves raw streams, file downloads
 * and range or proxy connections; Apache DefaultHttpClient serves GET as text, GET as bytes, and
 * form POST. Errors are caught and reported as null or false; the one exception is a null URL in
 * openRangeConnection, which throws. The timeout fields are shared mutable settings that
 * openRangeConnection reads on every call.
 */
package com.melnodex.child.story.base.http;

import android.util.Log;

import com.melnodex.base.log.AppLog;

import ext.util.io.stream.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {
    private final static String TAG = "HttpUtil";

    /**
     * Attempts made by openRangeConnection. Only failures while building the connection count,
     * since no network I/O happens there.
     */
    public static final int CONNECT_TRY = 3;

    public static final byte[] CRLF = {13, 10};

    public static boolean NEED_HOST_RESOVLING = false;

    /**
     * Milliseconds. These are public and non-final, so a change applies to every later
     * openRangeConnection call.
     */
    public static int SOCKET_CONNECT_TIMEOUT = 8000;
    public static int SOCKET_READ_TIMEOUT = 30000;

    public static InputStream openStream(final String url, final boolean enableGzip, final int connTimeout,
            final int soTimeout) {
        try {

            final URL aurl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) aurl.openConnection();

            if (enableGzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            conn.setConnectTimeout(connTimeout);

            if (soTimeout > 0)
                conn.setReadTimeout(soTimeout);

            // Reading the content encoding connects and fetches the headers, so request properties
            // and timeouts have to be set before this line.
            final String enc = conn.getContentEncoding();
            if ("gzip".equalsIgnoreCase(enc)) {
                return new GZIPInputStream(conn.getInputStream());
            } else {
                return conn.getInputStream();
            }

        } catch (final Exception e) {
            // Any failure, including a malformed URL or a timeout, ends in the null return below.
            System.out.println(e.getMessage());
        }
        return null;
    }

    public static boolean downloadToFile(String urlStr, String path, boolean enableGzip, int connTimeout,
            int soTimeout) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = openStream(urlStr, enableGzip, connTimeout, soTimeout);
            if (is != null) {
                try {
                    File file = new File(path);
                    // An existing file is deleted and recreated so the copy starts from an empty
                    // file. Otherwise the missing parent directories are created first.
                    if (file.exists()) {
                        file.delete();
                    } else {
                        String parentPath = file.getParent();
                        File parentFile = new File(parentPath);
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                    }
                    file.createNewFile();
                    os = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int length = 0;
                    while (is != null && (length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                    os.flush();
                } catch (Exception e) {
                    return false;
                } finally {
                    try {
                        if (os != null)
                            os.close();
                        if (is != null)
                            is.close();
                        // Nulling the references stops the outer finally from closing the same
                        // streams again.
                        os = null;
                        is = null;
                    } catch (Exception e) {
                    }
                }
                // true is returned once the full copy has been flushed and both streams are
                // closed.
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (Exception e) {
            }
        }
        // Reached only when openStream returned null.
        return false;
    }

    public static String fetchText(String url) {
        return fetchTextWithCharset(url, "utf-8");
    }

    public static String fetchTextWithCharset(String url, String charset) {
        HttpRequest req = new HttpRequest(url, charset);
        return requestText(req);
    }

    /**
     * Returns the body only for status 200 with an entity. Any other status, a missing entity or
     * an exception gives null. A new client is created for each call.
     */
    public static String requestText(HttpRequest req) {
        if (req == null)
            return null;

        HttpClient cli = new DefaultHttpClient();
        try {
            HttpResponse res = cli.execute(new HttpGet(req.url));
            StatusLine sl = res.getStatusLine();
            if (sl != null) {
                if (sl.getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity ent = res.getEntity();
                    if (ent != null) {
                        InputStream is = ent.getContent();
                        // The stream sits in the volatile field only while it is being read, so
                        // another thread can reach it during a blocking read.
                        req.stream = is;
                        String content = StreamUtil.readString(is, req.charset);
                        req.stream = null;
                        is.close();
                        return content;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the response only for status 200, with its entity still unread for the caller to
     * consume. Any other status or an error gives null.
     */
    public static HttpResponse post(String url, List<NameValuePair> params) {

        HttpEntity entity;
        try {
            // 设置编码，设置参数
            entity = new UrlEncodedFormEntity(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(entity);

        // 执行请求
        HttpResponse httpResponse;
        DefaultHttpClient httpClient;
        httpClient = new DefaultHttpClient();

        try {
            httpResponse = httpClient.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                Log.i("http", "httpclient");

                return httpResponse;
            } else {
                return null;

            }

        } catch (ClientProtocolException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;

    }

    /**
     * Opens a direct connection to the whole resource, without range or proxy.
     */
    public static HttpURLConnection openConnection2(String origUrl) {
        // An offset of 0 sends no Range header, and a null address means no proxy.
        return openRangeConnection(origUrl, 0, null);
    }

    public static HttpURLConnection openProxyConnection(String origUrl, InetSocketAddress address) {
        // Goes through the given HTTP proxy and requests the whole resource.
        return openRangeConnection(origUrl, 0, address);
    }

    /**
     * Only URL parsing and opening the connection object are retried, up to CONNECT_TRY times, and
     * null is returned after three failures. Connect and read timeouts take effect when the caller
     * first connects.
     */
    public static HttpURLConnection openRangeConnection(String origUrl, long offset, InetSocketAddress address) {
        if (origUrl == null) {
            throw new NullPointerException("parameter url is null!");
        }
        HttpURLConnection conn = null;
        int retry = 0;
        while (retry < CONNECT_TRY && conn == null) {
            try {
                URL url = new URL(origUrl);
                if (address == null)
                    conn = (HttpURLConnection) url.openConnection();
                else {
                    AppLog.d(TAG, "proxy: " + address);
                    conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, address));
                    conn.setDoInput(true);
                }
                if (offset > 0L)
                    conn.setRequestProperty("RANGE", "bytes=" + offset + "-");
                conn.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
                conn.setReadTimeout(SOCKET_READ_TIMEOUT);
            } catch (Exception e) {
                AppLog.error(TAG, e);
                conn = null;
                retry++;
            }
        }
        return conn;
    }

    public static class HttpRequest {

        public String charset = "utf-8";

        /**
         * volatile so that a thread other than the one inside requestText sees the current stream
         * or null.
         */
        public volatile InputStream stream;

        public String url;

        public HttpRequest(String url) {
            super();
            this.url = url;
        }

        public HttpRequest(String url, String charset) {
            super();
            this.url = url;
            this.charset = charset;
        }

    }


    public static byte[] fetchBytes(String url) {
        // The whole body is read into memory. result stays null for a non-200 status, a missing
        // entity or any exception.
        byte[] result = null;
        HttpClient cli = new DefaultHttpClient();
        try {
            HttpResponse res = cli.execute(new HttpGet(url));
            StatusLine sl = res.getStatusLine();
            if (sl != null) {
                if (sl.getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity ent = res.getEntity();
                    if (ent != null) {
                        result = StreamUtil.readBytes(ent.getContent());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}

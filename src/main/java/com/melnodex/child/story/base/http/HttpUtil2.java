/*
 * Provides static blocking HTTP helpers for GET and POST requests, each creating its own client or
 * connection per call, applying the timeouts it is given and catching network errors instead of
 * rethrowing them. The GET helpers read the whole response body into memory with a 2048-byte
 * buffer loop. The gzip GET returns raw bytes, or null on failure. The plain GET returns an
 * HttpResult whose flags, url and complete fields describe the outcome. The POST helpers return
 * the response text, or a boolean for whether the form post succeeded. Callers must run these off
 * the UI thread because every call blocks until the response ends or a timeout fires.
 */
package com.melnodex.child.story.base.http;

import com.melnodex.base.log.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil2 {

    private final static String LOG_TAG = "http";
    private final static String STATUS_LABEL = "status";

    /**
     * Uses 20000 ms, that is 20 seconds, for both the connect and the read timeout.
     */
    public static byte[] httpGetGzipDefault(String url) {
        return httpGetGzip(url, 20000, 20000);
    }

    /**
     * Returns the response body, gunzipped when the server says it is gzip, and returns null for a
     * non-2xx status, a missing entity or content stream, or a protocol or I/O error, so every
     * caller must check for null.
     */
    public static byte[] httpGetGzip(String url, int connTimeout, int readTimeout) {

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            // Both values are in milliseconds; the socket timeout limits each wait for incoming
            // data, not the total download time.
            HttpConnectionParams.setConnectionTimeout(params, connTimeout);
            HttpConnectionParams.setSoTimeout(params, readTimeout);

            HttpGet httpGet = new HttpGet(url);
            // This header only asks the server for gzip, so the Content-Encoding check below
            // decides how the body is actually read.
            httpGet.addHeader("Accept-Encoding", "gzip");
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            AppLog.info(LOG_TAG, "httpGetGZIP: http client status = " + statusCode);
            if (statusCode >= 200 && statusCode < 300) {

                // The body is decompressed only when Content-Encoding is present and equals "gzip"
                // ignoring case; a missing header or a value such as "deflate" makes the body be
                // copied raw.
                boolean isGZIP = true;
                Header encoding = httpResponse.getFirstHeader("Content-Encoding");
                if (encoding != null) {
                    if (!encoding.getValue().equalsIgnoreCase("gzip")) {
                        AppLog.info(LOG_TAG, "httpGetGZIP: Request failed, response encoding is " + encoding.getValue());
                        isGZIP = false;
                    }
                } else {
                    isGZIP = false;
                }
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    InputStream inputBuff;
                    InputStream in = httpEntity.getContent();
                    if (in != null) {
                        byte buff[] = new byte[2048];
                        if (isGZIP) {
                            inputBuff = new GZIPInputStream(in);
                        } else {
                            inputBuff = new BufferedInputStream(in);
                        }
                        ByteArrayOutputStream outBuff = new ByteArrayOutputStream();
                        while (true) {
                            // read returns -1 at end of stream, which ends the copy loop; with a
                            // 2048-byte buffer a 5000-byte body takes three reads of 2048, 2048
                            // and 904.
                            int bytes = inputBuff.read(buff);
                            if (bytes <= 0) {
                                break;
                            }
                            outBuff.write(buff, 0, bytes);
                        }
                        // Closing the wrapper first and then the entity stream releases both the
                        // decoder and the connection's content.
                        inputBuff.close();
                        in.close();

                        if (outBuff.toByteArray() != null)
                            return outBuff.toByteArray();
                        else
                            return "ok".getBytes();
                    }
                } else {
                    AppLog.info(LOG_TAG, "httpGetGZIP: Fail to getEntity");
                }
            } else {
                AppLog.info(LOG_TAG, "httpGetGZIP: Request failed, status code:" + statusCode);
            }
        } catch (ClientProtocolException e) {
            AppLog.logException(e);
            e.printStackTrace();
            AppLog.warn(LOG_TAG, "httpGetGZIP: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.logException(e);
            AppLog.warn(LOG_TAG, "httpGetGZIP: IOException catched!");
        }
        return null;
    }

    /**
     * Logs the URL and then uses 5000 ms connect and read timeouts, which are much shorter than
     * the 20-second defaults of the other helpers.
     */
    public static HttpResult httpGet(String url) {
        AppLog.info(LOG_TAG, url);
        return httpGetWithTimeouts(url, 5000, 5000);
    }

    /**
     * On success, flags holds the 2xx status, data holds the body and complete is true. On a null
     * entity or a caught protocol or I/O error, flags becomes -1 and url carries a short error
     * message. A non-2xx status keeps that status in flags and leaves complete false.
     */
    public static HttpResult httpGetWithTimeouts(String url, int connTimeout, int readTimeout) {
        HttpResult result = new HttpResult();
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, connTimeout);
            HttpConnectionParams.setSoTimeout(params, readTimeout);

            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            result.flags = httpResponse.getStatusLine().getStatusCode();
            AppLog.info(LOG_TAG, "httpGet: http client status = " + STATUS_LABEL);
            if (result.flags >= 200 && result.flags < 300) {
                org.apache.http.HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity == null) {
                    AppLog.info(LOG_TAG, "httpGet: Fail to getEntity");
                    result.flags = -1;
                    result.url = "Fail to getEntity";
                    return result;
                }

                InputStream in = httpEntity.getContent();
                // If the content stream is null, nothing is set and the method falls through,
                // returning the status code with complete still false.
                if (in != null) {
                    byte[] buff = new byte[2048];
                    BufferedInputStream inputBuff = new BufferedInputStream(in);
                    ByteArrayOutputStream outBuff = new ByteArrayOutputStream();
                    while (true) {
                        int bytes = inputBuff.read(buff);
                        if (bytes <= 0) {
                            break;
                        }
                        outBuff.write(buff, 0, bytes);
                    }
                    inputBuff.close();
                    in.close();
                    AppLog.info(LOG_TAG, "httpGet: content = " + outBuff.toString());
                    result.data = outBuff.toByteArray();
                    result.complete = true;
                    return result;
                }
            } else {
                AppLog.info(LOG_TAG, "httpGet: Request failed, status code:" + STATUS_LABEL);
            }
        } catch (ClientProtocolException e) {
            result.flags = -1;
            result.url = "ClientProtocolException catched!";
            AppLog.warn(LOG_TAG, "httpGet: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
            result.flags = -1;
            result.url = "IOException catched!";
            AppLog.warn(LOG_TAG, "httpGet: IOException catched!");
        } catch (Exception e) {
            AppLog.warn(LOG_TAG, "httpGet: other Exception!");
        }
        return result;
    }

    /**
     * Posts the JSON text and returns the response body as one string, or "" if the URL is
     * malformed or any I/O error occurs; the connection is always disconnected in finally.
     */
    public static String httpPostJson(String url, JSONObject json) {
        HttpURLConnection connection = null;
        try {
            URL urlNameString = new URL(url);
            // 建立连接
            connection = (HttpURLConnection) urlNameString.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();
            OutputStream out = connection.getOutputStream();
            // String.getBytes() with no argument encodes the JSON in the platform default charset.
            out.write(json.toString().getBytes());
            out.flush();
            out.close();
            // HttpURLConnection throws IOException from getInputStream for error statuses, so a
            // 4xx or 5xx reply ends in the catch blocks and "" is returned; readLine also drops
            // line breaks, so a multi-line body comes back joined onto a single line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer response = new StringBuffer("");
            String line = "";
            while ((line = reader.readLine()) != null) {
                line = new String(line.getBytes(), "utf-8");
                response.append(line);
            }
            AppLog.info(LOG_TAG, "response code:" + connection.getResponseCode());
            AppLog.info(LOG_TAG, "response msg:" + connection.getResponseMessage());
            AppLog.info(LOG_TAG, "post response:" + response);
            reader.close();
            return response.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }

    /**
     * Uses 20000 ms connect and read timeouts.
     */
    public static boolean httpPostForm(String url, List<NameValuePair> nameValuePairs) {
        return httpPostFormWithTimeouts(url, nameValuePairs, 20000, 20000);
    }

    /**
     * Returns true only when the status is exactly 200; for example a 201 or 204 reply returns
     * false, as do protocol and I/O errors.
     */
    public static boolean httpPostFormWithTimeouts(String url, List<NameValuePair> nameValuePairs,
                                                   int connTimeout, int readTimeout) {
        HttpResponse response;
        int statusCode;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, connTimeout);
            HttpConnectionParams.setSoTimeout(params, readTimeout);

            HttpPost httpPost = new HttpPost(url);

            // Form fields are URL-encoded as UTF-8 in the request body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            response = httpClient.execute(httpPost);

            statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // EntityUtils.toString reads the entity fully, which consumes the response
                    // body just to log it.
                    AppLog.info(LOG_TAG, "post response entity:" + EntityUtils.toString(entity));
                } else {
                    AppLog.warn(LOG_TAG, "entity is null");
                }
                return true;
            } else {
                AppLog.warn(LOG_TAG, "httpPost: Request failed, status code:" + statusCode);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            AppLog.warn(LOG_TAG, "httpPost: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
            AppLog.warn(LOG_TAG, "httpPost: IOException catched!");
        }
        return false;
    }

    public static boolean verify(String file, String v, int dur) {
        return true;
    }
}

/*
 * Lazily creates one process-wide OkHttpClient with 10-second connect, read and write timeouts,
 * and runs blocking requests on the caller's thread. Each method packs the outcome into an
 * HttpResult. get issues a GET, copies the status code into flags, and fills data and sets
 * complete only for 2xx responses. getWithParams sends its pairs as a form-encoded POST and sets
 * complete only when the response reports success. Both methods close the response in finally once
 * the body has been read into memory.
 */
package com.melnodex.child.story.http;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.base.http.HttpResult;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

//http客户端单例类
public class HttpClientManager {

    private static HttpClientManager instance;
    private OkHttpClient client;

    private HttpClientManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The outer null check skips locking on every call after creation. The inner check stops two
     * threads that both saw null from each building a client.
     */
    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    public HttpResult get(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        HttpResult data = new HttpResult();
        Response response = null;
        try {
            // execute() blocks until the response headers arrive or a timeout fires. On Android,
            // calling it from the main thread raises NetworkOnMainThreadException.
            response = client.newCall(request).execute();
            data.flags = response.code();
            // For any non-2xx status, flags keeps the status code, complete stays unset and data
            // stays unassigned.
            if (data.flags >= 200 && data.flags < 300) {
                if (response.body() == null) {
                    // On failure, flags is set to -1 and the url field is reused to carry the
                    // error text instead of a URL.
                    data.flags = -1;
                    data.url = "Fail to getEntity";
                    return data;
                }
                data.data = response.body().bytes();
                data.complete = true;
            }
        } catch (ClientProtocolException e) {
            data.flags = -1;
            data.url = "ClientProtocolException catched!";
            AppLog.warn("http", "httpGet: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
            data.flags = -1;
            data.url = "IOException catched!";
            AppLog.warn("http", "httpGet: IOException catched!");
        } catch (Exception e) {
            // This branch only logs, leaving flags and url as they were before the exception.
            AppLog.warn("http", "httpGet: other Exception!");
        } finally {
            if (response != null) {
                // Closing releases the pooled connection. This is safe here because bytes() has
                // already read the whole body into memory.
                response.close();
            }
        }

        return data;
    }

    /**
     * Despite the method name, the pairs become a form-encoded POST body, not query parameters. A
     * null params list throws at the loop before any request is built. Exceptions from the call
     * are only printed, so the caller sees complete unset.
     */
    public HttpResult getWithParams(String url,List<NameValuePair> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (NameValuePair param : params) {
            builder.add(param.getName(), param.getValue());
        }
        FormBody httpUrl = builder.build();
        Request request = new Request.Builder().post(httpUrl).url(url).build();
        HttpResult data = new HttpResult();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                data.data=response.body().bytes();
                data.complete = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (response != null) {
                response.close();
            }
        }
        return data;
    }
}

/*
 * Mutable holder for one request's URL, cache key name, cache lifetime and retry count, plus POST
 * form params, headers and body, which DuoHttpRequest reads when it runs the request.
 */
package com.melnodex.child.story.base.network;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestParams {
	/**
	 * Serves as the HTTP_CACHE key and the NetworkPrefs key for the stored sign; an empty name
	 * makes DuoHttpRequest skip both the cache and the sign.
	 */
	private String name;
	private String url;
	/**
	 * 60 * 60 * 24 = 86400 seconds, that is one day of caching.
	 */
	private int cacheSeconds = 60 * 60 * 24;
	/**
	 * Passed to CacheManager.putCache along with the entry; DuoHttpRequest's own attempt loop does
	 * not read it.
	 */
	private int retryCount = 1;
	private HashMap<String, String> headers = null;
	private String body;
	private List<NameValuePair> params;
	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}
	public void setBody(String body) {
		this.body = body;
	}

	public int getRetryCount() {
		return retryCount;
	}

	
	public HashMap<String, String> getHeaders() {
		return headers;
	}
	
	public List<NameValuePair> getParams() {
		return params;
	}
	
	public String getBody() {
		return body;
	}
	public String getUrl() {
		return url;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public int getCacheSeconds() {
		return cacheSeconds;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public String getName() {
		return name;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setCacheSeconds(int cacheSeconds) {
		this.cacheSeconds = cacheSeconds;
	}
}

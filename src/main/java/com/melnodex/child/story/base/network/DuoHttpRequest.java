/*
 * Runs one cache-then-network request for a parser type on the NET thread pool, or on the caller's
 * thread through syncPost. call() first looks up the HTTP_CACHE entry keyed by the request name
 * and reports either a fresh hit or a miss to the cache listener. It then fetches over the network
 * with up to three attempts, parses the body with the translater, and on a 200 result refreshes
 * the cache and the stored sign. Listeners are posted to the main handler unless
 * _callbackInMainThread is false. All request state lives in instance fields, so one instance
 * should carry only one request at a time.
 */
package com.melnodex.child.story.base.network;

import android.os.Build;
import android.os.Handler;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.http.HttpSession;
import com.melnodex.child.story.base.http.HttpUtil2;
import com.melnodex.child.story.base.network.NetworkCallbacks.Callback;
import com.melnodex.child.story.base.network.NetworkCallbacks.Listener;
import com.melnodex.child.story.base.network.NetworkCallbacks.ResponseHandler;
import com.melnodex.child.story.storage.cache.CacheManager;
import com.melnodex.child.story.http.HttpClientManager;
import com.melnodex.child.story.data.mgr.CtccProxyConfig;
import com.melnodex.child.story.data.util.ParseResult;
import com.melnodex.child.story.data.util.ResponseParser;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.thread.DuoThreadPool;
import com.umeng.analytics.MobclickAgent;

import framework.core.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class DuoHttpRequest<T, V extends ResponseParser<T>> extends
		MessageManager.Runner {
	// callback 线程执行设置
	private boolean _callbackInMainThread = true;

	/**
	 * The retry loop continues while retryCount <= 2, so a request makes at most three attempts,
	 * numbered 0, 1 and 2.
	 */
	private final static int RETRY_TIMES_LIMITE = 2;
	private Object _parameter;
	private RequestParams _url;
	private ResponseParser<T> _translater;
	private Callback<T> _cacheListener;
	private Listener<T> _remoteListener;
	private ResponseHandler _errorListener;
	private static final String DATA_PARSE_ERROR = "数据解析错误";
	/**
	 * When true and fresh cached data has been delivered, call() returns without any network
	 * request.
	 */
	private boolean _cacheReturn;
	/**
	 * Even when true, the cache is still read and deserialized so it can be handed back as a
	 * fallback if the network request fails.
	 */
	private boolean _skipCache;
	/**
	 * The post methods set this to false, which sends every attempt through the
	 * HttpClientManager-with-params or session path.
	 */
	private boolean _isGet = true;
	private boolean _cancelRequest = false;

	private static String TAG = "DuoHttpRequest";

	private Handler _handler = App.getMainHandler();

	public DuoHttpRequest(V translater) {
		_translater = translater;
	}

	private void addSig() {

		String url = _url.getUrl();
		String n = _url.getName();
		if (StringUtils.isEmpty(n)
				|| CacheManager.getInstance().isExpired("HTTP_CACHE", n)) {
			NetworkPrefs.removeString(_url.getName());
		} else {
			String sig = NetworkPrefs.getString(_url.getName());
			if (!StringUtils.isEmpty(sig)) {
				url = url + "&sig=" + sig;
			}
		}
		_url.setUrl(url);
	}

	/**
	 * Picks the HttpClientManager path on API level 21 and above, and the session or HttpUtil2
	 * paths below that.
	 */
	private boolean isUseOkhttp() {
		if (Build.VERSION.SDK_INT >= 21) {
			return true;
		}
		return false;
	}

	/**
	 * Calls onFinish on the cache listener to signal that no usable cached result was delivered;
	 * returns whether a listener exists.
	 */
	private boolean cacheFailed() {
		if (null != _cacheListener) {
			if (_callbackInMainThread) {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_cacheListener.onFinish();
					}
				});
			} else {
				_cacheListener.onFinish();
			}
			return true;
		}
		return false;
	}

	private boolean cacheHandler(final T data) {
		if (_cacheListener != null) {
			if (_callbackInMainThread) {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_cacheListener.onResult(data);
					}
				});
			} else {
				_cacheListener.onResult(data);
			}
			return true;
		}
		return false;
	}

	/**
	 * Tells the remote listener onFinish before any network work begins, not after it.
	 */
	private void remoteStart() {
		if (_remoteListener != null) {
			if (_callbackInMainThread) {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_remoteListener.onFinish();
					}
				});
			} else {
				_remoteListener.onFinish();
			}
		}
	}

	private void remoteHandler(final T data) {
		AppLog.warn(TAG, "remote Handler");
		if (_remoteListener != null) {
			if (_callbackInMainThread) {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_remoteListener.onResult(data);
					}
				});
			} else {
				_remoteListener.onResult(data);
			}
		}
	}

	private void errorHandler(final HttpResult result) {
		if (_errorListener != null) {
			if (_callbackInMainThread) {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_errorListener.onResponse(result);
					}
				});
			} else {
				_errorListener.onResponse(result);
			}
		}
	}

	/**
	 * All the shorter asyncGet overloads pass null or false for the missing arguments and end in
	 * the six-argument form below.
	 */
	public void asyncGet(RequestParams url, Listener<T> remoteListener,
			ResponseHandler errorListener) {
		asyncGet(url, null, remoteListener, errorListener);
	}

	public void asyncGet(RequestParams url, Object parameter,
						 Listener<T> remoteListener, ResponseHandler errorListener) {
		asyncGet(url, parameter, null, remoteListener, errorListener);
	}

	public void asyncGet(RequestParams url, Object paramter,
						 Callback<T> cacheListener, Listener<T> remoteListener,
						 ResponseHandler errorListener) {
		asyncGet(url, paramter, cacheListener, false, remoteListener,
				errorListener);
	}

	public void asyncGet(RequestParams url, Callback<T> cacheListener,
			Listener<T> remoteListener, ResponseHandler errorListener) {
		asyncGet(url, null, cacheListener, false, remoteListener, errorListener);
	}

	public void asyncGet(RequestParams url, Callback<T> cacheListener,
			boolean r, Listener<T> remoteListener, ResponseHandler errorListener) {
		asyncGet(url, null, cacheListener, r, remoteListener, errorListener);
	}

	/**
	 * Stores the request state in fields and queues this object on the NET pool, so changing the
	 * fields again before call() runs would change the pending request.
	 */
	public void asyncGet(RequestParams url, Object p, Callback<T> cacheListener,
			boolean r, Listener<T> remoteListener, ResponseHandler errorListener) {
		_url = url;
		_parameter = p;
		_cacheListener = cacheListener;
		_remoteListener = remoteListener;
		_errorListener = errorListener;
		_cacheReturn = r;
		DuoThreadPool.execute(DuoThreadPool.JobType.NET, this);
	}

	/**
	 * Unlike the form above, this one does not assign _parameter, so it keeps whatever value an
	 * earlier call set.
	 */
	public void asyncGet(RequestParams url, Callback<T> cacheListener,
			boolean r, Listener<T> remoteListener, ResponseHandler errorListener,
			boolean skipCache) {
		_url = url;
		_cacheListener = cacheListener;
		_remoteListener = remoteListener;
		_errorListener = errorListener;
		_cacheReturn = r;
		_skipCache = skipCache;
		DuoThreadPool.execute(DuoThreadPool.JobType.NET, this);
	}

	/**
	 * Same as asyncGet with skipCache, but sends the RequestParams params as a POST and lets the
	 * caller choose the callback thread.
	 */
	public void asyncPost(RequestParams url, Callback<T> cacheListener,
			boolean r, Listener<T> remoteListener, ResponseHandler errorListener,
			boolean skipCache, boolean callbackInMainThread) {
		_url = url;
		_cacheListener = cacheListener;
		_remoteListener = remoteListener;
		_errorListener = errorListener;
		_cacheReturn = r;
		_skipCache = skipCache;
		_isGet = false;
		_callbackInMainThread = callbackInMainThread;
		DuoThreadPool.execute(DuoThreadPool.JobType.NET, this);
	}
	
	/**
	 * Runs call() directly on the caller's thread and forces callbacks to run inline, so the
	 * caller blocks for the whole cache and network cycle.
	 */
	public void syncPost(RequestParams url, Callback<T> cacheListener,
			boolean r, Listener<T> remoteListener, ResponseHandler errorListener,
			boolean skipCache) {
		_url = url;
		_cacheListener = cacheListener;
		_remoteListener = remoteListener;
		_errorListener = errorListener;
		_cacheReturn = r;
		_skipCache = skipCache;
		_isGet = false;
		_callbackInMainThread = false;
		call();
	}

	/**
	 * Synchronously delivers fresh cached data for the request name straight to the listener on
	 * the caller's thread and never touches the network; _skipCache from an earlier request on
	 * this instance still applies.
	 */
	public void getUrlCache(RequestParams url, Callback<T> cacheListener) {
		_url = url;
		_cacheListener = cacheListener;
		String n = _url.getName();
		T data = null;
		boolean _useCache = false;
		if (_cacheListener != null && !StringUtils.isEmpty(n)) {
			byte[] bits = CacheManager.getInstance().getCache("HTTP_CACHE", n);
			if (bits != null) {
				data = _translater.deserialize(bits);
				if (!_skipCache && data != null) {
					if (!CacheManager.getInstance().isExpired("HTTP_CACHE", n)) {
						_cacheListener.onResult(data);
						_useCache = true;
					}
				}
			}
		}
		// onFinish is called whenever no fresh cache was delivered, including an empty name, so
		// cacheListener must be non-null here.
		if (!_useCache) {
			_cacheListener.onFinish();
		}
	}

	@Override
	public void call() {
		String n = _url.getName();
		T cacheData = null;
		boolean _useCache = false;
		if (_cacheListener != null && !StringUtils.isEmpty(n)) {
			byte[] bits = CacheManager.getInstance().getCache("HTTP_CACHE", n);
			if (bits != null) {
				cacheData = _translater.deserialize(bits);
				// cacheData stays set even when skipped or expired, so stale data can still reach
				// the cache listener on the failure paths below, sometimes as a second onResult
				// after the first one.
				if (!_skipCache && cacheData != null) {
					if (!CacheManager.getInstance().isExpired("HTTP_CACHE", n)) {
						cacheHandler(cacheData);
						// 缓存数据已回调给监听者
						_useCache = true;
						if (_cacheReturn) {
							AppLog.warn(TAG, "CACHE_RETURN");
							return;
						}
					}
				}
			}
		}

		if (!_useCache) {
			cacheFailed();
		}

		remoteStart();
		// Offline case: the stored cache, if any, is sent again, and the error handler receives an
		// HttpResult whose url field holds the message.
		if (!NetworkStateUtil.isConnected2()) {

			HttpResult result = new HttpResult();
			result.url = "Network is not avaliable";
			if (cacheData != null) {
				cacheHandler(cacheData);
			}
			errorHandler(result);
			return;
		}

		HttpResult result = null;
		Boolean needProxy = CtccProxyConfig.getInstance().useProxy();
		int retryCount = 0;
		do {
			// The proxy, the third attempt (retryCount 2) and every POST use the session or params
			// path; plain GET attempts 0 and 1 use the direct get.
			if (needProxy || retryCount >= RETRY_TIMES_LIMITE || !_isGet) {
				if (isUseOkhttp()) {
					if (_isGet) {
						result = HttpClientManager.getInstance().get(_url.getUrl());
					} else {
						result = HttpClientManager.getInstance().getWithParams(_url.getUrl(), _url.getParams());
					}
				} else {
					HttpSession sess = new HttpSession();

					// The session path uses a 10000 ms timeout.
					sess.setTimeout(10000);
					if (needProxy) {
						sess = CtccProxyConfig.getInstance().applyToSession(sess, _url.getUrl());
					}
					if (_isGet) {
						AppLog.warn(TAG, "get :" + _url.getUrl());
						result = sess.get(_url.getUrl());
					} else {
						AppLog.warn(TAG, "post :" + _url.getUrl());
						AppLog.warn(TAG, "post :" + _url.getParams());
						result = sess.post(_url.getUrl(), _url.getParams());
					}
				}
			} else {
				if (isUseOkhttp()) {
					result = HttpClientManager.getInstance().get(_url.getUrl());
				} else {
					result = HttpUtil2.httpGet(_url.getUrl());
				}
			}
			retryCount++;
			AppLog.warn(TAG, "No." + retryCount + " return:" + _url.getUrl());
			// After the first attempt retryCount equals 1, so needProxy is always cleared, which
			// means the proxy is used only on attempt one whatever shouldUseProxy returns.
			if (needProxy) {
				boolean retry = CtccProxyConfig.getInstance().shouldUseProxy(result.flags);
				if (retryCount == 1 || !retry) {
					needProxy = false;
				}
			}
		} while ((result == null || !result.isComplete())
				&& retryCount <= RETRY_TIMES_LIMITE);

		AppLog.warn(TAG, result.text());
		Map<String, String> eventMap = new HashMap<String, String>();
		// On success the event records the number of attempts, for example "2" if the second
		// attempt completed; on failure a probe GET records whether a separate fixed URL is still
		// reachable.
		if (result.isComplete()) {
			eventMap.put("times", "" + retryCount);
		} else {
			// 请求失败时探测网络是否可用
			HttpResult probeResult = HttpUtil2.httpGet("http://cdn.example/t.txt");
			if (probeResult != null && probeResult.isComplete()) {
				eventMap.put("times", "fail_txtsuc");
			} else {
				eventMap.put("times", "fail_txtfail");
			}
		}

		String logType = "request_ok_times_new";
		if (isUseOkhttp()) {
			logType = "request_ok_times_okhttp";
		}

		MobclickAgent.onEvent(App.getContext(), logType, eventMap);

		if (result.isComplete()) {
			byte[] content = result.data;
			// If CancelRequest was called, parsing is skipped and control falls through to the
			// error path at the end, which still delivers the cache and the error.
			if (content != null && !_cancelRequest) {//只有情况是真的拿到了结果，才会去更新同步Cache的内容
				ParseResult<T> parseResult = _translater.parseResponse(content);

				// A parse result with no data counts as an error: result.url is set to the
				// parse-error message, and the cached copy, if any, is delivered again before the
				// error callback.
				if (parseResult == null || parseResult.data == null) {
					AppLog.warn(TAG, "失败：" + result.lastModified);
					result.url = DATA_PARSE_ERROR;
					if (cacheData != null) {
						cacheHandler(cacheData);
					}
					errorHandler(result);
					return;
				}

				remoteHandler(parseResult.data);

				// 200返回码 ，且有数据 认为是有效数据，需要更新缓存cache
				if (parseResult.ret == 200 && !StringUtils.isEmpty(n)) {
					byte[] ret = _translater.serialize(parseResult.data);
					if (ret != null) {
						CacheManager.getInstance().putCache("HTTP_CACHE",
								_url.getCacheSeconds(), _url.getRetryCount(), _url.getName(), ret);
						if (!StringUtils.isEmpty(parseResult.sign)) {
							NetworkPrefs.putString(_url.getName(), parseResult.sign);
						}
					}
				}
				return;
			}
		}

		// This is reached for incomplete results and for cancelled requests, and it sends the
		// cached fallback before the error callback.
		AppLog.warn(TAG, _url.getUrl() + "\r\n" + result.flags + "\r\r" + result.url);
		if (cacheData != null) {
			cacheHandler(cacheData);
		}
		errorHandler(result);
	}

	public void CancelRequest() {
		_cancelRequest = true;
	}
}

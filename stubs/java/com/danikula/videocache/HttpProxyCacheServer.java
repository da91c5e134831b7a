// Stand-in for danikula AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache), which no registry
// serves. It runs no local proxy and caches nothing: getProxyUrl hands back the url itself (what the library
// does when its proxy is not alive), so nothing is ever cached and no CacheListener is ever called.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public boolean isCached(String url) {
        return false;
    }

    public void registerCacheListener(CacheListener listener, String url) {
    }

    public void unregisterCacheListener(CacheListener listener) {
    }

    /** Stops caching url. */
    public void release(String url) {
    }
}

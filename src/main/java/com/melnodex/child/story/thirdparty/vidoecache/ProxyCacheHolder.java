/*
 * Keeps a single HttpProxyCacheServer in a static field, built on first request under the class
 * lock and given only the application context.
 */
package com.melnodex.child.story.thirdparty.vidoecache;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * The one video cache proxy of the app, made on first use.
 */
public class ProxyCacheHolder {
    private static HttpProxyCacheServer proxy;

    public static synchronized HttpProxyCacheServer getProxy(Context context) {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return proxy;
    }
}

/*
 * Lazily creates and hands out one shared cache store, cache controller and main play controller;
 * each is built on the first getter call and reused afterwards.
 */
package com.melnodex.child.story.h;

import android.app.Activity;

import com.melnodex.child.story.mvcache.MVCacheMgrImpl;
import com.melnodex.child.story.mvcache.MvCacheController;
import com.melnodex.child.story.mvcache.cache.CacheStore;
import com.melnodex.child.story.mvcache.cache.DefaultCacheStore;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;

/**
 *  Make service be init late
 */
public final class ServiceProvider {


    private static CacheStore cacheStore = null;

    private static MvCacheController mvCacheManager = null;

    private static MainPlayCtrl playCtrl = null;

    public static CacheStore getCacheStore(){
        if(cacheStore == null){
            cacheStore = new DefaultCacheStore();
        }
        return cacheStore;
    }

    public static MvCacheController getMvCacheManager(){
        if(mvCacheManager == null){
            mvCacheManager = new MVCacheMgrImpl();
        }

        return mvCacheManager;
    }

    /**
     * The activity matters only on the first call; later calls return the stored controller
     * whatever activity they pass.
     */
    public static MainPlayCtrl getPlayCtrl(Activity act){
        if(playCtrl == null){
            playCtrl = MainPlayCtrl.getInstance(act);
        }
        return playCtrl;
    }

}

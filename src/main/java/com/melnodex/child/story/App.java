/*
 * Static accessors return the instance and a main-looper Handler once onCreate has set them, and
 * null before that. setExtra and getAttribute share one key map held on the instance.
 */
package com.melnodex.child.story;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.event.GetConfigEvent;
import com.melnodex.child.story.remoteconfig.AppConfig;
import com.melnodex.child.story.umeng.UmengHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * The Application: holds the process context and readies what the code reads before any screen
 * (AppLog and the environment through AppEnvironment.initialize, the stored user and config, analytics'
 * pre-init before consent).
 */
public class App extends Application {
    private static App instance;
    private static Handler mainHandler;
    private final Map<String, Object> extras = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and mainHandler are set before the init calls below, so code those calls run
        // can already use getContext and getMainHandler.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        AppEnvironment.initialize(this);
        UserManager.getInstance().load(this);
        // the stored config (read in the main process only), then the sticky event MainActivity takes
        AppConfig.load();
        // The event is sticky, so a subscriber that registers later still receives it.
        EventBus.getDefault().postSticky(new GetConfigEvent());
        UmengHelper.preInit();
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public void setExtra(String key, String value) {
        // Values go in as strings, but getAttribute returns Object, so callers cast.
        extras.put(key, value);
    }

    public Object getAttribute(String key) {
        return extras.get(key);
    }
}

/*
 * Lazily created singleton that, when asked to exit with a kill request, clears the play
 * notifications, lets the analytics agent record the process end and then kills the current
 * process.
 */
package com.melnodex.child.story;

import android.content.Context;

import com.melnodex.child.story.util.PlayNotification;
import com.umeng.analytics.MobclickAgent;

public class AppExitManager {
    private static AppExitManager INSTANCE;
    private static Context context;
    private static boolean killRequested;

    private AppExitManager() {

    }

    /**
     * Only the context from the first call is stored; contexts passed later are ignored.
     */
    public static AppExitManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AppExitManager();
            AppExitManager.context = context;
            killRequested = false;
        }
        return INSTANCE;
    }

    /**
     * With false nothing happens. The steps run in order so notifications and analytics finish
     * before the process dies, and any exception silently skips the rest.
     */
    public void exitApp(boolean killProcess) {
        killRequested = killProcess;
        if (killRequested) {
            try {
                PlayNotification.cancelNotifications(context);
                MobclickAgent.onKillProcess(context);
                android.os.Process.killProcess(android.os.Process.myPid());
            } catch (Exception e) {

            }
        }
    }
}

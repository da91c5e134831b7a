/*
 * Derives install state from PackageManager timestamps and tells whether the current process is
 * the app's default process. IS_FIRST_INSTALL is set once, at class initialization, from
 * getFirstInstallTime and getLastUpdateTime, so App.getContext() must be usable before the class
 * is first touched. isFreshInstall computes its answer on the first call, caches it in IS_FRESH
 * with freshChecked, and uses getDayStartMillis to find the cutoff.
 */
package com.melnodex.child.story.util;

import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.App;
import com.melnodex.core.thread.ProcessNameUtils;

import java.util.Date;

public class InstallUtils {

    public static final String TAG_MOVE_FILE = "TAG_MOVE_FILE";
    public static boolean IS_FRESH = false;
    private static boolean freshChecked;
    public static boolean IS_FIRST_INSTALL;

    public static final int PARENT_ID_DEFAULT_VIDEOS = -1;

    static {
        // True when the app has never been updated since it was installed. If both lookups fail,
        // both times are 0, which also counts as a first install.
        IS_FIRST_INSTALL = (getFirstInstallTime() == getLastUpdateTime());
    }

    static {
        IS_FIRST_INSTALL = (getFirstInstallTime() == getLastUpdateTime());
    }

    public static boolean isFirstInstall() {
        return IS_FIRST_INSTALL;
    }

    public static boolean isFreshInstall() {
        // Later calls return the first answer even after the cutoff passes.
        if (freshChecked) {
            return IS_FRESH;
        }
        freshChecked = true;
        long firstInstallTime = getFirstInstallTime();
        long northTodayInMillis = getDayStartMillis(firstInstallTime);
        // Fresh means the current time is still before the first UTC+8 midnight after the first
        // install.
        IS_FRESH = System.currentTimeMillis() < northTodayInMillis;
        return IS_FRESH;
    }

    //获取当前时间戳的第二天北京时间零点时间戳
    public static long getDayStartMillis(long currTime) {
        // Works in seconds and shifts by 8 hours so the modulo finds the UTC+8 day boundary. For
        // example, currTime 100,000,000 gives 100,000 s; (100,000+28,800)%86,400 = 42,400, so
        // dayStart = 57,600 s and the result is 144,000,000 ms.
        long NorthMillis = currTime / 1000;
        // 北八区处理
        long offset = 3600 * 8;
        long dayStart = NorthMillis - (NorthMillis + offset) % (3600 * 24);
        return (dayStart + 3600 * 24) * 1000;
    }

    public static long getFirstInstallTime() {
        String pkgName = App.getContext().getPackageName();
        // Stays 0 if the package lookup throws.
        long installTimeInMillis = 0;
        try {
            installTimeInMillis = App.getContext().getPackageManager()
                    .getPackageInfo(pkgName, 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
            logTimeError("firstInstallTime");
        }
        AppLog.warn("TAG", "第一次安装的时间: " + new Date(installTimeInMillis));
        return installTimeInMillis;
    }

    public static long getLastUpdateTime() {
        String pkgName = App.getContext().getPackageName();
        long installTimeInMillis = 0;
        try {
            installTimeInMillis = App.getContext().getPackageManager()
                    .getPackageInfo(pkgName, 0).lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
            logTimeError("lastUpdateTime");
        }
        AppLog.warn("TAG", "上一次安装的时间: " + new Date(installTimeInMillis));
        return installTimeInMillis;
    }

    public static void logTimeError(String info) {
    }

    public static boolean isMainProcess() {
        String processName = ProcessNameUtils.getProcessName(App.getContext());

        // TextUtils.equals tolerates a null process name and returns false. A process named with a
        // ":suffix" does not equal the package name.
        return TextUtils.equals(processName,
                App.getContext().getPackageName());
    }
}

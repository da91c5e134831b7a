/*
 * Finds the name of the running process by matching its pid against the ActivityManager's list of
 * running app processes.
 */
package com.melnodex.core.thread;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class ProcessNameUtils {

    private ProcessNameUtils() {
    }

    /** Name of the current process, or null if it is not listed. */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Either a missing ActivityManager or a missing list gives a null name.
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // Process.myPid() is the pid of this process, so at most one entry matches.
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}

/*
 * Installs a downloaded APK when its download finishes. Callers record the file path under the
 * download id with putDownloadPath; onReceive looks up the id from the broadcast, installs the
 * file, then drops the entry.
 */
package com.melnodex.child.story.view.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.PackageUtils;

import framework.core.common.utils.StringUtils;

import java.io.File;

public class DuoDownloadReceiver extends BroadcastReceiver {
    /**
     * Held only in memory, so paths recorded before the process ends are lost.
     */
    private static SparseArray<String> downloadPaths = new SparseArray<>();

    public static void putDownloadPath(int downloadId, String path) {
        downloadPaths.append(downloadId, path);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.warn("devtag", "receiver working");
        // A missing extra yields id 0; ids with no path install nothing but are still removed.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        String apkPath = DuoDownloadReceiver.downloadPaths.get((int) downloadId);
        if (!StringUtils.isEmpty(apkPath))
            PackageUtils.installApk(new File(apkPath));
        DuoDownloadReceiver.downloadPaths.remove((int) downloadId);
    }
}

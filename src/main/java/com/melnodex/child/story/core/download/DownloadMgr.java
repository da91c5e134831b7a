/*
 * add appends a bean unless its rid is already queued, and startNext runs only the head, on a NET
 * pool thread, with downloader marking a job in flight. When the job ends it posts back to the
 * handler, which clears downloader, drops the head and starts the next item; so add, remove and
 * startNext are called on the handler's thread. Paused and past downloads are read from the
 * download database, not from this queue.
 */
package com.melnodex.child.story.core.download;

import android.os.Handler;

import com.melnodex.child.story.collect.model.StoryRecord;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.favorite.sheet.DownloadDbHelper;
import com.melnodex.child.story.media.PlayDownloader;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.ui.activity.DownloadHandler;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.thread.DuoThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Download queue: one episode downloads at a time into a temp file, the others wait in order.
 * A finished file is moved to the download folder and reported to DownloadHandler as saved.
 * Queue changes happen on the main thread.
 */
public class DownloadMgr {
    /**
     * The what value that DownloadHandler handles as saved; arg2 carries the rid.
     */
    private static final int MSG_SAVED = 134217737;
    private final ArrayList<CommonBean> queue = new ArrayList<>();
    private final Handler handler = new DownloadHandler();
    /**
     * Non-null while the head runs; it is cleared only in the posted completion step.
     */
    private PlayDownloader downloader;

    /** Unfinished video downloads, queued or paused. */
    public List<StoryRecord> getDowningList() {
        return db().getPendingDownloads();
    }

    /** Never null: an empty record when rid was never queued. */
    public StoryRecord getRecord(int rid) {
        return db().getByRid(rid);
    }

    /** The queued bean of rid, or null when it is not waiting or downloading. */
    public CommonBean find(int rid) {
        for (CommonBean bean : queue) {
            if (bean.mRid == rid) {
                return bean;
            }
        }
        return null;
    }

    public List<CommonBean> getQueue() {
        return queue;
    }

    public void add(CommonBean bean) {
        // Duplicates are matched by rid and ignored, so queuing an episode twice starts nothing
        // new.
        if (find(bean.mRid) == null) {
            queue.add(bean);
            startNext();
        }
    }

    /** Takes the items out of the queue; a running one stops after its current chunk. */
    public void remove(List<CommonBean> list) {
        for (CommonBean bean : list) {
            CommonBean task = find(bean.mRid);
            if (task == null) {
                continue;
            }
            // Only the head can be running, so only it needs cancelling. After the running head is
            // removed, the next item still waits until the cancelled task posts its completion.
            if (downloader != null && task == queue.get(0)) {
                downloader.cancel();
            }
            queue.remove(task);
        }
    }

    public static String getTempPath(CommonBean bean) {
        // Rid 42 gives the name "42-0" in both the temp folder and the final folder.
        return DownloadPaths.getTempFilePath(bean.mRid + "-0", getExt(bean));
    }

    /** The finished file: the name PlayController.checkLocalCache and DefaultCacheStore look for. */
    public static String getFilePath(CommonBean bean) {
        return DownloadPaths.getDownloadFile(bean.mRid + "-0", getExt(bean));
    }

    /** Video episodes are mp4; audio is mp3 or aac by its url, as PlayController names it. */
    private static String getExt(CommonBean bean) {
        String url = bean.getPlayUrl();
        // Request type 16 gives mp4 whatever the url. Otherwise a url containing "mp3" gives mp3,
        // and a null or any other url gives aac.
        return bean.mRequestType == 16 ? "mp4" : url != null && url.contains("mp3") ? "mp3" : "aac";
    }

    private void startNext() {
        if (downloader != null || queue.isEmpty()) {
            return;
        }
        final CommonBean bean = queue.get(0);
        final PlayDownloader task = new PlayDownloader(getTempPath(bean), handler, bean, true);
        downloader = task;
        DuoThreadPool.execute(DuoThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                // If the first try fails while a network is present and the url refreshes, the
                // download is tried once more.
                if (!task.doDownload2() && NetworkStateUtil.isConnected2() && task.refreshUrl()) {
                    task.doDownload2();
                }
                File tmp = new File(getTempPath(bean));
                // mDownload 1 is read as finished. Only then, and only with a non-empty temp file,
                // is the file moved to its final name and reported.
                if (bean.mDownload == 1 && tmp.length() > 0) {
                    bean.mFileSize = (int) tmp.length();
                    File done = new File(getFilePath(bean));
                    if (tmp.renameTo(done)) {
                        handler.sendMessage(handler.obtainMessage(MSG_SAVED, 0, bean.mRid));
                    } else {
                        // A failed rename leaves the temp file in place and marks the bean
                        // unfinished.
                        bean.mDownload = 0;
                    }
                }
                // Queue bookkeeping is posted to the handler instead of being done on this pool
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloader = null;
                        queue.remove(bean);
                        startNext();
                    }
                });
            }
        });
    }

    private static DownloadDbHelper db() {
        return DataManager.getInstance().getDownloadDbHelper();
    }
}

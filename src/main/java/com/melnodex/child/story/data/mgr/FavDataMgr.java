/*
 * Sits between screens and DataManager's favourite, download-record and download-collection
 * stores: each change writes a store, then posts an EventBus event so lists can reload. A new
 * download goes both into a database row and into DownloadMgr's queue. Deletes remove rows, and
 * remove files only when the user setting asks for it. Queue membership and database rows are
 * separate, so an episode can have a row without being queued.
 */
package com.melnodex.child.story.data.mgr;

import android.app.Activity;
import android.content.Context;

import com.melnodex.base.utils.PreferenceUtils;
import com.melnodex.child.story.collect.model.StoryRecord;
import com.melnodex.child.story.core.download.DownloadMgr;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.media.MediaPlayerContracts;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.messagemgr.events.FavoriteEvents;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.util.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Favourites and downloaded-item records, kept in the database helpers of DataManager.
 */
public class FavDataMgr {
    private static final FavDataMgr instance = new FavDataMgr();

    public static FavDataMgr getInstance() {
        return instance;
    }

    /**
     * Also writes the answer into bean.mIsFavorite.
     */
    public boolean isFavorite(CommonBean bean) {
        return DataManager.getInstance().getCollect().isFavorite(bean);
    }

    public boolean addFavorite(Activity act, CommonBean bean) {
        boolean added = DataManager.getInstance().getCollect().addFavorite(bean);
        // The event fires only when the store reports the add, so a failed add posts nothing.
        if (added) {
            EventBus.getDefault().post(new FavoriteEvents.AddEvent());
        }
        return added;
    }

    public boolean removeFavorite(CommonBean bean) {
        boolean removed = DataManager.getInstance().getCollect().removeFavorite(bean);
        if (removed) {
            // DelEvent carries the removed bean.
            EventBus.getDefault().post(new FavoriteEvents.DelEvent(bean));
        }
        return removed;
    }

    /** The folder downloads are kept in. */
    public String getDiskPath(CommonBean bean) {
        return DownloadPaths.getCustomDownloadPath();
    }

    /**
     * Sets bean.mDownload to 1 when its download record is finished, else 0.
     */
    public void checkDownload(CommonBean bean) {
        // Any stored state other than 1 yields 0.
        bean.mDownload = DataManager.getInstance().getDownloadDbHelper().getDownloadState(bean.mRid) == 1 ? 1 : 0;
    }

    /**
     * Removes the episodes of the given collections and resets the collections' finished counts.
     */
    public boolean deleteDownColl(ArrayList<CommonBean> list, int type) {
        // Episodes are matched by parentId, which holds the collection rid as a string, so
        // collection 12 claims the records whose parentId is "12". Only the finished files at
        // getFilePath are deleted here.
        if (deletesFiles()) {
            ArrayList<CommonBean> children = new ArrayList<>();
            for (StoryRecord record : DataManager.getInstance().getDownloadDbHelper().getAll()) {
                for (CommonBean coll : list) {
                    if ((coll.mRid + "").equals(record.getParentId())) {
                        children.add(StoryRecord.toCommonBean(record));
                    }
                }
            }
            deleteFiles(children);
        }
        // This runs whether or not files were deleted, and the method always returns true.
        DataManager.getInstance().getDownCollDao().removeCollections(list);
        EventBus.getDefault().post(new DownloadEvents.DownDeleteEvent());
        return true;
    }

    /**
     * Removes the given episodes of parent, then clears the parent's finished count (all) or
     * lowers it by the number removed.
     */
    public void deleteDown(ArrayList<CommonBean> list, boolean isAll, CommonBean parent, int type) {
        if (deletesFiles()) {
            deleteFiles(list);
        }
        DataManager.getInstance().getDownloadDbHelper().deleteByRids(list);
        if (isAll) {
            // With isAll, the parent's collection entry is removed instead of being counted down.
            DataManager.getInstance().getDownCollDao().removeByRid(parent.mRid);
        } else {
            // A parent with 5 finished episodes that loses 2 gets updateChildNum(parent, -2,
            // type).
            DataManager.getInstance().getDownCollDao().updateChildNum(parent, -list.size(), type);
        }
        EventBus.getDefault().post(new DownloadEvents.DownDeleteEvent());
    }

    /** Whether the downloaded files go with their rows (the setting sp_del_download_with_file). */
    private static boolean deletesFiles() {
        return PreferenceUtils.getBoolean(AppConstants.SP_DELETE_DOWNLOAD_WITH_FILE, false);
    }

    private void deleteFiles(List<CommonBean> list) {
        for (CommonBean bean : list) {
            // File.delete returns false for a missing file, and the result is ignored, so absent
            // files raise no error.
            new File(DownloadMgr.getFilePath(bean)).delete();
        }
    }

    /** The download record of rid, or null when it was never queued. */
    public StoryRecord getByRid(int rid) {
        StoryRecord record = DataManager.getInstance().getDownloadDbHelper().getByRid(rid);
        // The helper returns a placeholder record for an unknown rid, and the rid mismatch tells
        // the two apart.
        return record.getRid() == rid ? record : null;
    }

    /** The queued bean of rid (DownloadHandler passes the rid its downloader reports). */
    public CommonBean getItem(int rid) {
        return DataManager.getInstance().getDownloadMgr().find(rid);
    }

    /** Waiting or downloading now. */
    public boolean isDownloading(int rid) {
        // A finished download has left the queue, so it returns false here.
        return getItem(rid) != null;
    }

    /** Queued at some time, finished or not. */
    public boolean isInDownloadList(int rid) {
        return getByRid(rid) != null;
    }

    /** Points a queued episode's progress at the row that now shows it. */
    public void checkState(CommonBean bean, MediaPlayerContracts.PlaylistListener listener) {
        // The queue keeps its own bean for this rid, which may not be the row's object, so the
        // listener and position are copied onto it for progress to reach this row.
        CommonBean task = getItem(bean.mRid);
        if (task != null) {
            task.listener = listener;
            task.mPosition = bean.mPosition;
        }
    }

    /** Detaches the queued episodes from the rows of a closed screen. */
    public void release() {
        for (CommonBean task : DataManager.getInstance().getDownloadMgr().getQueue()) {
            // With the listeners cleared, running downloads no longer call into the rows of a
            // closed screen.
            task.listener = null;
        }
    }

    public void addDownload(Context context, CommonBean item, CommonBean parent) {
        // The row is written and queued before the count update and the event, so a listener that
        // reloads on DownAddEvent finds it.
        queue(item, parent);
        DataManager.getInstance().getDownCollDao().onChildAdded(parent, item);
        EventBus.getDefault().post(new DownloadEvents.DownAddEvent());
    }

    public void addDownloads(Context context, List<CommonBean> items, CommonBean parent) {
        for (CommonBean item : items) {
            queue(item, parent);
        }
        // A batch gets one count update and one event, not one per item.
        DataManager.getInstance().getDownCollDao().onChildrenAdded(parent, items);
        EventBus.getDefault().post(new DownloadEvents.DownAddEvent());
    }

    private void queue(CommonBean item, CommonBean parent) {
        if (parent != null) {
            // The parent rid is stored as a string; deleteDownColl matches on that form.
            item.mParentId = parent.mRid + "";
        }
        // The item starts unfinished, and DownloadMgr moves the file only once it reads 1.
        item.mDownload = 0;
        DataManager.getInstance().getDownloadDbHelper().insertDownload(item);
        DataManager.getInstance().getDownloadMgr().add(item);
    }

    /** Resumes a paused download. */
    public void startDownload(CommonBean bean, MediaPlayerContracts.PlaylistListener listener) {
        bean.listener = listener;
        DataManager.getInstance().getDownCollDao().onChildResumed(bean);
        // The bean passed in is the one queued, so the listener set above travels with it; a rid
        // that is already queued is ignored by add.
        DataManager.getInstance().getDownloadMgr().add(bean);
    }

    /** Forgets unfinished downloads and their partial files. */
    public void removeDownloads(ArrayList<CommonBean> list) {
        // Only the temp paths are deleted, since the unfinished files are kept there.
        DataManager.getInstance().getDownloadDbHelper().deleteByRids(list);
        for (CommonBean bean : list) {
            new File(DownloadMgr.getTempPath(bean)).delete();
        }
        EventBus.getDefault().post(new DownloadEvents.DownRemovedEvent());
    }
}

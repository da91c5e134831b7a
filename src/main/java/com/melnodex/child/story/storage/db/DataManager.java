/*
 * Gives the rest of the app one shared entry point to local storage. One DaoSession is opened the
 * first time any table helper asks for it, and every helper is built from that session. The
 * session, the helpers and the download manager are all made lazily under the same DataManager
 * lock, so two threads never build two copies. LikeStore is separate: it lives only in memory and
 * is locked on its own instance.
 */
package com.melnodex.child.story.storage.db;

import com.melnodex.child.story.App;
import com.melnodex.child.story.base.db.greendao.AppDatabaseMaster;
import com.melnodex.child.story.base.db.greendao.DaoSession;
import com.melnodex.child.story.core.download.DownloadMgr;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.favorite.sheet.CollectionDbHelper;
import com.melnodex.child.story.favorite.sheet.DownCollectionDbHelper;
import com.melnodex.child.story.favorite.sheet.DownloadDbHelper;
import com.melnodex.child.story.favorite.sheet.HistoryDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Opens the app database on first use and hands out one helper per table.
 */
public class DataManager {
    private static final String DB_NAME = "story.db";
    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final DataManager instance = new DataManager();

    private DaoSession session;
    private CollectionDbHelper collect;
    private HistoryDbHelper history;
    private DownloadDbHelper download;
    private DownCollectionDbHelper downColl;
    private DownloadMgr downloadMgr;
    private final LikeStore likeStore = new LikeStore();

    public static DataManager getInstance() {
        return instance;
    }

    /**
     * This method is synchronized like the public getters that call it, so the getter already
     * holds the lock when it enters. The session is opened once, with DB_NAME, and every table
     * helper is built on top of it.
     */
    private synchronized DaoSession getSession() {
        if (session == null) {
            session = AppDatabaseMaster.openSession(App.getContext(), DB_NAME);
        }
        return session;
    }

    public synchronized CollectionDbHelper getCollect() {
        if (collect == null) {
            collect = new CollectionDbHelper(getSession().getCollDataDao());
        }
        return collect;
    }

    public synchronized HistoryDbHelper getHistoryHelper() {
        if (history == null) {
            history = new HistoryDbHelper(getSession().getHisDataDao());
        }
        return history;
    }

    public synchronized DownloadDbHelper getDownloadDbHelper() {
        if (download == null) {
            download = new DownloadDbHelper(getSession().getDownDataDao());
        }
        return download;
    }

    public synchronized DownCollectionDbHelper getDownCollDao() {
        if (downColl == null) {
            downColl = new DownCollectionDbHelper(getSession().getDownCollDataDao());
        }
        return downColl;
    }

    public synchronized DownloadMgr getDownloadMgr() {
        if (downloadMgr == null) {
            downloadMgr = new DownloadMgr();
        }
        return downloadMgr;
    }

    public LikeStore getLikeStore() {
        return likeStore;
    }

    /**
     * Liked content ids per user, kept in memory: they come with the user's server data each time
     * it is parsed.
     */
    public static class LikeStore {
        /**
         * Keyed by user id; each value is the ordered list of content ids from that user's last
         * save.
         */
        private final HashMap<Long, List<Integer>> likes = new HashMap<>();

        public synchronized List<Integer> getLikeList(long uid) {
            List<Integer> ids = likes.get(uid);
            // When a list exists, the stored list itself is returned. For an unknown uid a fresh
            // empty list comes back; it is not put in the map, so adding to it stores nothing.
            return ids != null ? ids : new ArrayList<Integer>();
        }

        /**
         * Replaces the whole entry for uid. A null beans list stores an empty list, and duplicate
         * ids are kept in their order. For example, beans with mRid 3, 3 and 7 store [3, 3, 7].
         */
        public synchronized void saveLikeList(long uid, List<CommonBean> beans) {
            List<Integer> ids = new ArrayList<>();
            if (beans != null) {
                for (CommonBean bean : beans) {
                    ids.add(bean.mRid);
                }
            }
            likes.put(uid, ids);
        }
    }
}

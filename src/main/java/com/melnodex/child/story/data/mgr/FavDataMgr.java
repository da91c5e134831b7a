package com.melnodex.child.story.data.mgr;

import android.app.Activity;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.storage.db.DataManager;

import java.util.ArrayList;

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
        return DataManager.getInstance().getCollect().addFavorite(bean);
    }

    public boolean removeFavorite(CommonBean bean) {
        return DataManager.getInstance().getCollect().removeFavorite(bean);
    }

    /** The folder downloads are kept in. */
    public String getDiskPath(CommonBean bean) {
        return DownloadPaths.getCustomDownloadPath();
    }

    /**
     * Sets bean.mDownload to 1 when its download record is finished, else 0.
     */
    public void checkDownload(CommonBean bean) {
        bean.mDownload = DataManager.getInstance().getDownloadDbHelper().getDownloadState(bean.mRid) == 1 ? 1 : 0;
    }

    /**
     * Removes the episodes of the given collections and resets the collections' finished counts.
     */
    public boolean deleteDownColl(ArrayList<CommonBean> list, int type) {
        DataManager.getInstance().getDownCollDao().removeCollections(list);
        return true;
    }

    /**
     * Removes the given episodes of parent, then clears the parent's finished count (all) or
     * lowers it by the number removed.
     */
    public void deleteDown(ArrayList<CommonBean> list, boolean isAll, CommonBean parent, int type) {
        DataManager.getInstance().getDownloadDbHelper().deleteByRids(list);
        if (isAll) {
            DataManager.getInstance().getDownCollDao().removeByRid(parent.mRid);
        } else {
            DataManager.getInstance().getDownCollDao().updateChildNum(parent, -list.size(), type);
        }
    }
}

/*
 * Stores download records as StoryRecord rows in a greenDAO table, built from CommonBean through
 * StoryRecord.fromCommonBean. Rows point to their collection through ParentId, which
 * DownCollectionDbHelper uses to delete a whole collection's episodes. The Download column holds
 * each row's state: getDownloadState reads it, and the listing queries filter on the values 0 and
 * 1. removeFavoriteDownloads also removes the same items from the favorites table.
 */
package com.melnodex.child.story.favorite.sheet;

import com.melnodex.child.story.base.db.greendao.DownDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.StoryRecord;

import java.util.ArrayList;
import java.util.List;

public class DownloadDbHelper extends BaseDbHelper<Long, StoryRecord, DownDataDao> {

    public DownloadDbHelper(DownDataDao d) {
        super(d);
    }

    public void insertDownload(CommonBean item) {
        insert(StoryRecord.fromCommonBean(item));
    }

    /**
     * list must not be null; an empty list is not screened out here.
     */
    public void deleteByRids(List<CommonBean> list) {
        ArrayList<Integer> ridlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ridlist.add(list.get(i).mRid);
        }
        dao.queryBuilder()
                .where(DownDataDao.Properties.Rid.in(ridlist)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * The favorites helper removes the rids from its map and posts CollChangedEvent before the
     * download rows are deleted.
     */
    public void removeFavoriteDownloads(List<CommonBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        ArrayList<Integer> ridlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ridlist.add(list.get(i).mRid);
        }
        //先删除收藏库
        DataManager.getInstance().getCollect().removeFavorites(list);
        //再删除下载记录
        dao.queryBuilder()
                .where(DownDataDao.Properties.Rid.in(ridlist)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    public void insertAll(List<CommonBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        List<StoryRecord> rList = new ArrayList<>();
        for (CommonBean item : list) {
            rList.add(StoryRecord.fromCommonBean(item));
        }
        insertList(rList);
    }

    /**
     * Overridden only to make the batch insert public; it still skips empty lists and logs
     * failures.
     */
    @Override
    public void insertList(List<StoryRecord> list) {
        super.insertList(list);
    }

    public void deleteByParentIds(ArrayList<Integer> rids) {
        dao.queryBuilder()
                .where(DownDataDao.Properties.ParentId.in(rids)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * getByRid never returns null, because it returns a new empty record when nothing matches; the
     * rid comparison tells a real row apart from that record and gives -1 otherwise.
     */
    public int getDownloadState(int url) {
        StoryRecord rt = getByRid(url);
        if (rt != null && rt.getRid() == url) {
            return rt.getDownload();
        }
        return -1;
    }

    /**
     * When several rows share the rid, the first one returned is used.
     */
    public StoryRecord getByRid(int url) {
        List<StoryRecord> list = dao.queryBuilder().where(DownDataDao.Properties.Rid.eq(url)).list();
        if (list != null && list.size() != 0) {
            return list.get(0);
        }
        return new StoryRecord();
    }

    public List<StoryRecord> getAll() {
        return dao.loadAll();
    }

    public List<StoryRecord> getDownloading() {
        return dao.queryBuilder().where(DownDataDao.Properties.Download.eq(1)).list();
    }

    /**
     * The argument is compared with ParentId, and only rows whose Download value is 1 are kept.
     */
    public List<StoryRecord> getChildDownloads(int requestType) {
        return dao.queryBuilder().where(
                DownDataDao.Properties.ParentId.eq(requestType),
                DownDataDao.Properties.Download.eq(1)
        ).list();
    }

    /**
     * Rows whose Download value is 0 and whose RequestType is 16.
     */
    public List<StoryRecord> getPendingDownloads() {
        return dao.queryBuilder().where(
                DownDataDao.Properties.Download.eq(0),
                DownDataDao.Properties.RequestType.eq(16)
        ).list();
    }

    /**
     * Returns null when nothing is pending; otherwise count is 1 and rank is the pending total,
     * for example four pending rows give rank 4.
     */
    public StoryItem getSummary() {
        List<StoryRecord> requesting = getPendingDownloads();
        if (requesting != null && requesting.size() > 0) {
            StoryItem rt = new StoryItem();
            rt.setCount(1);
            rt.setRank(requesting.size());
            return rt;
        }
        return null;
    }

}

/*
 * Tracks download collections in a greenDAO table, keeping two counters per row (ChildNum and
 * ExtraInt2) and an in-memory map of child rids per parent rid. The map starts empty and is not
 * stored. It stops double counting: the add methods count only pairs not yet recorded,
 * onChildRemoved acts only on recorded pairs, and onChildResumed records pairs again.
 * resetDownloading and removeByRid delete rows whose DownloadingNums is at most zero and set
 * ChildNum to zero on the rest. removeCollections also deletes the matching single-episode rows
 * through DataManager's download helper. The listing queries return only rows with ChildNum above
 * zero.
 */
package com.melnodex.child.story.favorite.sheet;

import com.melnodex.child.story.base.db.greendao.DownCollDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.collect.model.DownloadCollectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 下载合集记录的数据库操作
 */
public class DownCollectionDbHelper extends BaseDbHelper<Long, DownloadCollectItem, DownCollDataDao> {
    /**
     * onChildAdded builds a new row with type 2 when the parent has this request type, and with
     * type 3 otherwise.
     */
    public static final int REQUEST_TYPE_VIDEO = 16;
    private static final int DEFAULT_LIMIT = 20;
    /**
     * Sets are created lazily by addChild; removeChild leaves an emptied set in the map.
     */
    private HashMap<Integer, HashSet<Integer>> childIdsByParent = new HashMap<>();

    public DownCollectionDbHelper(DownCollDataDao d) {
        super(d);
    }


    private boolean containsChild(int parentRid, int childRid) {
        HashSet<Integer> ids = childIdsByParent.get(parentRid);
        return ids != null && ids.contains(childRid);
    }

    private void addChild(int parentRid, int childRid) {
        HashSet<Integer> ids = childIdsByParent.get(parentRid);
        if (ids == null) {
            ids = new HashSet<>();
            childIdsByParent.put(parentRid, ids);
        }
        ids.add(childRid);
    }

    private void removeChild(int parentRid, int childRid) {
        HashSet<Integer> ids = childIdsByParent.get(parentRid);
        if (ids != null) {
            ids.remove(childRid);
        }
    }

    public void onChildAdded(CommonBean item, CommonBean parent) {
        if (item == null || parent == null) {
            return;
        }
        // 内存中已记录过的子项不重复计数
        if (!addChildIfAbsent(item.mRid, parent.mRid)) {
            return;
        }
        // The row is looked up by the item's rid. An existing row gets ExtraInt2 raised by one,
        // for example 4 becomes 5. Otherwise a new row starts with ChildNum 0 and ExtraInt2 1.
        DownloadCollectItem rDownloadCollectItem = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(item.mRid)).unique();
        if (rDownloadCollectItem != null) {
            int houseOld = rDownloadCollectItem.getExtraInt2();
            rDownloadCollectItem.setExtraInt2(++houseOld);
            insert(rDownloadCollectItem);
        } else {
            DownloadCollectItem collectItem = DownloadCollectItem.fromCommonBean(item, parent.mRequestType == REQUEST_TYPE_VIDEO ? 2 : 3);
            collectItem.setChildNum(0);
            collectItem.setExtraInt2(1);
            insert(collectItem);
        }
    }

    /**
     * list must not be null. Episode rows keyed by parent id are deleted before the collection
     * rows are deleted or reset.
     */
    public void removeCollections(List<CommonBean> list) {
        ArrayList<Integer> ridlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ridlist.add(list.get(i).mRid);
        }
        // 先删除 downDB 中对应的单集记录
        DataManager.getInstance().getDownloadDbHelper().deleteByParentIds(ridlist);
        // 然后处理 downcollDB 中对应的记录
        resetDownloading(ridlist);
    }

    /**
     * At most the ten newest rows, and only those with ChildNum above zero.
     */
    public List<DownloadCollectItem> getRootCollects() {
        return dao.queryBuilder()
                .where(DownCollDataDao.Properties.ChildNum.gt(0))
                .orderDesc(DownCollDataDao.Properties.CreateTime).limit(10).list();
    }

    private boolean removeChildIfPresent(int parentRid, int childRid) {
        if (!containsChild(parentRid, childRid)) {
            return false;
        }
        removeChild(parentRid, childRid);
        return true;
    }

    /**
     * Only the table is emptied; the in-memory child map keeps its entries.
     */
    public void clearAll() {
        deleteAll();
    }

    /**
     * The new count is the stored ChildNum plus diff, and it is written back onto the bean. For
     * example, stored 3 with diff -3 gives 0, which deletes or resets the row; stored 3 with diff
     * 1 gives 4, which rewrites the row from the bean with requestType. Nothing happens when there
     * is no row.
     */
    public void updateChildNum(CommonBean item, int diff, int requestType) {
        if (item == null) {
            return;
        }
        DownloadCollectItem rDownloadCollectItem = dao.queryBuilder().where(
                DownCollDataDao.Properties.Rid.eq(item.mRid)).unique();
        if (rDownloadCollectItem != null) {
            item.mChildNum = rDownloadCollectItem.getChildNum() + diff;
            if (item.mChildNum <= 0) {
                ArrayList<Integer> ridList = new ArrayList<>();
                ridList.add(item.mRid);
                resetDownloading(ridList);
            } else {
                insert(DownloadCollectItem.fromCommonBean(item, requestType));
            }
        }
    }

    public void onChildRemoved(CommonBean bean) {
        if (bean == null) {
            return;
        }
        // The parent row is found through the bean's mParentId.
        DownloadCollectItem collectItem = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(bean.mParentId)).unique();
        if (collectItem != null) {
            // Only a pair recorded in memory is counted, and removing it makes a repeat call for
            // the same child a no-op.
            if (!removeChildIfPresent(collectItem.getRid(), bean.mRid)) {
                return;
            }
            // One unit moves from ExtraInt2 to ChildNum, for example ChildNum 2 and ExtraInt2 3
            // become 3 and 2, and the collect time is refreshed.
            collectItem.setChildNum(collectItem.getChildNum() + 1);
            collectItem.setExtraInt2(collectItem.getExtraInt2() - 1);
            collectItem.setCollectTime(System.currentTimeMillis());
            insert(collectItem);
        }
    }

    /** A child queued again after a restart is remembered again, so its finish still counts. */
    public void onChildResumed(CommonBean bean) {
        // bean must not be null. The pair is recorded only when the parent row exists, and no
        // counter changes.
        DownloadCollectItem collectItem = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(bean.mParentId)).unique();
        if (collectItem != null) {
            addChildIfAbsent(collectItem.getRid(), bean.mRid);
        }
    }

    /**
     * Filters on CollType and ChildNum above zero, with no row limit.
     */
    public List<DownloadCollectItem> getByType(int type) {
        return dao.
                queryBuilder().where(DownCollDataDao.Properties.CollType.eq(type),
                        DownCollDataDao.Properties.ChildNum.gt(0))
                .orderDesc(DownCollDataDao.Properties.CreateTime).list();
    }

    /**
     * Returns true only when the pair was newly recorded; callers use this to count each child
     * once.
     */
    public boolean addChildIfAbsent(int parentRid, int childRid) {
        if (containsChild(parentRid, childRid)) {
            return false;
        }
        addChild(parentRid, childRid);
        return true;
    }

    public void onChildrenAdded(CommonBean parent, List<CommonBean> children) {
        if (parent == null || children == null || children.size() == 0) {
            return;
        }
        // Only children not already recorded are counted, for example three children with one
        // already known gives 2. When none are new, the table is not touched.
        int newCount = 0;
        for (CommonBean child : children) {
            if (addChildIfAbsent(parent.mRid, child.mRid)) {
                newCount++;
            }
        }
        if (newCount == 0) return;

        DownloadCollectItem collectItem = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(parent.mRid)).unique();
        if (collectItem != null) {
            collectItem.setExtraInt2(collectItem.getExtraInt2() + newCount);
            insert(collectItem);
        } else {
            collectItem = DownloadCollectItem.fromCommonBean(parent, 2);
            collectItem.setChildNum(0);
            collectItem.setExtraInt2(newCount);
            insert(collectItem);
        }
    }

    /**
     * 按类型记录收藏item
     */
    public void saveWithType(CommonBean item, int requestType, int house) {
        if (item == null) {
            return;
        }
        DownloadCollectItem collItem = DownloadCollectItem.fromCommonBean(item, requestType);
        if (requestType == 2) {
            // 类型为 2 时记录 house
            collItem.setExtraInt2(house);
        }
        insert(collItem);
    }

    /**
     * The row is deleted only when DownloadingNums is at most zero. If it survives that, its
     * ChildNum is set to zero so the listing queries hide it.
     */
    public void removeByRid(int rid) {
        dao.queryBuilder()
                .where(DownCollDataDao.Properties.Rid.eq(rid),
                        DownCollDataDao.Properties.DownloadingNums.le(0))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        DownloadCollectItem collectItem = dao.queryBuilder().where(DownCollDataDao.Properties.Rid.eq(rid)).unique();
        if (collectItem != null) {
            collectItem.setChildNum(0);
            insert(collectItem);
        }
    }

    /**
     * Same two steps as removeByRid for many rids, and the surviving rows are written back in one
     * transaction.
     */
    public void resetDownloading(ArrayList<Integer> ridlist) {
        dao.queryBuilder()
                .where(DownCollDataDao.Properties.Rid.in(ridlist),
                        DownCollDataDao.Properties.DownloadingNums.le(0))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        List<DownloadCollectItem> list = dao.queryBuilder()
                .where(DownCollDataDao.Properties.Rid.in(ridlist)).list();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setChildNum(0);
            }
            insertList(list);
        }
    }
}

/*
 * Stores favorite records in a greenDAO table and keeps an in-memory map of favorited rids, so
 * isFavorite answers without a query. The map is filled from getAll when the helper is built,
 * changed by addFavorite and the remove methods, and rebuilt after saveAll. addFavorite,
 * removeFavorite and removeFavorites each post a CollChangedEvent on the default EventBus. List
 * queries return rows newest first by CreateTime.
 */
package com.melnodex.child.story.favorite.sheet;

import com.melnodex.child.story.base.db.greendao.CollDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.events.CollChangedEvent;
import com.melnodex.child.story.collect.model.CollectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 收藏记录的数据库操作
 */
public class CollectionDbHelper extends BaseDbHelper<Long, CollectItem, CollDataDao> {
    /**
     * These values are written into mIsMusic by addFavorite and are what getByMusicType and
     * getRecentMusic filter on.
     */
    public static final int COLL_COLL_OTHER = 3;
    public static final int COLL_TYPE_PIC = 5;
    public static final int COLL_TYPE_VIDEO_COLL = 6;
    public static final int COLL_TYPE_PIC_COLL = 7;
    public static final int COLL_TYPE_GAME_COLL = 8;

    /**
     * Keyed by rid; the value is always 1, so only the presence of a key matters.
     */
    private HashMap<Integer, Integer> favoriteIds;

    public CollectionDbHelper(CollDataDao d) {
        super(d);
        loadFavoriteIds();
    }

    /**
     * A new map replaces the old one, so after a rebuild it holds exactly the rids found in the
     * table.
     */
    private void loadFavoriteIds() {
        favoriteIds = new HashMap<>();
        List<CollectItem> collectItems = getAll();
        if (collectItems == null || collectItems.size() == 0) {
            return;
        }
        for (int i = 0; i < collectItems.size(); i++) {
            favoriteIds.put(collectItems.get(i).getRid(), 1);
        }
    }

    /**
     * An IN clause with one value acts as an equality filter on IsMusic.
     */
    public List<CollectItem> getByMusicType(int type) {
        return dao.queryBuilder().where(CollDataDao.Properties.IsMusic.in(type))
                .orderDesc(CollDataDao.Properties.CreateTime).list();
    }

    public boolean addFavorite(CommonBean item) {
        if (item == null) {
            return false;
        }
        // Request types are mapped to stored categories, for example 15 becomes 6 and 18 becomes
        // 5; any other request type keeps whatever mIsMusic the bean already had.
        if (item.mRequestType == 1) {
            item.mIsMusic = COLL_COLL_OTHER;
        } else if (item.mRequestType == 15) {
            item.mIsMusic = COLL_TYPE_VIDEO_COLL;
        } else if (item.mRequestType == 100) {
            item.mIsMusic = COLL_TYPE_PIC_COLL;
        } else if (item.mRequestType == 29) {
            item.mIsMusic = COLL_TYPE_GAME_COLL;
        } else if (item.mRequestType == 18) {
            item.mIsMusic = COLL_TYPE_PIC;
        }
        // The rid goes into the map before the row is written, and the row is written with
        // insert-or-replace.
        favoriteIds.put(item.mRid, 1);
        insert(CollectItem.fromCommonBean(item));
        EventBus.getDefault().post(new CollChangedEvent());
        return true;
    }

    /**
     * This also sets mIsFavorite on the bean; item must not be null.
     */
    public boolean isFavorite(CommonBean item) {
        item.mIsFavorite = favoriteIds.containsKey(item.mRid);
        return item.mIsFavorite;
    }

    /**
     * Only categories 3, 6 and 5 are returned, at most ten, so items stored as 7 or 8 never appear
     * here.
     */
    public List<CollectItem> getRecentMusic() {
        return dao.queryBuilder()
                .where(CollDataDao.Properties.IsMusic.in(CollectionDbHelper.COLL_COLL_OTHER, CollectionDbHelper.COLL_TYPE_VIDEO_COLL, CollectionDbHelper.COLL_TYPE_PIC))
                .orderDesc(CollDataDao.Properties.CreateTime).limit(10).list();
    }

    public List<CollectItem> getAll() {
        return dao.queryBuilder().orderDesc(CollDataDao.Properties.CreateTime).list();
    }


    /**
     * Every row with this rid is deleted in one statement, without detaching entities that
     * greenDAO has already loaded.
     */
    public boolean removeFavorite(CommonBean item) {
        if (item == null) {
            return false;
        }
        favoriteIds.remove(item.mRid);
        dao.queryBuilder()
                .where(CollDataDao.Properties.Rid.eq(item.mRid)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        EventBus.getDefault().post(new CollChangedEvent());
        return true;
    }

    /**
     * insertList does not touch the map, so it is rebuilt from the table after the batch is
     * written.
     */
    public void saveAll(List<CollectItem> list) {
        insertList(list);
        loadFavoriteIds();
    }

    /**
     * All rids are removed from the map first, then one IN delete runs and a single event is
     * posted for the whole list.
     */
    public boolean removeFavorites(List<CommonBean> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        ArrayList<Integer> ridlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ridlist.add(list.get(i).mRid);
            favoriteIds.remove(list.get(i).mRid);
        }
        dao.queryBuilder()
                .where(CollDataDao.Properties.Rid.in(ridlist)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        EventBus.getDefault().post(new CollChangedEvent());
        return true;
    }

    /**
     * Empties the table and favoriteIds.
     */
    public void clearAll() {
        // Unlike the remove methods, this posts no CollChangedEvent.
        deleteAll();
        favoriteIds.clear();
    }
}

/*
 * Keeps a per-user list of video entries as PlayRecord rows through a greenDAO DAO held by the
 * base helper. Single entries are added by user and video id or from a CommonBean. Lists are
 * added, or replaced by deleting every row of the user and then inserting the new ones. Lookups
 * and deletes filter on the Uid and Vid properties. Every query or delete that sits in a try block
 * swallows exceptions and falls back to an empty list, false, or doing nothing.
 */
package com.melnodex.child.story.favorite.sheet;

import com.melnodex.child.story.base.db.greendao.UserFavVideoSheetDao;
import com.melnodex.child.story.base.db.greendao.UserFavVideoSheetDao.Properties;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.util.db.entity.PlayRecord;

import java.util.ArrayList;
import java.util.List;

import frame.base.core.callback.Callback;
import org.greenrobot.greendao.query.QueryBuilder;

public class FavoriteVideoSheetManager extends BaseDbHelper<Void, PlayRecord, UserFavVideoSheetDao> {
    public FavoriteVideoSheetManager(UserFavVideoSheetDao dao) {
        super(dao);
    }

    /**
     * 添加数据
     */
    public void addSheetVideo(final long uid, final int vid) {
        // Builds the row by hand, with the user id as group id and the video id as content id, and
        // inserts it with no duplicate check. Calling it twice stores two rows.
        final PlayRecord item = new PlayRecord();
        item.setGroupId(uid);
        item.setContentId(vid);
        insert(item);
    }

    public List<CommonBean> getBeans(final long id) {
        // Returns null, not an empty list.
        return null;
    }

    /**
     * 根据id获取整个专辑的所有内容ID
     */
    public List<Integer> getVideoIds(final long uid) {
        // Returns content ids ordered newest first by creation time. Each long content id is cast
        // to int, so ids beyond the int range wrap. Any exception during the query leaves the list
        // empty or partly filled.
        List<Integer> vids = new ArrayList<>();
        try {
            List<PlayRecord> records = getDao().queryBuilder().where(Properties.Uid.eq(uid))
                    .orderDesc(Properties.CreateAt).list();
            if (records != null) {
                for (PlayRecord r : records) {
                    vids.add((int) r.getContentId());
                }
            }
        } catch (Exception e) {
        }
        return vids;
    }

    public boolean containsSheetVideo(final long uid, final int vid) {
        // True only when at least one row matches both the user and the video, and the first match
        // is not null. A query error returns false, the same as no match.
        try {
            QueryBuilder<PlayRecord> builder = getDao().queryBuilder();
            List<PlayRecord> records = builder.where(builder.and(Properties.Uid.eq(uid), Properties.Vid.eq(vid))).list();
            if (records != null && records.size() > 0 && records.get(0) != null) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 取消收藏
     */
    public void removeSheetVideo(final long uid, final int vid) {
        // Deletes in the database without loading the rows. As greenDAO documents, entities
        // already held in its session cache are not detached. A failure is ignored, so a call can
        // silently delete nothing.
        try {
            QueryBuilder<PlayRecord> builder = getDao().queryBuilder();
            builder.where(builder.and(Properties.Uid.eq(uid), Properties.Vid.eq(vid))).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
        }
    }

    /**
     * 将bean列表转换成PlayRecord列表，并保存到数据库中
     *
     * @param beans 需要转换的bean列表
     * @param id    用户id
     */
    public void addBeanList(final long id, final List<CommonBean> beans) {
        // A null list gives no rows. Beans that PlayRecord.create turns into null are skipped
        // before insertList runs.
        List<PlayRecord> volumes = buildSheetItems(id, beans, null);
        insertList(volumes);
    }

    public void replaceSheet(final long id, final List<CommonBean> beans) {
        // The callback sets each record's group id to the user id before any delete happens. The
        // list is built outside the try, so a conversion exception reaches the caller before
        // anything is removed.
        List<PlayRecord> items = buildSheetItems(id, beans, new Callback<PlayRecord>() {
            @Override
            public PlayRecord apply(PlayRecord volume, Object bean) {
                volume.setGroupId(id);
                return volume;
            }
        });

        try {
            // Clears every row of the user before inserting the new list, so the sheet ends up
            // holding only the given beans. Errors in either step are swallowed.
            getDao().queryBuilder().where(Properties.Uid.eq(id)).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            insertList(items);
        } catch (Exception e) {
        }
    }

    /**
     * 将bean转换成PlayRecord，并保存到数据库中
     *
     * @param bean 需要转换的CommonBean
     * @param id   用户id
     */
    public void addBean(final long id, final CommonBean bean) {
        final PlayRecord item = PlayRecord.create(id, bean);
        // PlayRecord.create may return null for a bean. In that case nothing is inserted and no
        // error is raised.
        if (item != null) {
            insert(item);
        }
    }

    private List<PlayRecord> convertBeans(final long id, final List<CommonBean> beans) {
        return buildSheetItems(id, beans, null);
    }

    private List<CommonBean> toBeanList(List<PlayRecord> items) {
        return toBeanListWithCallback(items, null);
    }

    /**
     * Requires a non-null list. Null beans from toCommonBean are dropped. The callback's return
     * value is ignored, so it must change the bean in place.
     */
    private List<CommonBean> toBeanListWithCallback(List<PlayRecord> items, Callback<CommonBean> updateCallback) {
        List<CommonBean> beans = new ArrayList<>();
        for (PlayRecord sheetItem : items) {
            CommonBean bean = sheetItem.toCommonBean();
            if (bean != null) {
                if (updateCallback != null) {
                    updateCallback.apply(bean, null);
                }

                beans.add(bean);
            }
        }

        return beans;
    }

    /**
     * Whatever the callback returns replaces the record and is added to the list, so a callback
     * must return a record. The input order is kept, minus the beans whose conversion gives null.
     */
    private List<PlayRecord> buildSheetItems(long id, List<CommonBean> beans, final Callback<PlayRecord> callback) {
        List<PlayRecord> items = new ArrayList<>();

        if (beans != null) {
            for (CommonBean bean : beans) {
                PlayRecord sheetItem = PlayRecord.create(id, bean);
                if (sheetItem != null) {
                    if (callback != null) {
                        sheetItem = callback.apply(sheetItem, null);
                    }

                    items.add(sheetItem);
                }
            }
        }

        return items;
    }

    public UserFavVideoSheetDao getDao() {
        return dao;
    }
}

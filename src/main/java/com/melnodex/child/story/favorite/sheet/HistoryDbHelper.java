/*
 * Writes play history into a greenDAO table, tagging each row with a HisType. addHistory writes
 * type 2, addHistoryItem writes 1 or 11, and the read methods select by type or root id, newest
 * first, with fixed limits. Each write or removal posts a HistoryEvents event on the default
 * EventBus, and removeHistory also drops the ids from HistoryDataMgr.Ins. toDuoList turns rows
 * back into CommonBean lists for callers.
 */
package com.melnodex.child.story.favorite.sheet;

import android.text.TextUtils;

import com.melnodex.child.story.base.db.greendao.HisDataDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.messagemgr.events.HistoryEvents;
import com.melnodex.child.story.collect.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 系统内历史播放
 */
public class HistoryDbHelper extends BaseDbHelper<Long, HistoryItem, HisDataDao> {

    public HistoryDbHelper(HisDataDao d) {
        super(d);
    }

    public void addHistory(CommonBean bean) {
        // Nothing is recorded while the current book's mFrPath is "testplay".
        if (PlayState2.mCurBook != null && TextUtils.equals(PlayState2.mCurBook.mFrPath, "testplay")) {
            return;
        }

        CommonBean item = new CommonBean();
        // A book id below 3 copies the bean; any other id builds the entry from the current book
        // in PlayState2.
        if (PlayState2.mBookId < 3) {
            item = CommonBean.copy(bean);
        } else {
            item.mRid = PlayState2.mBookId;
            item.mName = PlayState2.mBookTitle;
            item.mImgUrl = PlayState2.mCurBook.mImgUrl;
            item.mPlayCount = PlayState2.mCurBook.mPlayCount;
            item.cdnhost = PlayState2.mCurBook.cdnhost;
        }
        item.mRequestType = 1;
        // The request type is forced to 1, and the played bean's name and rid are passed alongside
        // the entry.
        insert(HistoryItem.fromCommonBean(item, 2, bean.mName, bean.mRid));
        EventBus.getDefault().post(new HistoryEvents.DownUpdateEvent());
    }

    public List<HistoryItem> getRecent() {
        return dao.queryBuilder().orderDesc(HisDataDao.Properties.CreateTime).limit(10).list();
    }

    public List<HistoryItem> getHistory() {
        return getByType(2);
    }

    /**
     * Types 1 and 11, the 50 newest.
     */
    public List<HistoryItem> getRecentPlays() {
        return dao.queryBuilder().where(
                HisDataDao.Properties.HisType.in(1, 11)
        ).orderDesc(HisDataDao.Properties.CreateTime)
                .limit(50).list();
    }

    public DuoList<CommonBean> getRecentDuoList() {
        return toDuoList(getRecentPlays());
    }

    public DuoList<CommonBean> getByRootId(int rootId) {
        // A rootId of zero or less returns an empty list without a query; otherwise at most the
        // two newest rows are returned.
        if (rootId <= 0) {
            return new DuoList<>();
        }
        return toDuoList(dao.queryBuilder().where(HisDataDao.Properties.RootId.eq(rootId))
                .orderDesc(HisDataDao.Properties.CreateTime).limit(2).list());
    }

    public static DuoList<CommonBean> toDuoList(List<HistoryItem> items) {
        DuoList<CommonBean> duoList = new DuoList<CommonBean>();
        if (items != null && items.size() > 0) {
            for (HistoryItem item : items) {
                duoList.add(HistoryItem.toCommonBean(item));
            }
        }
        return duoList;
    }

    public void addHistoryItem(CommonBean bean, CommonBean rootBean) {
        if (bean == null) {
            return;
        }
        int hisType = 1;
        // A bean with rid zero or less is replaced by a copy of rootBean and stored as type 11; if
        // that copy is null, nothing is written.
        if (bean.mRid <= 0) {
            bean = CommonBean.copy(rootBean);
            hisType = 11;
        }
        if (bean == null) {
            return;
        }
        insert(HistoryItem.fromCommonBean(bean, hisType));
        EventBus.getDefault().post(new HistoryEvents.DownUpdateEvent());
    }

    public void removeHistory(ArrayList<CommonBean> list, boolean isID) {
        ArrayList<Integer> ridlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CommonBean bean = list.get(i);
            // isID chooses between mRid and mParentId parsed as an integer, and a non-numeric
            // mParentId throws NumberFormatException before anything is deleted. ridlist.get(i) is
            // the id just added, because the list grows by one id on each pass.
            ridlist.add((isID ? bean.mRid : Integer.parseInt(bean.mParentId)));
            HistoryDataMgr.Ins.remove(ridlist.get(i));
        }
        dao.queryBuilder().where(HisDataDao.Properties.Rid.in(ridlist)).buildDelete().executeDeleteWithoutDetachingEntities();
        EventBus.getDefault().post(new HistoryEvents.HisRemovedEvent());
    }

    /**
     * At most the 50 newest rows of the given type.
     */
    public List<HistoryItem> getByType(int type) {
        return dao.queryBuilder().where(HisDataDao.Properties.HisType.eq(type))
                .orderDesc(HisDataDao.Properties.CreateTime).limit(50).list();
    }

}

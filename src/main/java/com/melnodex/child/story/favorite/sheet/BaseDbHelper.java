/*
 * Wraps a greenDAO AbstractDao with protected write helpers that subclasses call instead of using
 * the dao directly. Insert, remove and clear failures are caught and only logged under the same
 * tag, so callers never see an exception from these methods and get no success result. Inserts use
 * insert-or-replace, so writing an entity whose key already exists overwrites that row.
 */
package com.melnodex.child.story.favorite.sheet;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.CollectionUtils;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * 数据库操作类的基类
 */
public abstract class BaseDbHelper<K, H, T extends AbstractDao<H, K>> {
    private static final String TAG = "DaoDbHelper";
    protected T dao;

    public BaseDbHelper(T d) {
        dao = d;
    }

    protected void deleteAll() {
        try {
            dao.deleteAll();
        } catch (Exception e) {
            AppLog.warn(TAG, "deleteAll error");
        }
    }

    protected void insert(H data) {
        try {
            dao.insertOrReplace(data);
        } catch (Exception e) {
            AppLog.warn(TAG, "insert error");
        }
    }

    protected void remove(H data) {
        try {
            dao.delete(data);
        } catch (Exception e) {
            AppLog.warn(TAG, "remove error");
        }
    }

    /**
     * Nothing is done for an empty list; otherwise every row is written in one transaction.
     */
    protected void insertList(List<H> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        try {
            dao.insertOrReplaceInTx(list);
        } catch (Exception e) {
            AppLog.warn(TAG, "insert list error");
        }
    }

}

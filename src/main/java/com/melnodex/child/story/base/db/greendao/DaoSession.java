/*
 * Holds one DAO for each of the five tables, all sharing the session's Database. The constructor
 * clones each config that the master registered, so the identity scope chosen for this session
 * stays out of the master's configs and out of other sessions. It then builds the DAOs and maps
 * each entity class to its DAO, which lets AbstractDaoSession's generic entity calls reach the
 * right table. clearIdentityScopes empties the per-session entity caches.
 */
package com.melnodex.child.story.base.db.greendao;

import com.melnodex.child.story.collect.model.CollectItem;
import com.melnodex.child.story.collect.model.DownloadCollectItem;
import com.melnodex.child.story.collect.model.HistoryItem;
import com.melnodex.child.story.collect.model.StoryRecord;
import com.melnodex.child.story.util.db.entity.PlayRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig collDataConfig;
    private final DaoConfig downCollDataConfig;
    private final DaoConfig downDataConfig;
    private final DaoConfig hisDataConfig;
    private final DaoConfig userFavVideoSheetConfig;

    private final CollDataDao collDataDao;
    private final DownCollDataDao downCollDataDao;
    private final DownDataDao downDataDao;
    private final HisDataDao hisDataDao;
    private final UserFavVideoSheetDao userFavVideoSheetDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope local to this session. If the class was never registered
        // in the master, get returns null and this line throws.
        collDataConfig = daoConfigMap.get(CollDataDao.class).clone();
        collDataConfig.initIdentityScope(type);

        downCollDataConfig = daoConfigMap.get(DownCollDataDao.class).clone();
        downCollDataConfig.initIdentityScope(type);

        downDataConfig = daoConfigMap.get(DownDataDao.class).clone();
        downDataConfig.initIdentityScope(type);

        hisDataConfig = daoConfigMap.get(HisDataDao.class).clone();
        hisDataConfig.initIdentityScope(type);

        userFavVideoSheetConfig = daoConfigMap.get(UserFavVideoSheetDao.class).clone();
        userFavVideoSheetConfig.initIdentityScope(type);

        collDataDao = new CollDataDao(collDataConfig, this);
        downCollDataDao = new DownCollDataDao(downCollDataConfig, this);
        downDataDao = new DownDataDao(downDataConfig, this);
        hisDataDao = new HisDataDao(hisDataConfig, this);
        userFavVideoSheetDao = new UserFavVideoSheetDao(userFavVideoSheetConfig, this);

        // This entity-to-DAO map is what generic session calls on an entity use. Class names do
        // not match table names: for example, PlayRecord rows go to the user_favorite table
        // through UserFavVideoSheetDao.
        registerDao(PlayRecord.class, userFavVideoSheetDao);
        registerDao(HistoryItem.class, hisDataDao);
        registerDao(CollectItem.class, collDataDao);
        registerDao(DownloadCollectItem.class, downCollDataDao);
        registerDao(StoryRecord.class, downDataDao);
    }

    /**
     * Drops all cached entities in the five scopes, so later loads read fresh rows from the
     * database instead of returning cached objects.
     */
    public void clearIdentityScopes() {
        collDataConfig.clearIdentityScope();
        downCollDataConfig.clearIdentityScope();
        downDataConfig.clearIdentityScope();
        hisDataConfig.clearIdentityScope();
        userFavVideoSheetConfig.clearIdentityScope();
    }

    public CollDataDao getCollDataDao() {
        return collDataDao;
    }

    public DownCollDataDao getDownCollDataDao() {
        return downCollDataDao;
    }

    public DownDataDao getDownDataDao() {
        return downDataDao;
    }

    public HisDataDao getHisDataDao() {
        return hisDataDao;
    }

    public UserFavVideoSheetDao getUserFavVideoSheetDao() {
        return userFavVideoSheetDao;
    }

}

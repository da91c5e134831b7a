/*
 * Builds and opens the greenDAO database behind five DAO tables. The static helpers create or drop
 * every table in one pass. The open helper creates them on first open and, when the stored version
 * is older, drops and recreates them. The constructor registers each DAO class so that sessions
 * can look up its config. openSession chains these steps: helper, writable database, master, then
 * a session with a session-scoped identity cache.
 */
package com.melnodex.child.story.base.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class AppDatabaseMaster extends AbstractDaoMaster {

    /**
     * Raising this makes onUpgrade run on existing installs, which drops every table and so erases
     * all stored rows.
     */
    public static final int SCHEMA_VERSION = 3;
    // 数据库的版本号

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // 创建表
        UserFavVideoSheetDao.createTable(db, ifNotExists);
        // Each DAO issues its own CREATE statement. A table missing from this list, from
        // dropAllTables or from the constructor's registrations ends up absent or left stale.
        HisDataDao.createTable(db, ifNotExists);
        CollDataDao.createTable(db, ifNotExists);
        DownCollDataDao.createTable(db, ifNotExists);
        DownDataDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        // 删除表
        UserFavVideoSheetDao.dropTable(db, ifExists);
        HisDataDao.dropTable(db, ifExists);
        CollDataDao.dropTable(db, ifExists);
        DownCollDataDao.dropTable(db, ifExists);
        DownDataDao.dropTable(db, ifExists);
    }

    public static abstract class CreateOpenHelper extends DatabaseOpenHelper {
        // 创建 数据库
        public CreateOpenHelper(Context context, String name) {
            // SCHEMA_VERSION is passed so that the underlying SQLiteOpenHelper can compare it with
            // the version stored in the file and choose onCreate or onUpgrade.
            super(context, name, SCHEMA_VERSION);
        }

        public CreateOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because a brand-new database has no tables yet, so a plain CREATE is
            // enough.
            createAllTables(db, false);
        }
    }

    // 更新 调用
    public static class UpgradeOpenHelper extends CreateOpenHelper {
        // 更新数据库 删除 在创建
        public UpgradeOpenHelper(Context context, String name) {
            super(context, name);
        }

        public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        // 更新数据库 删除 在创建
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so that a table which was never created does not make the drop
            // fail. For example, going from version 2 to 3 deletes all rows in all five tables.
            AppDatabaseMaster.dropAllTables(db, true);

            // Reusing onCreate makes the rebuilt tables match the current schema exactly.
            onCreate(db);
        }
    }

    public AppDatabaseMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public AppDatabaseMaster(Database db) {
        // Each registerDaoClass puts a DaoConfig into daoConfigMap, which DaoSession reads by
        // class. An unregistered DAO would make that lookup return null.
        super(db, SCHEMA_VERSION);
        // 注册 表
        registerDaoClass(UserFavVideoSheetDao.class);
        registerDaoClass(HisDataDao.class);
        registerDaoClass(CollDataDao.class);
        registerDaoClass(DownCollDataDao.class);
        registerDaoClass(DownDataDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope means entities loaded through one session are cached by key and reused
        // within that session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static DaoSession openSession(Context ctx, String dbName) {
        // Every call builds a new helper and a new database connection, with no reuse between
        // calls.
        UpgradeOpenHelper helper = new UpgradeOpenHelper(ctx, dbName);
        // Getting the writable database is what triggers onCreate or onUpgrade.
        Database db = helper.getWritableDb();
        AppDatabaseMaster daoMaster = new AppDatabaseMaster(db);
        return daoMaster.newSession();
    }

}

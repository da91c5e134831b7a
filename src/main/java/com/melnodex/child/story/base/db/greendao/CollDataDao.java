/*
 * Maps CollectItem objects to rows of the COLL_DATA SQLite table for greenDAO. createTable and
 * dropTable manage the schema, the two bindValues overloads write an entity's 30 fields into a
 * statement, and the readEntity methods turn a cursor row back into an entity. Binding uses
 * 1-based statement positions and reading uses 0-based cursor columns, both in createTable's
 * column order, so the field at column index k is bound at k+1 and read at offset+k. The _id
 * column is the key: getKey, hasKey and readKey expose it, and updateKeyAfterInsert copies a
 * generated row id back into the entity.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.model.CollectItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.Database;

/**
 * The key type is Long so that a null id can mean the entity has not been inserted yet; hasKey
 * relies on that.
 */
public class CollDataDao extends AbstractDao<CollectItem, Long> {

    /**
     * Table name as used in the SQL below, which spells it out literally rather than reading this
     * constant.
     */
    public static final String TABLENAME = "COLL_DATA";

    public CollDataDao(DaoConfig config) {
        super(config);
    }

    public CollDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps IF NOT EXISTS apart from the table name; with true the
        // statement does nothing if COLL_DATA exists, with false it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // RID is UNIQUE NOT NULL, so a second row with the same rid breaks the constraint; only
        // _id and the text columns may be NULL, which matches the null checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"COLL_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"parent_id\" TEXT," + // 1: parentId
                "\"RID\" INTEGER NOT NULL UNIQUE ," + // 2: rid
                "\"uid\" INTEGER NOT NULL ," + // 3: uid
                "\"name\" TEXT," + // 4: name
                "\"uname\" TEXT," + // 5: uname
                "\"album\" TEXT," + // 6: album
                "\"artist\" TEXT," + // 7: artist
                "\"url\" TEXT," + // 8: url
                "\"summary\" TEXT," + // 9: summary
                "\"duration\" INTEGER NOT NULL ," + // 10: duration
                "\"playcnt\" INTEGER NOT NULL ," + // 11: playCount
                "\"scorecnt\" INTEGER NOT NULL ," + // 12: scoreCount
                "\"request_type\" INTEGER NOT NULL ," + // 13: requestType
                "\"search_key\" TEXT," + // 14: searchKey
                "\"child_num\" INTEGER NOT NULL ," + // 15: childNum
                "\"play_to\" INTEGER NOT NULL ," + // 16: playTo
                "\"series\" INTEGER NOT NULL ," + // 17: series
                "\"is_music\" INTEGER NOT NULL ," + // 18: isMusic
                "\"cate_id\" INTEGER NOT NULL ," + // 19: cateId
                "\"file_size\" INTEGER NOT NULL ," + // 20: fileSize
                "\"res1\" TEXT," + // 21: res1
                "\"res2\" TEXT," + // 22: res2
                "\"res3\" TEXT," + // 23: res3
                "\"download\" INTEGER NOT NULL ," + // 24: download
                "\"img_url\" TEXT," + // 25: imgUrl
                "\"is_vip\" INTEGER NOT NULL ," + // 26: isVip
                "\"res_type\" TEXT," + // 27: resType
                "\"create_time\" INTEGER NOT NULL ," + // 28: collectTime
                "\"cdnhost\" TEXT);"); // 29: cdnHost
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an SQL error rather than a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLL_DATA\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectItem entity) {
        // Null fields below are skipped rather than bound, so without clearing, a reused statement
        // would keep the prior entity's values there; clearing makes every skipped position NULL.
        stmt.clearBindings();

        Long collectId = entity.getCollectId();
        // A null collectId leaves position 1 NULL, so the INTEGER PRIMARY KEY AUTOINCREMENT column
        // gets a new row id on insert, which updateKeyAfterInsert later copies back.
        if (collectId != null) {
            stmt.bindLong(1, collectId);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        // Primitive fields are always bound; rid goes to position 3 because its column index is 2.
        stmt.bindLong(3, entity.getRid());
        stmt.bindLong(4, entity.getUid());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(6, uname);
        }

        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(7, album);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(8, artist);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(10, summary);
        }
        // Positions 11 to 14 are duration, playcnt, scorecnt and request_type, the NOT NULL
        // numeric columns at indices 10 to 13.
        stmt.bindLong(11, entity.getDuration());
        stmt.bindLong(12, entity.getPlayCount());
        stmt.bindLong(13, entity.getScoreCount());
        stmt.bindLong(14, entity.getRequestType());

        String searchKey = entity.getSearchKey();
        if (searchKey != null) {
            stmt.bindString(15, searchKey);
        }
        // Positions 16 to 21 hold child_num through file_size in createTable order; swapping any
        // two would store values in the wrong columns without any error.
        stmt.bindLong(16, entity.getChildNum());
        stmt.bindLong(17, entity.getPlayto());
        stmt.bindLong(18, entity.getSeries());
        stmt.bindLong(19, entity.getIsMusic());
        stmt.bindLong(20, entity.getCateId());
        stmt.bindLong(21, entity.getFileSize());

        // The res1 to res3 columns are filled from the getExtraText getters at positions 22 to 24.
        String res1 = entity.getExtraText1();
        if (res1 != null) {
            stmt.bindString(22, res1);
        }

        String res2 = entity.getExtraText2();
        if (res2 != null) {
            stmt.bindString(23, res2);
        }

        String res3 = entity.getExtraText3();
        if (res3 != null) {
            stmt.bindString(24, res3);
        }
        // download, is_vip and create_time at 25, 27 and 29 sit between nullable text columns, so
        // positions are not grouped by type.
        stmt.bindLong(25, entity.getDownload());

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(26, imgUrl);
        }
        stmt.bindLong(27, entity.getIsVip());

        String resType = entity.getResType();
        if (resType != null) {
            stmt.bindString(28, resType);
        }
        // create_time is written from getCollectTime, so the column name and the entity field
        // differ.
        stmt.bindLong(29, entity.getCollectTime());

        String cdnHost = entity.getCdnHost();
        if (cdnHost != null) {
            // cdnhost is the last column, index 29, so it binds at 30, the highest position used.
            stmt.bindString(30, cdnHost);
        }
    }

    /**
     * Same mapping for Android's own SQLiteStatement; any column change must be made in both
     * overloads, in the same order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectItem entity) {
        // Cleared for the same reason as in the DatabaseStatement overload.
        stmt.clearBindings();

        Long collectId = entity.getCollectId();
        if (collectId != null) {
            stmt.bindLong(1, collectId);
        }

        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        stmt.bindLong(3, entity.getRid());
        stmt.bindLong(4, entity.getUid());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(6, uname);
        }

        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(7, album);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(8, artist);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(9, url);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(10, summary);
        }
        stmt.bindLong(11, entity.getDuration());
        stmt.bindLong(12, entity.getPlayCount());
        stmt.bindLong(13, entity.getScoreCount());
        stmt.bindLong(14, entity.getRequestType());

        String searchKey = entity.getSearchKey();
        if (searchKey != null) {
            stmt.bindString(15, searchKey);
        }
        stmt.bindLong(16, entity.getChildNum());
        stmt.bindLong(17, entity.getPlayto());
        stmt.bindLong(18, entity.getSeries());
        stmt.bindLong(19, entity.getIsMusic());
        stmt.bindLong(20, entity.getCateId());
        stmt.bindLong(21, entity.getFileSize());

        String res1 = entity.getExtraText1();
        if (res1 != null) {
            stmt.bindString(22, res1);
        }

        String res2 = entity.getExtraText2();
        if (res2 != null) {
            stmt.bindString(23, res2);
        }

        String res3 = entity.getExtraText3();
        if (res3 != null) {
            stmt.bindString(24, res3);
        }
        stmt.bindLong(25, entity.getDownload());

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(26, imgUrl);
        }
        stmt.bindLong(27, entity.getIsVip());

        String resType = entity.getResType();
        if (resType != null) {
            stmt.bindString(28, resType);
        }
        stmt.bindLong(29, entity.getCollectTime());

        String cdnHost = entity.getCdnHost();
        if (cdnHost != null) {
            stmt.bindString(30, cdnHost);
        }

    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so it is read at offset itself; a
        // NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public CollectItem readEntity(Cursor cursor, int offset) {
        // offset is where this entity's 30 columns start in the cursor; for example, with offset
        // 5, rid is read from column 7 and cdnhost from column 34.
        CollectItem entity = new CollectItem( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // parentId
                cursor.getInt(offset + 2), // rid
                cursor.getLong(offset + 3), // uid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uname
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // album
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // artist
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // url
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // summary
                cursor.getInt(offset + 10), // duration
                cursor.getLong(offset + 11), // playCount
                cursor.getInt(offset + 12), // scoreCount
                cursor.getInt(offset + 13), // requestType
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // searchKey
                cursor.getInt(offset + 15), // childNum
                cursor.getInt(offset + 16), // playTo
                cursor.getInt(offset + 17), // series
                cursor.getInt(offset + 18), // isMusic
                cursor.getInt(offset + 19), // cateId
                cursor.getInt(offset + 20), // fileSize
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // res1
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // res2
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // res3
                cursor.getInt(offset + 24), // download
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // imgUrl
                cursor.getInt(offset + 26), // isVip
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // resType
                cursor.getLong(offset + 28), // collectTime
                cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29) // cdnHost
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, CollectItem entity, int offset) {
        // Refills an existing instance from the same columns, so its identity is kept while every
        // value, nulls included, is overwritten.
        entity.setCollectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRid(cursor.getInt(offset + 2));
        entity.setUid(cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAlbum(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setArtist(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSummary(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDuration(cursor.getInt(offset + 10));
        // playcnt is read as a long, like uid and create_time; the other NOT NULL numbers are read
        // as ints.
        entity.setPlayCount(cursor.getLong(offset + 11));
        entity.setScoreCount(cursor.getInt(offset + 12));
        entity.setRequestType(cursor.getInt(offset + 13));
        entity.setSearchKey(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setChildNum(cursor.getInt(offset + 15));
        entity.setPlayto(cursor.getInt(offset + 16));
        entity.setSeries(cursor.getInt(offset + 17));
        entity.setIsMusic(cursor.getInt(offset + 18));
        entity.setCateId(cursor.getInt(offset + 19));
        entity.setFileSize(cursor.getInt(offset + 20));
        entity.setExtraText1(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setExtraText2(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setExtraText3(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setDownload(cursor.getInt(offset + 24));
        entity.setImgUrl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setIsVip(cursor.getInt(offset + 26));
        entity.setResType(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setCollectTime(cursor.getLong(offset + 28));
        entity.setCdnHost(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(CollectItem entity, long rowId) {
        // Called after an insert with SQLite's row id; writing it into collectId makes later
        // getKey and hasKey calls see the row as stored.
        entity.setCollectId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(CollectItem entity) {
        // A null entity gives a null key rather than an exception.
        if (entity != null) {
            return entity.getCollectId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(CollectItem entity) {
        // Unlike getKey, this dereferences entity, so it needs a non-null entity; an entity with a
        // null collectId counts as keyless.
        return entity.getCollectId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Reports the entity as mutable; updateKeyAfterInsert and the in-place readEntity both
        // change an existing instance through its setters.
        return true;
    }

    /**
     * Properties of entity CollectItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is marked as the primary key; its ordinal 0 and column _id match readKey and the
         * first bind position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "parent_id");
        /**
         * Each ordinal equals the column index used by readEntity, so Rid, with ordinal 2, is read
         * from cursor column offset+2.
         */
        public final static Property Rid = new Property(2, int.class, "rid", false, "RID");
        public final static Property Uid = new Property(3, long.class, "uid", false, "uid");
        public final static Property Name = new Property(4, String.class, "name", false, "name");
        public final static Property Uname = new Property(5, String.class, "uname", false, "uname");
        public final static Property Album = new Property(6, String.class, "album", false, "album");
        public final static Property Artist = new Property(7, String.class, "artist", false, "artist");
        public final static Property Url = new Property(8, String.class, "url", false, "url");
        public final static Property Summary = new Property(9, String.class, "summary", false, "summary");
        public final static Property Duration = new Property(10, int.class, "duration", false, "duration");
        /**
         * Property names follow the columns here, so Playcnt and Scorecnt use playcnt and
         * scorecnt, while the entity getters are getPlayCount and getScoreCount.
         */
        public final static Property Playcnt = new Property(11, long.class, "playcnt", false, "playcnt");
        public final static Property Scorecnt = new Property(12, int.class, "scorecnt", false, "scorecnt");
        public final static Property RequestType = new Property(13, int.class, "requestType", false, "request_type");
        public final static Property SearchKey = new Property(14, String.class, "searchKey", false, "search_key");
        public final static Property ChildNum = new Property(15, int.class, "childNum", false, "child_num");
        public final static Property PlayTo = new Property(16, int.class, "playTo", false, "play_to");
        public final static Property Series = new Property(17, int.class, "series", false, "series");
        public final static Property IsMusic = new Property(18, int.class, "isMusic", false, "is_music");
        public final static Property CateId = new Property(19, int.class, "cateId", false, "cate_id");
        public final static Property FileSize = new Property(20, int.class, "fileSize", false, "file_size");
        public final static Property Res1 = new Property(21, String.class, "res1", false, "res1");
        public final static Property Res2 = new Property(22, String.class, "res2", false, "res2");
        public final static Property Res3 = new Property(23, String.class, "res3", false, "res3");
        public final static Property Download = new Property(24, int.class, "download", false, "download");
        public final static Property ImgUrl = new Property(25, String.class, "imgUrl", false, "img_url");
        public final static Property IsVip = new Property(26, int.class, "isVip", false, "is_vip");
        public final static Property ResType = new Property(27, String.class, "resType", false, "res_type");
        /**
         * CreateTime names the create_time column, which the entity exposes as collectTime.
         */
        public final static Property CreateTime = new Property(28, long.class, "createTime", false, "create_time");
        public final static Property Cdnhost = new Property(29, String.class, "cdnhost", false, "cdnhost");
    }

}

/*
 * Stores DownloadCollectItem objects as rows of one SQLite table with 39 columns, keyed by a Long
 * row id, through greenDAO's AbstractDao. Several pieces describe one column layout and must
 * change together: the Properties ordinals, the column order in createTable, the bind positions in
 * both bindValues methods and the cursor indexes in both readEntity methods. Column n is ordinal
 * n, bind position n + 1 and cursor index offset + n. On write, greenDAO calls bindValues, and
 * after an insert updateKeyAfterInsert copies the new row id into the entity; on read it calls
 * readKey and readEntity. Text columns may hold NULL, while every numeric column except the key is
 * NOT NULL.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.model.DownloadCollectItem;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 DAO for table "DOWN_COLL_DATA".
*/
public class DownCollDataDao extends AbstractDao<DownloadCollectItem, Long> {

    /**
     * The table name for queries; it has to equal the quoted name that createTable and dropTable
     * spell out in their SQL rather than taking it from this constant.
     */
    public static final String TABLENAME = "DOWN_COLL_DATA";

    /**
     * Properties of entity DownloadCollectItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the ordinal, the Java type, the entity property name, whether it is
         * the primary key and the SQL column name; only Id is flagged as key, mapped to the _id
         * column, and its column accepts NULL so an entity without an id gets one from SQLite on
         * insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "parent_id");
        /**
         * The column name is upper case (RID), unlike the others, and carries NOT NULL UNIQUE, so
         * a plain insert of a second row with an existing rid fails with a constraint error.
         */
        public final static Property Rid = new Property(2, int.class, "rid", false, "RID");
        /**
         * uid is a long in Java and is read back with getLong, so values beyond the int range
         * survive the round trip.
         */
        public final static Property Uid = new Property(3, long.class, "uid", false, "uid");
        public final static Property Name = new Property(4, String.class, "name", false, "name");
        public final static Property Uname = new Property(5, String.class, "uname", false, "uname");
        public final static Property Album = new Property(6, String.class, "album", false, "album");
        public final static Property Artist = new Property(7, String.class, "artist", false, "artist");
        public final static Property Url = new Property(8, String.class, "url", false, "url");
        public final static Property Summary = new Property(9, String.class, "summary", false, "summary");
        public final static Property Duration = new Property(10, int.class, "duration", false, "duration");
        public final static Property Playcnt = new Property(11, long.class, "playcnt", false, "playcnt");
        public final static Property Scorecnt = new Property(12, int.class, "scorecnt", false, "scorecnt");
        /**
         * From here on the property names are camel case while the columns are snake case, e.g.
         * requestType maps to request_type; query code should use these constants instead of
         * writing column names by hand.
         */
        public final static Property RequestType = new Property(13, int.class, "requestType", false, "request_type");
        public final static Property SearchKey = new Property(14, String.class, "searchKey", false, "search_key");
        public final static Property ChildNum = new Property(15, int.class, "childNum", false, "child_num");
        public final static Property PlayTo = new Property(16, int.class, "playTo", false, "play_to");
        public final static Property Series = new Property(17, int.class, "series", false, "series");
        public final static Property IsMusic = new Property(18, int.class, "isMusic", false, "is_music");
        public final static Property CateId = new Property(19, int.class, "cateId", false, "cate_id");
        public final static Property FileSize = new Property(20, int.class, "fileSize", false, "file_size");
        /**
         * Columns res1 to res3 are filled from getExtraText1 to getExtraText3 in bindValues and
         * read back with the matching setters, so the entity accessors do not share these names.
         */
        public final static Property Res1 = new Property(21, String.class, "res1", false, "res1");
        public final static Property Res2 = new Property(22, String.class, "res2", false, "res2");
        public final static Property Res3 = new Property(23, String.class, "res3", false, "res3");
        public final static Property Download = new Property(24, int.class, "download", false, "download");
        public final static Property ImgUrl = new Property(25, String.class, "imgUrl", false, "img_url");
        public final static Property IsVip = new Property(26, int.class, "isVip", false, "is_vip");
        public final static Property ResType = new Property(27, String.class, "resType", false, "res_type");
        public final static Property CollType = new Property(28, int.class, "collType", false, "coll_type");
        /**
         * createTime is written from getCollectTime and read back with setCollectTime.
         */
        public final static Property CreateTime = new Property(29, long.class, "createTime", false, "create_time");
        /**
         * playProg and downloadingNums (ordinals 30 and 31) are written from getExtraInt1 and
         * getExtraInt2.
         */
        public final static Property PlayProg = new Property(30, int.class, "playProg", false, "play_prog");
        public final static Property DownloadingNums = new Property(31, int.class, "downloadingNums", false, "downloading_nums");
        public final static Property VideoUrl = new Property(32, String.class, "videoUrl", false, "video_url");
        public final static Property VideoId = new Property(33, int.class, "videoId", false, "video_id");
        public final static Property AudioUrl = new Property(34, String.class, "audioUrl", false, "audio_url");
        /**
         * aId is written from getAid2 and read back through setAid.
         */
        public final static Property AId = new Property(35, int.class, "aId", false, "a_id");
        /**
         * Ordinals run from 0 to 38 with no gap; a new column would take ordinal 39, bind position
         * 40 and cursor index offset + 39.
         */
        public final static Property AColId= new Property(36, int.class, "aColId", false, "acol_id");
        public final static Property VColId= new Property(37, int.class, "vColId", false, "vcol_id");
        /**
         * The last column, bound at position 39, the highest placeholder the bind methods use.
         */
        public final static Property Cdnhost= new Property(38, String.class, "cdnhost", false, "cdnhost");
    }

    /**
     * Builds the DAO without a session; both constructors only hand their arguments to
     * AbstractDao.
     */
    public DownCollDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the constructor above, but also passes the owning DaoSession up to AbstractDao.
     */
    public DownCollDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on the INTEGER PRIMARY KEY makes _id the SQLite rowid and stops SQLite
        // from reusing ids of deleted rows; the NOT NULL numeric columns have no defaults, so
        // every insert must bind them, which bindValues does.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWN_COLL_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"parent_id\" TEXT," + // 1: parent_id
                "\"RID\" INTEGER NOT NULL UNIQUE ," + // 2: RID
                "\"uid\" INTEGER NOT NULL ," + // 3: uid
                "\"name\" TEXT," + // 4: name
                "\"uname\" TEXT," + // 5: uname
                "\"album\" TEXT," + // 6: album
                "\"artist\" TEXT," + // 7: artist
                "\"url\" TEXT," + // 8: url
                "\"summary\" TEXT," + // 9: summary
                "\"duration\" INTEGER NOT NULL ," + // 10: duration
                "\"playcnt\" INTEGER NOT NULL ," + // 11: playcnt
                "\"scorecnt\" INTEGER NOT NULL ," + // 12: scorecnt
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
                "\"coll_type\" INTEGER NOT NULL ," + // 28: collType
                "\"create_time\" INTEGER NOT NULL ," + // 29: createTime
                "\"play_prog\" INTEGER NOT NULL ," + // 30: playProg
                "\"downloading_nums\" INTEGER NOT NULL ," + // 31: downloadingNums
                "\"video_url\" TEXT," + // 32: videoUrl
                "\"video_id\" INTEGER NOT NULL ," + // 33: videoId
                "\"audio_url\" TEXT," + // 34: audioUrl
                "\"a_id\" INTEGER NOT NULL ," + // 35: aId
                "\"acol_id\" INTEGER NOT NULL ," + //36: aColId
                "\"vcol_id\" INTEGER NOT NULL ," + //37: vColId
                "\"cdnhost\" TEXT" + // 38: cdnhost
                ");");
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is true, dropping a missing table does nothing; when it is false, SQLite
        // raises an error for a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWN_COLL_DATA\"";
        db.execSQL(sql);
    }

    /**
     * Fills one prepared statement whose placeholders follow the createTable column order,
     * parameter i holding the column of ordinal i - 1; for example rid (ordinal 2) goes to
     * parameter 3 and cdnHost (ordinal 38) to parameter 39.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadCollectItem entity) {
        // Clearing first resets every parameter to NULL, so a null field skipped below binds NULL
        // rather than a value left over from an earlier use of the same statement.
        stmt.clearBindings();
 
        // A null collId leaves parameter 1 NULL, which lets SQLite assign a fresh _id on insert.
        Long collId = entity.getCollId();
        if (collId != null) {
            stmt.bindLong(1, collId);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        // These columns are NOT NULL, so they are bound without a null check; int values are
        // widened to long by bindLong without change.
        stmt.bindLong(3, entity.getRid());
        stmt.bindLong(4, entity.getUid());
 
        String name = entity.getName();
        // Null strings are skipped rather than bound as empty text, so the column stays NULL and
        // readEntity returns null for it.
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
        // Getter and column names differ here: getPlayCount feeds playcnt and getScoreCount feeds
        // scorecnt.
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
 
        // Bind positions 22 to 24 are the res1, res2 and res3 columns.
        String extraText1 = entity.getExtraText1();
        if (extraText1 != null) {
            stmt.bindString(22, extraText1);
        }
 
        String extraText2 = entity.getExtraText2();
        if (extraText2 != null) {
            stmt.bindString(23, extraText2);
        }
 
        String extraText3 = entity.getExtraText3();
        if (extraText3 != null) {
            stmt.bindString(24, extraText3);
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
        stmt.bindLong(29, entity.getCollectType());
        // Position 30 is create_time; positions 31 and 32 are play_prog and downloading_nums.
        stmt.bindLong(30, entity.getCollectTime());
        stmt.bindLong(31, entity.getExtraInt1());
        stmt.bindLong(32, entity.getExtraInt2());
 
        String video = entity.getVideo();
        if (video != null) {
            stmt.bindString(33, video);
        }
        stmt.bindLong(34, entity.getVideoId());
 
        String audio = entity.getAudio();
        if (audio != null) {
            stmt.bindString(35, audio);
        }
        // getAid2 feeds a_id at position 36, followed by acol_id and vcol_id.
        stmt.bindLong(36, entity.getAid2());
        stmt.bindLong(37, entity.getAcolId());
        stmt.bindLong(38, entity.getVcolId());
 
        String cdnHost = entity.getCdnHost();
        if (cdnHost != null) {
            stmt.bindString(39, cdnHost);
        }
    }

    /**
     * Same binding as the method above but for Android's own SQLiteStatement; the two copies must
     * list the same getters at the same positions, or rows written through one statement type will
     * differ from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadCollectItem entity) {
        // As in the other overload, skipped nulls only reach SQLite as NULL because the bindings
        // are cleared here.
        stmt.clearBindings();
 
        Long collId = entity.getCollId();
        if (collId != null) {
            stmt.bindLong(1, collId);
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
 
        String extraText1 = entity.getExtraText1();
        if (extraText1 != null) {
            stmt.bindString(22, extraText1);
        }
 
        String extraText2 = entity.getExtraText2();
        if (extraText2 != null) {
            stmt.bindString(23, extraText2);
        }
 
        String extraText3 = entity.getExtraText3();
        if (extraText3 != null) {
            stmt.bindString(24, extraText3);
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
        stmt.bindLong(29, entity.getCollectType());
        stmt.bindLong(30, entity.getCollectTime());
        stmt.bindLong(31, entity.getExtraInt1());
        stmt.bindLong(32, entity.getExtraInt2());
 
        String video = entity.getVideo();
        if (video != null) {
            stmt.bindString(33, video);
        }
        stmt.bindLong(34, entity.getVideoId());
 
        String audio = entity.getAudio();
        if (audio != null) {
            stmt.bindString(35, audio);
        }
        stmt.bindLong(36, entity.getAid2());
        stmt.bindLong(37, entity.getAcolId());
        stmt.bindLong(38, entity.getVcolId());

        String cdnHost = entity.getCdnHost();
        if (cdnHost != null) {
            stmt.bindString(39, cdnHost);
        }
    }

    /**
     * Reads only the primary key; offset is the cursor index where this entity's columns begin, 0
     * when the query selects only this table.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields null rather than 0, matching the nullable Long key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadCollectItem readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which has to match ordinals 0 to 38.
        // The key and text columns are checked with isNull so NULL becomes Java null, while NOT
        // NULL numeric columns are read directly; with offset 5, for example, rid comes from
        // cursor index 7.
        DownloadCollectItem entity = new DownloadCollectItem(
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
            cursor.getLong(offset + 11), // playcnt
            cursor.getInt(offset + 12), // scorecnt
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
            cursor.getInt(offset + 28), // collType
            cursor.getLong(offset + 29), // createTime
            cursor.getInt(offset + 30), // playProg
            cursor.getInt(offset + 31), // downloadingNums
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // videoUrl
            cursor.getInt(offset + 33), // videoId
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // audioUrl
            cursor.getInt(offset + 35), // aId
            cursor.getInt(offset + 36), // aColId
            cursor.getInt(offset + 37), // vColId
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38) // cdnhost
        );
        // Returns a new instance; the overload below reloads an existing one instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadCollectItem entity, int offset) {
        // Overwrites all 39 fields of an already loaded entity in place, using the same cursor
        // indexes as the constructor call above, so the instance reflects the current row.
        entity.setCollId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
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
        entity.setCollectType(cursor.getInt(offset + 28));
        entity.setCollectTime(cursor.getLong(offset + 29));
        entity.setExtraInt1(cursor.getInt(offset + 30));
        entity.setExtraInt2(cursor.getInt(offset + 31));
        entity.setVideo(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setVideoId(cursor.getInt(offset + 33));
        entity.setAudio(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        // The a_id value at offset + 35 is set with setAid, while bindValues reads it with
        // getAid2.
        entity.setAid(cursor.getInt(offset + 35));
        entity.setAcolId(cursor.getInt(offset + 36));
        entity.setVcolId(cursor.getInt(offset + 37));
        entity.setCdnHost(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DownloadCollectItem entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, the rowId returned by the insert is the new _id;
        // writing it back gives the entity its key, e.g. the first insert into an empty table
        // gives rowId 1 and collId 1.
        entity.setCollId(rowId);
        // Returns the same id, boxed, as the key greenDAO records for the entity.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DownloadCollectItem entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getCollId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update operations on entities of this type.
        return true;
    }
    
    /**
     * Unlike getKey, this dereferences entity directly, so the entity must be non-null.
     */
    @Override
    public boolean hasKey(DownloadCollectItem entity) {
        // True once collId holds a value, whether set by updateKeyAfterInsert, by readEntity or by
        // the caller.
        return entity.getCollId() != null;
    }
}

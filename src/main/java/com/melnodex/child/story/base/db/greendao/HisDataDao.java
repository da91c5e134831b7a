/*
 * Maps HistoryItem objects to rows of the SQLite table HIS_DATA for greenDAO, which calls these
 * overrides when it inserts, updates, loads and refreshes entities. Several places describe the
 * same 43 columns: the Properties ordinals, the column order in createTable, the 1-based bind
 * indexes in both bindValues methods and the cursor offsets in both readEntity methods. A column
 * added or moved therefore has to change all of them in step. Writes go from entity to statement
 * through bindValues, and reads go from cursor to entity through readEntity. The _id key is either
 * supplied by the entity or assigned by SQLite and then copied back by updateKeyAfterInsert.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.model.HistoryItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "HIS_DATA".
*/
public class HisDataDao extends AbstractDao<HistoryItem, Long> {

    /**
     * Same name as the literal "HIS_DATA" in createTable and dropTable; those SQL strings do not
     * read this constant, so a rename has to touch all three places.
     */
    public static final String TABLENAME = "HIS_DATA";

    /**
     * Properties of entity HistoryItem.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes the column ordinal, Java type, entity field name, a primary-key flag
         * and the SQL column name. Ordinal n is read at cursor index offset + n in readEntity and
         * bound at index n + 1 in bindValues. Id is the only primary-key property, and its Long
         * type lets it be null before insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "parent_id");
        /**
         * The column is spelled "RID" in upper case and declared UNIQUE, so query conditions built
         * from this Property use that name, and a second row with an equal rid breaks the
         * constraint.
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
         * Playcnt, Uid and CreateTime are the only long-typed non-key properties; the other
         * numeric ones are int and are widened by bindLong when written.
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
        /**
         * The res1, res2 and res3 columns are filled from getThumbUrl, getThumbLocal and
         * getBannerUrl in bindValues and read back through the matching setters, so these field
         * names differ from the accessors on HistoryItem.
         */
        public final static Property Res1 = new Property(21, String.class, "res1", false, "res1");
        public final static Property Res2 = new Property(22, String.class, "res2", false, "res2");
        public final static Property Res3 = new Property(23, String.class, "res3", false, "res3");
        public final static Property Download = new Property(24, int.class, "download", false, "download");
        public final static Property ImgUrl = new Property(25, String.class, "imgUrl", false, "img_url");
        public final static Property IsVip = new Property(26, int.class, "isVip", false, "is_vip");
        public final static Property ResType = new Property(27, String.class, "resType", false, "res_type");
        public final static Property HisType = new Property(28, int.class, "hisType", false, "his_type");
        /**
         * ChildId, ChildName, CreateTime and PlayProg are written from getSubIndex, getTag,
         * getTimestamp and getPosition, and VideoUrl, VideoId and AudioUrl come from getVideo,
         * getVideoid and getAudio. Queries reach those columns only through these Properties, not
         * the accessor names.
         */
        public final static Property ChildId = new Property(29, int.class, "childId", false, "child_id");
        public final static Property ChildName = new Property(30, String.class, "childName", false, "child_name");
        public final static Property CreateTime = new Property(31, long.class, "createTime", false, "create_time");
        public final static Property PlayProg = new Property(32, int.class, "playProg", false, "play_prog");
        public final static Property RootId = new Property(33, int.class, "rootId", false, "root_id");
        public final static Property Score = new Property(34, String.class, "score", false, "score");
        public final static Property VideoUrl = new Property(35, String.class, "videoUrl", false, "video_url");
        public final static Property VideoId = new Property(36, int.class, "videoId", false, "video_id");
        public final static Property AudioUrl = new Property(37, String.class, "audioUrl", false, "audio_url");
        public final static Property AId = new Property(38, int.class, "aId", false, "a_id");
        public final static Property AColId = new Property(39, int.class, "aColId", false, "acol_id");
        public final static Property VColId = new Property(40, int.class, "vColId", false, "vcol_id");
        public final static Property Cdnhost = new Property(41, String.class, "cdnhost", false, "cdnhost");
        public final static Property Banlist = new Property(42, int.class, "banlist", false, "banlist");
    }


    /**
     * Takes the table setup from the DaoConfig without a DaoSession.
     */
    public HisDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session variant, through which greenDAO hands its DaoSession to AbstractDao.
     */
    public HisDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "HIS_DATA" (...),
        // so running it against a database that already has the table does nothing instead of
        // failing. With false, an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column backed by a primitive field is NOT NULL, because bindValues always binds it
        // and readEntity reads it without an isNull check; only _id and the String columns may
        // hold NULL. AUTOINCREMENT on _id lets SQLite assign the key when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"HIS_DATA\" (" +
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
                "\"his_type\" INTEGER NOT NULL ," + // 28: hisType
                "\"child_id\" INTEGER NOT NULL ," + // 29: childId
                "\"child_name\" TEXT," + // 30: childName
                "\"create_time\" INTEGER NOT NULL ," + // 31: createTime
                "\"play_prog\" INTEGER NOT NULL ," + // 32: playProg
                "\"root_id\" INTEGER NOT NULL ," + // 33: rootId
                "\"score\" TEXT," + // 34: score
                "\"video_url\" TEXT," + // 35: videoUrl
                "\"video_id\" INTEGER NOT NULL ," + // 36: videoId
                "\"audio_url\" TEXT," + // 37: audioUrl
                "\"a_id\" INTEGER NOT NULL ," + // 38: aId
                "\"acol_id\" INTEGER NOT NULL ," + // 39: aColId
                "\"vcol_id\" INTEGER NOT NULL ," + // 40: vColId
                "\"cdnhost\" TEXT," + // 41: cdnhost
                "\"banlist\" INTEGER NOT NULL );"); // 42: banlist
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For ifExists true the SQL is DROP TABLE IF EXISTS "HIS_DATA", which does nothing when
        // the table is absent. False yields DROP TABLE "HIS_DATA", which fails in that case. All
        // stored rows go with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HIS_DATA\"";
        db.execSQL(sql);
    }

    /**
     * Copies every field of the entity into the insert or update statement. Each field goes to
     * bind index = Property ordinal + 1, because SQL parameters count from 1; for example Rid,
     * ordinal 2, goes to index 3. This must stay identical to the SQLiteStatement overload below,
     * since greenDAO may call either.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryItem entity) {
        // greenDAO reuses its prepared statements across entities, and null fields are skipped
        // rather than bound. Without this clear, a null name would keep the previous entity's
        // value instead of becoming NULL.
        stmt.clearBindings();
 
        // A null id stays unbound, so the _id parameter is NULL and SQLite assigns the next
        // AUTOINCREMENT value; a non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        // Primitive getters cannot return null, so these values are bound unconditionally to
        // satisfy the NOT NULL columns.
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
 
        // res1, res2 and res3 at indexes 22 to 24 take getThumbUrl, getThumbLocal and
        // getBannerUrl; the local variable names follow the columns, not the getters.
        String res1 = entity.getThumbUrl();
        if (res1 != null) {
            stmt.bindString(22, res1);
        }
 
        String res2 = entity.getThumbLocal();
        if (res2 != null) {
            stmt.bindString(23, res2);
        }
 
        String res3 = entity.getBannerUrl();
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
        stmt.bindLong(29, entity.getHistoryType());
        // child_id (index 30) comes from getSubIndex and child_name (index 31) from getTag, so the
        // stored column and the accessor have different names here.
        stmt.bindLong(30, entity.getSubIndex());
 
        String childName = entity.getTag();
        if (childName != null) {
            stmt.bindString(31, childName);
        }
        // create_time at index 32 is taken from getTimestamp, and play_prog at 33 from
        // getPosition.
        stmt.bindLong(32, entity.getTimestamp());
        stmt.bindLong(33, entity.getPosition());
        stmt.bindLong(34, entity.getRootId());
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(35, score);
        }
 
        // video_url, video_id and audio_url (indexes 36 to 38) come from getVideo, getVideoid and
        // getAudio.
        String videoUrl = entity.getVideo();
        if (videoUrl != null) {
            stmt.bindString(36, videoUrl);
        }
        stmt.bindLong(37, entity.getVideoid());
 
        String audioUrl = entity.getAudio();
        if (audioUrl != null) {
            stmt.bindString(38, audioUrl);
        }
        stmt.bindLong(39, entity.getAid());
        stmt.bindLong(40, entity.getAcolid());
        stmt.bindLong(41, entity.getVcolid());
 
        String cdnhost = entity.getCdnhost();
        if (cdnhost != null) {
            stmt.bindString(42, cdnhost);
        }
        // banlist is the last column, ordinal 42, so its bind index 43 is the highest. A column
        // appended after it would take index 44 here and offset + 43 in readEntity.
        stmt.bindLong(43, entity.getBanlist());
    }

    /**
     * Same bindings as the DatabaseStatement overload above, but against the Android
     * SQLiteStatement type. A change to one has to be copied to the other, or entities would be
     * written differently depending on which statement type is in use.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryItem entity) {
        // Cleared for the same reason as above: skipped null fields must not inherit values bound
        // for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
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
 
        String res1 = entity.getThumbUrl();
        if (res1 != null) {
            stmt.bindString(22, res1);
        }
 
        String res2 = entity.getThumbLocal();
        if (res2 != null) {
            stmt.bindString(23, res2);
        }
 
        String res3 = entity.getBannerUrl();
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
        stmt.bindLong(29, entity.getHistoryType());
        stmt.bindLong(30, entity.getSubIndex());
 
        String childName = entity.getTag();
        if (childName != null) {
            stmt.bindString(31, childName);
        }
        stmt.bindLong(32, entity.getTimestamp());
        stmt.bindLong(33, entity.getPosition());
        stmt.bindLong(34, entity.getRootId());
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(35, score);
        }
 
        String videoUrl = entity.getVideo();
        if (videoUrl != null) {
            stmt.bindString(36, videoUrl);
        }
        stmt.bindLong(37, entity.getVideoid());
 
        String audioUrl = entity.getAudio();
        if (audioUrl != null) {
            stmt.bindString(38, audioUrl);
        }
        stmt.bindLong(39, entity.getAid());
        stmt.bindLong(40, entity.getAcolid());
        stmt.bindLong(41, entity.getVcolid());
 
        String cdnhost = entity.getCdnhost();
        if (cdnhost != null) {
            stmt.bindString(42, cdnhost);
        }
        stmt.bindLong(43, entity.getBanlist());
    }

    /**
     * Returns the entity's _id value. The result is null both for a null entity and for one that
     * has no id yet.
     */
    @Override
    public Long getKey(HistoryItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Returning true tells greenDAO that HistoryItem rows may be changed through update calls, not
     * only inserted and deleted.
     */
    @Override 
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at column offset + 0, the _id position. The isNull check keeps a NULL _id
        // as a null key rather than reading it as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new HistoryItem from the row, passing all 43 columns positionally to its
     * constructor in ordinal order, so the argument order must match that constructor exactly.
     * offset is the cursor index where this table's columns begin: for a plain query it is 0, and
     * with offset 5 the rid would be read from column 7.
     */
    @Override
    public HistoryItem readEntity(Cursor cursor, int offset) {
        // String and Long columns pass null when the cell is NULL; primitive columns are read
        // directly, since the schema declares them NOT NULL.
        HistoryItem entity = new HistoryItem(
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
            cursor.getInt(offset + 28), // hisType
            cursor.getInt(offset + 29), // childId
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // childName
            cursor.getLong(offset + 31), // createTime
            cursor.getInt(offset + 32), // playProg
            cursor.getInt(offset + 33), // rootId
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // score
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // videoUrl
            cursor.getInt(offset + 36), // videoId
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // audioUrl
            cursor.getInt(offset + 38), // aId
            cursor.getInt(offset + 39), // aColId
            cursor.getInt(offset + 40), // vColId
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // cdnhost
            cursor.getInt(offset + 42) // banlist
        );
        return entity;
    }
     
    /**
     * Overwrites the fields of an existing HistoryItem from the row instead of allocating a new
     * one, which greenDAO uses when refreshing an entity it already holds. The offsets match the
     * constructor path above column for column.
     */
    @Override
    public void readEntity(Cursor cursor, HistoryItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRid(cursor.getInt(offset + 2));
        // uid, playcnt and create_time are read with getLong to keep the full range of their long
        // properties; the rest of the numeric columns use getInt to match their int properties.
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
        // res1 to res3 go back into setThumbUrl, setThumbLocal and setBannerUrl, mirroring how
        // bindValues wrote them.
        entity.setThumbUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setThumbLocal(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setBannerUrl(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setDownload(cursor.getInt(offset + 24));
        entity.setImgUrl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setIsVip(cursor.getInt(offset + 26));
        entity.setResType(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setHistoryType(cursor.getInt(offset + 28));
        // child_id, child_name, create_time and play_prog return through setSubIndex, setTag,
        // setTimestamp and setPosition. These are the setters paired with the getters that
        // bindValues reads.
        entity.setSubIndex(cursor.getInt(offset + 29));
        entity.setTag(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setTimestamp(cursor.getLong(offset + 31));
        entity.setPosition(cursor.getInt(offset + 32));
        entity.setRootId(cursor.getInt(offset + 33));
        entity.setScore(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setVideo(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setVideoid(cursor.getInt(offset + 36));
        entity.setAudio(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setAid(cursor.getInt(offset + 38));
        entity.setAcolid(cursor.getInt(offset + 39));
        entity.setVcolid(cursor.getInt(offset + 40));
        entity.setCdnhost(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setBanlist(cursor.getInt(offset + 42));
     }
    
    /**
     * Called after an insert with the row id SQLite returned. Since _id is declared INTEGER
     * PRIMARY KEY, it is the rowid itself, so this value is the stored key. Writing it into the
     * entity makes a later hasKey true and lets update or delete find the row. The returned value
     * is the key greenDAO files the entity under.
     */
    @Override
    protected final Long updateKeyAfterInsert(HistoryItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null id means the entity has no row key yet; greenDAO's save() inserts in that case and
     * updates otherwise.
     */
    @Override
    public boolean hasKey(HistoryItem entity) {
        return entity.getId() != null;
    }
    
}

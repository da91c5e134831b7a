/*
 * Maps StoryRecord objects to rows of the SQLite table DOWN_DATA through greenDAO's AbstractDao,
 * keyed by a Long held in the "_id" column. The schema is created and dropped by the static table
 * methods. The two bindValues overloads copy an entity's fields into statement parameters 1 to 42,
 * and the readEntity methods copy cursor columns offset+0 to offset+41 back into a new or existing
 * entity. One ordering rule ties these together: a field's Property ordinal, its position in
 * CREATE TABLE, its cursor offset and its bind index minus one must all be the same number. After
 * an insert, the row id SQLite assigns is written back into the entity as its key.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.collect.model.StoryRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "DOWN_DATA".
*/
public class DownDataDao extends AbstractDao<StoryRecord, Long> {

    /**
     * The same name is also written as a quoted literal inside createTable and dropTable, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "DOWN_DATA";

    /**
     * Properties of entity StoryRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, the Java type, the entity field name, a primary-key flag
         * and the column name. Only Id has the primary-key flag set, and its column is "_id".
         * Ordinals run from 0 without gaps, and each one is the field's cursor offset. For
         * example, Duration has ordinal 10, so it is bound at parameter 11 and read from
         * offset+10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "parent_id");
        /**
         * This is the only column named in upper case ("RID"). Queries built from this property
         * use that exact name. In CREATE TABLE the column is NOT NULL UNIQUE, so two rows cannot
         * share a rid value.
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
         * Playcnt and Uid are long-typed, so they are read with getLong. Int-typed properties are
         * read with getInt.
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
         * The res1, res2 and res3 columns are filled from the entity's thumb URL, local thumb and
         * banner URL getters in bindValues.
         */
        public final static Property Res1 = new Property(21, String.class, "res1", false, "res1");
        public final static Property Res2 = new Property(22, String.class, "res2", false, "res2");
        public final static Property Res3 = new Property(23, String.class, "res3", false, "res3");
        public final static Property Download = new Property(24, int.class, "download", false, "download");
        public final static Property ImgUrl = new Property(25, String.class, "imgUrl", false, "img_url");
        public final static Property IsVip = new Property(26, int.class, "isVip", false, "is_vip");
        public final static Property ResType = new Property(27, String.class, "resType", false, "res_type");
        public final static Property DownType = new Property(28, int.class, "downType", false, "down_type");
        public final static Property CreateTime = new Property(29, long.class, "createTime", false, "create_time");
        public final static Property Prog = new Property(30, int.class, "prog", false, "prog");
        /**
         * The field name keeps its underscore, so it is also the Java-side name referenced by
         * queries.
         */
        public final static Property Down_state = new Property(31, int.class, "down_state", false, "down_state");
        public final static Property Episode = new Property(32, int.class, "episode", false, "episode");
        public final static Property PlayProg = new Property(33, int.class, "playProg", false, "play_prog");
        public final static Property VideoUrl = new Property(34, String.class, "videoUrl", false, "video_url");
        public final static Property VideoId = new Property(35, int.class, "videoId", false, "video_id");
        public final static Property AudioUrl = new Property(36, String.class, "audioUrl", false, "audio_url");
        public final static Property AId = new Property(37, int.class, "aId", false, "a_id");
        public final static Property AColId = new Property(38, int.class, "aColId", false, "acol_id");
        public final static Property VColId = new Property(39, int.class, "vColId", false, "vcol_id");
        public final static Property Cdnhost = new Property(40, String.class, "cdnhost", false, "cdnhost");
        /**
         * The highest ordinal is 41, so the table has 42 columns. Adding a column means using
         * ordinal 42, a CREATE TABLE entry at the end, bind index 43 in both bindValues methods,
         * and offset+42 in both readEntity methods.
         */
        public final static Property VideoInfosJsonStr = new Property(41, String.class, "videoInfosJsonStr", false, "video_infos");
    }


    /**
     * Builds the DAO with no session. The base class then has no session to attach loaded entities
     * to.
     */
    public DownDataDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession to the base class together with the configuration.
     */
    public DownDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement starts with "CREATE TABLE IF NOT EXISTS "DOWN_DATA"
        // (", so running it when the table already exists does not fail. With false, it fails in
        // that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The columns are listed in ordinal order. Every column backed by a Java primitive is
        // declared NOT NULL, while TEXT columns allow NULL; this matches which fields bindValues
        // may skip. "_id" is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite supplies ids that are
        // not reused after a delete.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWN_DATA\" (" + //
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
                "\"down_type\" INTEGER NOT NULL ," + // 28: downType
                "\"create_time\" INTEGER NOT NULL ," + // 29: createTime
                "\"prog\" INTEGER NOT NULL ," + // 30: prog
                "\"down_state\" INTEGER NOT NULL ," + // 31: down_state
                "\"episode\" INTEGER NOT NULL ," + // 32: episode
                "\"play_prog\" INTEGER NOT NULL ," + // 33: playProg
                "\"video_url\" TEXT," + // 34: videoUrl
                "\"video_id\" INTEGER NOT NULL ," + // 35: videoId
                "\"audio_url\" TEXT," + // 36: audioUrl
                "\"a_id\" INTEGER NOT NULL ," + // 37: aId
                "\"acol_id\" INTEGER NOT NULL ," + // 38: aColId
                "\"vcol_id\" INTEGER NOT NULL ," + // 39: vColId
                "\"cdnhost\" TEXT," + // 40: cdnhost
                "\"video_infos\" TEXT);"); // 41: videoInfosJsonStr
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, the statement becomes DROP TABLE IF EXISTS "DOWN_DATA", which
        // succeeds even when the table is missing. With false, dropping a missing table raises an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWN_DATA\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared statement whose parameters follow the column order: parameter n holds the
     * column with ordinal n-1. This overload works on greenDAO's DatabaseStatement wrapper.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, StoryRecord entity) {
        // Parameters whose value is null are skipped rather than bound. Clearing first makes those
        // parameters NULL instead of keeping a value left over from an earlier entity bound to the
        // same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL. For an INTEGER PRIMARY KEY column, SQLite then
        // assigns the next row id itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(2, parentId);
        }
        // Primitive fields are bound every time, with no null check. Each int is widened to long
        // by bindLong. A rid already stored in another row breaks the UNIQUE constraint when the
        // statement runs.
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
        // The play count getter feeds the playcnt column, and the score count getter feeds
        // scorecnt in the next step.
        stmt.bindLong(12, entity.getPlayCount());
        stmt.bindLong(13, entity.getScoreCount());
        stmt.bindLong(14, entity.getRequestType());
 
        String searchKey = entity.getSearchKey();
        if (searchKey != null) {
            stmt.bindString(15, searchKey);
        }
        stmt.bindLong(16, entity.getChildNum());
        // The play_to column is filled from getPlayto.
        stmt.bindLong(17, entity.getPlayto());
        stmt.bindLong(18, entity.getSeries());
        stmt.bindLong(19, entity.getIsMusic());
        stmt.bindLong(20, entity.getCateId());
        stmt.bindLong(21, entity.getFileSize());
 
        // The local name still says res1, but the value comes from getThumbUrl. Likewise res2
        // comes from getThumbLocal and res3 from getBannerUrl.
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
        // From here the getter names also differ from the column names: down_type, create_time,
        // prog, down_state, episode and play_prog are filled from getHistoryType, getTimestamp,
        // getProgress, getExtraFlag, getPosition and getRootId.
        stmt.bindLong(29, entity.getHistoryType());
        stmt.bindLong(30, entity.getTimestamp());
        stmt.bindLong(31, entity.getProgress());
        stmt.bindLong(32, entity.getExtraFlag());
        stmt.bindLong(33, entity.getPosition());
        stmt.bindLong(34, entity.getRootId());
 
        // The video_url and audio_url columns take their values from getVideo and getAudio.
        String video = entity.getVideo();
        if (video != null) {
            stmt.bindString(35, video);
        }
        stmt.bindLong(36, entity.getVideoid());
 
        String audio = entity.getAudio();
        if (audio != null) {
            stmt.bindString(37, audio);
        }
        // The a_id column is bound from getAid2. The acol_id and vcol_id columns follow from
        // getAcolid and getVcolid.
        stmt.bindLong(38, entity.getAid2());
        stmt.bindLong(39, entity.getAcolid());
        stmt.bindLong(40, entity.getVcolid());
 
        String cdnhost = entity.getCdnhost();
        if (cdnhost != null) {
            stmt.bindString(41, cdnhost);
        }
 
        // Parameter 42 is the last one and maps to ordinal 41, the video_infos column, filled from
        // getVideoInfos.
        String videoInfosJsonStr = entity.getVideoInfos();
        if (videoInfosJsonStr != null) {
            stmt.bindString(42, videoInfosJsonStr);
        }
    }

    /**
     * This overload has the same mapping as the DatabaseStatement overload, but targets Android's
     * own SQLiteStatement. Any change to a column's index or getter must be made in both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StoryRecord entity) {
        // Clears leftover bindings for the same reason as the other overload, so that skipped null
        // strings end up stored as NULL.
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
        stmt.bindLong(30, entity.getTimestamp());
        stmt.bindLong(31, entity.getProgress());
        stmt.bindLong(32, entity.getExtraFlag());
        stmt.bindLong(33, entity.getPosition());
        stmt.bindLong(34, entity.getRootId());
 
        String video = entity.getVideo();
        if (video != null) {
            stmt.bindString(35, video);
        }
        stmt.bindLong(36, entity.getVideoid());
 
        String audio = entity.getAudio();
        if (audio != null) {
            stmt.bindString(37, audio);
        }
        stmt.bindLong(38, entity.getAid2());
        stmt.bindLong(39, entity.getAcolid());
        stmt.bindLong(40, entity.getVcolid());
 
        String cdnhost = entity.getCdnhost();
        if (cdnhost != null) {
            stmt.bindString(41, cdnhost);
        }
 
        String videoInfosJsonStr = entity.getVideoInfos();
        if (videoInfosJsonStr != null) {
            stmt.bindString(42, videoInfosJsonStr);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block. Offset lets the block start
        // later in a wider cursor: with offset 5, "_id" is read from column 5. A NULL there gives
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StoryRecord readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one cursor row. Argument order follows column order, so the
        // StoryRecord constructor's parameter order must match it exactly. TEXT columns are
        // checked with isNull and passed as null. Columns declared NOT NULL are read directly with
        // getInt or getLong.
        StoryRecord entity = new StoryRecord( //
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
            cursor.getInt(offset + 28), // downType
            cursor.getLong(offset + 29), // createTime
            cursor.getInt(offset + 30), // prog
            cursor.getInt(offset + 31), // down_state
            cursor.getInt(offset + 32), // episode
            cursor.getInt(offset + 33), // playProg
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // videoUrl
            cursor.getInt(offset + 35), // videoId
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // audioUrl
            cursor.getInt(offset + 37), // aId
            cursor.getInt(offset + 38), // aColId
            cursor.getInt(offset + 39), // vColId
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // cdnhost
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41) // videoInfosJsonStr
        );
        // The new entity has every field set from the row, including the id.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StoryRecord entity, int offset) {
        // Overwrites every field of an existing entity from the row at the given offset. The
        // offsets and null handling are the same as in the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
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
        entity.setThumbUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setThumbLocal(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setBannerUrl(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setDownload(cursor.getInt(offset + 24));
        entity.setImgUrl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setIsVip(cursor.getInt(offset + 26));
        entity.setResType(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setHistoryType(cursor.getInt(offset + 28));
        // create_time is the one long-typed column in this block, so it is read with getLong into
        // setTimestamp. The neighbouring int columns go through setters named differently from
        // their columns.
        entity.setTimestamp(cursor.getLong(offset + 29));
        entity.setProgress(cursor.getInt(offset + 30));
        entity.setExtraFlag(cursor.getInt(offset + 31));
        entity.setPosition(cursor.getInt(offset + 32));
        entity.setRootId(cursor.getInt(offset + 33));
        entity.setVideo(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setVideoid(cursor.getInt(offset + 35));
        entity.setAudio(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setAid(cursor.getInt(offset + 37));
        entity.setAcolid(cursor.getInt(offset + 38));
        entity.setVcolid(cursor.getInt(offset + 39));
        // The last two columns, offsets 40 and 41, are nullable TEXT and become null when NULL.
        entity.setCdnhost(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setVideoInfos(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StoryRecord entity, long rowId) {
        // Stores the row id that SQLite returned for the insert as the entity's key, and returns
        // it as the Long key. For example, an entity inserted with a null id that gets row 17
        // afterwards reports getId() as 17.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StoryRecord entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(StoryRecord entity) {
        // The entity is dereferenced directly, so callers must pass a non-null entity. An entity
        // whose id was never set or assigned counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type may be updated in place
        // by key, as well as inserted and deleted.
        return true;
    }
    
}

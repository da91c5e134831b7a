/*
 * Maps PlayRecord objects to rows of the user_favorite table, which has no primary key (the key
 * type is Void). createTable and dropTable issue the DDL. Both bindValues variants write entity
 * fields to statement parameters 1 to 7 in the column order of Properties, and both readEntity
 * variants read them back by cursor offset in the same order. Because there is no key, the key
 * methods return null or false. Uniqueness of the vid and uid pair comes from a unique index
 * instead.
 */
package com.melnodex.child.story.base.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.melnodex.child.story.util.db.entity.PlayRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserFavVideoSheetDao extends AbstractDao<PlayRecord, Void> {

    public static final String TABLENAME = "user_favorite";

    /**
     * Properties of entity PlayRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal must equal the column's position in CREATE TABLE and the cursor offset, and
         * be one less than its bind index. The false argument marks the column as not a primary
         * key.
         */
        public final static Property Vid = new Property(0, long.class, "vid", false, "vid");
        public final static Property Uid = new Property(1, long.class, "uid", false, "uid");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Desc = new Property(3, String.class, "desc", false, "desc");
        public final static Property Cover = new Property(4, String.class, "cover", false, "cover");
        public final static Property PlayUrl = new Property(5, String.class, "playUrl", false, "playurl");
        public final static Property CreateAt = new Property(6, Long.class, "createAt", false, "create_at");
    }

    public UserFavVideoSheetDao(DaoConfig config) {
        super(config);
    }

    public UserFavVideoSheetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix also goes on the index, so a repeated call with ifNotExists true creates
        // neither the table nor the index a second time.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"user_favorite\" (" + //
                "\"vid\" INTEGER NOT NULL ," + // 0: vid
                "\"uid\" INTEGER NOT NULL ," + // 1: uid
                "\"name\" TEXT," + // 2: name
                "\"desc\" TEXT," + // 3: desc
                "\"cover\" TEXT," + // 4: cover
                "\"playurl\" TEXT," + // 5: playUrl
                "\"create_at\" INTEGER);"); // 6: createAt
        // With this unique index, a plain insert of a second row with the same vid and uid is
        // rejected by SQLite.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_user_favorite_vid_DESC_uid_DESC" +
                " ON \"user_favorite\"" +
                " (\"vid\" DESC,\"uid\" DESC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_favorite\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayRecord entity) {
        // Statements are reused. Without clearing, a null field that is skipped below would keep
        // the previous entity's value; for example, an earlier title "A" would be stored again for
        // a null title.
        stmt.clearBindings();
        // vid comes from getContentId and uid from getGroupId. Both are primitives, so they are
        // always bound.
        stmt.bindLong(1, entity.getContentId());
        stmt.bindLong(2, entity.getGroupId());

        String name = entity.getTitle();
        if (name != null) {
            stmt.bindString(3, name);
        }

        // Binding goes by position: getImage fills column 4 (desc) and getSource fills column 5
        // (cover), the same pairing readEntity uses with setImage and setSource.
        String desc = entity.getImage();
        if (desc != null) {
            stmt.bindString(4, desc);
        }

        String cover = entity.getSource();
        if (cover != null) {
            stmt.bindString(5, cover);
        }

        String playUrl = entity.getPath();
        if (playUrl != null) {
            stmt.bindString(6, playUrl);
        }

        // A null createTime leaves parameter 7 unbound after clearBindings, so SQL NULL is stored.
        Long createAt = entity.getCreateTime();
        if (createAt != null) {
            stmt.bindLong(7, createAt);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayRecord entity) {
        // Same binding as the DatabaseStatement variant above, for a raw SQLiteStatement. The two
        // must stay in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getContentId());
        stmt.bindLong(2, entity.getGroupId());

        String name = entity.getTitle();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String desc = entity.getImage();
        if (desc != null) {
            stmt.bindString(4, desc);
        }

        String cover = entity.getSource();
        if (cover != null) {
            stmt.bindString(5, cover);
        }

        String playUrl = entity.getPath();
        if (playUrl != null) {
            stmt.bindString(6, playUrl);
        }

        Long createAt = entity.getCreateTime();
        if (createAt != null) {
            stmt.bindLong(7, createAt);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is never a key to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public PlayRecord readEntity(Cursor cursor, int offset) {
        // offset lets the row start at any column of a wider cursor, such as a join. The isNull
        // checks keep SQL NULL as Java null instead of a default value.
        PlayRecord entity = new PlayRecord( //
                cursor.getLong(offset + 0), // vid
                cursor.getLong(offset + 1), // uid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desc
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // playUrl
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // createAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlayRecord entity, int offset) {
        // Refresh variant: it overwrites the fields of an existing object in the same column order
        // as the constructor above.
        entity.setContentId(cursor.getLong(offset + 0)); // vid
        entity.setGroupId(cursor.getLong(offset + 1)); // uid
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // name
        entity.setImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)); // desc
        entity.setSource(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)); // cover
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)); // playUrl
        entity.setCreateTime(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6)); // createAt
    }
    
    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(PlayRecord entity, long rowId) {
        // rowId is ignored because there is no key field to write back.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(PlayRecord entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PlayRecord entity) {
        // Reports that no PlayRecord carries a key, consistent with the Void key type.
        return false;
    }
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }    
}

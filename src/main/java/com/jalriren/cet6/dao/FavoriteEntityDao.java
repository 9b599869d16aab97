/*
 * Maps FavoriteEntity objects to the FAVORITE_ENTITY table for greenDAO's AbstractDao. AbstractDao
 * calls these hooks to turn an entity into statement bindings and to turn a cursor row back into
 * an entity. The string id is the primary key and the caller supplies it, so an insert keeps it
 * unchanged and ignores the row id SQLite returns. createTable and dropTable are static so that
 * MigrationHelper can reach them by reflection during an upgrade.
 */
package com.jalriren.cet6.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FAVORITE_ENTITY".
 */
public class FavoriteEntityDao extends AbstractDao<FavoriteEntity, String> {

    public static final String TABLENAME = "FAVORITE_ENTITY";

    /**
     * Properties of entity FavoriteEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: it is the cursor offset used in readEntity,
         * and one more than it is the bind index used in bindValues.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Fileurl = new Property(2, String.class, "fileurl", false, "FILEURL");
    }

    public FavoriteEntityDao(DaoConfig config) {
        super(config);
    }

    public FavoriteEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the create does nothing when the table already exists; with false
        // it fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITE_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"FILEURL\" TEXT);"); // 2: fileurl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavoriteEntity entity) {
        // Bindings persist on a reused statement, so clearing them first makes a skipped null
        // field write NULL rather than the previous entity's value.
        stmt.clearBindings();

        // The id must not be null: binding a null string throws, and the column is NOT NULL in any
        // case.
        stmt.bindString(1, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(3, fileurl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavoriteEntity entity) {
        stmt.clearBindings();

        stmt.bindString(1, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(3, fileurl);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    public FavoriteEntity readEntity(Cursor cursor, int offset) {
        FavoriteEntity entity = new FavoriteEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FavoriteEntity entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileurl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final String updateKeyAfterInsert(FavoriteEntity entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(FavoriteEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FavoriteEntity entity) {
        // Always throws, because a caller-set string key has no unset state to detect; only calls
        // that do not ask for this check, such as insert, insertOrReplace or update, work on this
        // DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

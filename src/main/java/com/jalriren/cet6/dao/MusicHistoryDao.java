/*
 * greenDAO mapping between MusicHistory objects and the MUSIC_HISTORY table, keyed by the text
 * column MID. createTable and dropTable manage the schema. The bind methods write an entity into a
 * prepared statement, and the read methods rebuild one from a cursor; both use column 0 for mid
 * and column 1 for seek. Because the key is the entity's own string, inserts never assign a key
 * from the row id.
 */
package com.jalriren.cet6.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MusicHistoryDao extends AbstractDao<MusicHistory, String> {

    public static final String TABLENAME = "MUSIC_HISTORY";

    public MusicHistoryDao(DaoConfig config) {
        super(config);
    }

    public MusicHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * MID is the non-null text primary key and SEEK is a nullable integer; ifNotExists adds IF NOT
     * EXISTS so a repeat call on an existing table does not fail.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_HISTORY\" (" +
                "\"MID\" TEXT PRIMARY KEY NOT NULL ," + // 0: mid
                "\"SEEK\" INTEGER);"); // 1: seek
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_HISTORY\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first makes an unbound seek go in as NULL instead of keeping an earlier value; mid
     * must be non-null to match the NOT NULL key.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicHistory entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getMid());

        Integer seek = entity.getSeek();
        if (seek != null) {
            stmt.bindLong(2, seek);
        }
    }

    /**
     * Same binding as the DatabaseStatement version, for Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicHistory entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getMid());

        Integer seek = entity.getSeek();
        if (seek != null) {
            stmt.bindLong(2, seek);
        }
    }

    /**
     * The key is the first column of the entity's block, starting at offset.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /**
     * Column order must match createTable: offset+0 is mid, offset+1 is seek; a NULL seek stays
     * null instead of becoming 0.
     */
    @Override
    public MusicHistory readEntity(Cursor cursor, int offset) {
        MusicHistory entity = new MusicHistory( //
                cursor.getString(offset + 0), // mid
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1) // seek
        );
        return entity;
    }

    /**
     * Fills an existing instance with the same column layout and null handling as the constructor
     * form.
     */
    @Override
    public void readEntity(Cursor cursor, MusicHistory entity, int offset) {
        entity.setMid(cursor.getString(offset + 0));
        entity.setSeek(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
    }

    /**
     * Returns the entity's own mid and ignores rowId, since the string key is set before
     * insertion.
     */
    @Override
    protected final String updateKeyAfterInsert(MusicHistory entity, long rowId) {
        return entity.getMid();
    }

    @Override
    public String getKey(MusicHistory entity) {
        return entity != null ? entity.getMid() : null;
    }

    /**
     * Throws for every call, so callers must not rely on this check.
     */
    @Override
    public boolean hasKey(MusicHistory entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Allows updates of rows by their MID key.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity MusicHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 must match the column positions used when binding and reading; only Mid
         * is marked as the primary key.
         */
        public final static Property Mid = new Property(0, String.class, "mid", true, "MID");
        public final static Property Seek = new Property(1, Integer.class, "seek", false, "SEEK");
    }

}

/*
 * Maps LastedEntity objects to the LASTED_ENTITY table for greenDAO's AbstractDao. Unlike the
 * string-keyed DAOs here, the key is an AUTOINCREMENT integer in the _id column. An entity
 * inserted with a null id gets its id from SQLite, and updateKeyAfterInsert copies that id back
 * onto the object. Because AUTOINCREMENT never reuses a row id, later inserts always sort after
 * earlier ones by id.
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
 * DAO for table "LASTED_ENTITY".
 */
public class LastedEntityDao extends AbstractDao<LastedEntity, Long> {

    public static final String TABLENAME = "LASTED_ENTITY";

    /**
     * Properties of entity LastedEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
    }

    public LastedEntityDao(DaoConfig config) {
        super(config);
    }

    public LastedEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps ids strictly rising even after deletes; for example, with rows 1 to
        // 3, deleting row 3 and inserting again gives id 4, not 3.
        db.execSQL("CREATE TABLE " + constraint + "\"LASTED_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" TEXT);"); // 1: mid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LASTED_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LastedEntity entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so it is written as NULL and SQLite assigns the
        // next row id. A set id is inserted as given, and a plain insert fails if that id already
        // exists.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LastedEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LastedEntity readEntity(Cursor cursor, int offset) {
        LastedEntity entity = new LastedEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LastedEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(LastedEntity entity, long rowId) {
        // Writes the generated row id onto the entity, so the caller's object can be updated or
        // deleted by key right after the insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LastedEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LastedEntity entity) {
        // True once an id is set, which lets greenDAO tell a new entity to insert from a stored
        // one to update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * greenDAO mapping for CatalogEntity keyed by its string id: createTable defines two TEXT columns,
 * bindValues writes an entity into a statement in column order, and readEntity reads a row back
 * from a cursor starting at offset. The two bindValues overloads do the same work for the greenDAO
 * and the platform statement types.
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
 * DAO for table "CATALOG_ENTITY".
 */
public class CatalogEntityDao extends AbstractDao<CatalogEntity, String> {

    public static final String TABLENAME = "CATALOG_ENTITY";

    /**
     * Properties of entity CatalogEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals match the column order used by createTable, bindValues and readEntity;
         * changing one means changing all of them together.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public CatalogEntityDao(DaoConfig config) {
        super(config);
    }

    public CatalogEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATALOG_ENTITY\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATALOG_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CatalogEntity entity) {
        // Clearing first matters because a bound value stays on the statement until cleared;
        // without it a null name would keep the previous entity's name instead of NULL.
        stmt.clearBindings();

        // id is the primary key and is bound without a null check, so it must be set before insert
        // or update.
        stmt.bindString(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CatalogEntity entity) {
        stmt.clearBindings();

        stmt.bindString(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets this read a row whose columns start partway through a wider cursor; column
        // offset+0 is ID and offset+1 is NAME.
        return cursor.getString(offset + 0);
    }

    @Override
    public CatalogEntity readEntity(Cursor cursor, int offset) {
        CatalogEntity entity = new CatalogEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CatalogEntity entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }

    @Override
    protected final String updateKeyAfterInsert(CatalogEntity entity, long rowId) {
        // The key is the entity's own id, so the SQLite row id from the insert is ignored.
        return entity.getId();
    }

    @Override
    public String getKey(CatalogEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CatalogEntity entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * greenDAO mapping for DownloadEntity, keyed by the text music_id, with six nullable columns for
 * uid, state, size, progress, md5_name and fileurl. bindValues writes them to statement parameters
 * 1 to 7 and readEntity reads them back from cursor columns offset to offset+6, both in the order
 * Properties declares. The two bindValues overloads must be changed together, since each holds the
 * full mapping.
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
 * DAO for table "DOWNLOAD_ENTITY".
 */
public class DownloadEntityDao extends AbstractDao<DownloadEntity, String> {

    public static final String TABLENAME = "DOWNLOAD_ENTITY";

    /**
     * Properties of entity DownloadEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 6 and match cursor column offset+ordinal; statement parameter numbers
         * are ordinal plus 1.
         */
        public final static Property Music_id = new Property(0, String.class, "music_id", true, "MUSIC_ID");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property State = new Property(2, String.class, "state", false, "STATE");
        public final static Property Size = new Property(3, Long.class, "size", false, "SIZE");
        public final static Property Progress = new Property(4, Float.class, "progress", false, "PROGRESS");
        public final static Property Md5_name = new Property(5, String.class, "md5_name", false, "MD5_NAME");
        public final static Property Fileurl = new Property(6, String.class, "fileurl", false, "FILEURL");
    }

    public DownloadEntityDao(DaoConfig config) {
        super(config);
    }

    public DownloadEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SIZE is INTEGER and PROGRESS is REAL to match the Long and Float getters; every column
        // but MUSIC_ID allows NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_ENTITY\" (" + //
                "\"MUSIC_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: music_id
                "\"UID\" TEXT ," + // 1: uid
                "\"STATE\" TEXT ," + // 2: state
                "\"SIZE\" INTEGER ," + // 3: size
                "\"PROGRESS\" REAL ," + // 4: progress
                "\"MD5_NAME\" TEXT ," + // 5: md5_name
                "\"FILEURL\" TEXT);"); // 6: fileurl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadEntity entity) {
        // Clearing matters because each null field below is skipped rather than bound; without it
        // that parameter would keep the previous entity's value.
        stmt.clearBindings();

        // music_id is bound without a null check and is the primary key, so it must be set before
        // the entity is stored.
        stmt.bindString(1, entity.getMusic_id());

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(3, state);
        }

        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(4, size);
        }

        Float progress = entity.getProgress();
        if (progress != null) {
            // The Float is widened to double for binding and read back with getFloat, e.g. 0.5f
            // goes out as 0.5 and returns as 0.5f.
            stmt.bindDouble(5, progress);
        }

        String md5_name = entity.getMd5_name();
        if (md5_name != null) {
            stmt.bindString(6, md5_name);
        }

        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(7, fileurl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadEntity entity) {
        // Same bindings as the overload above, for the platform statement type; a new column needs
        // the same change in both.
        stmt.clearBindings();

        stmt.bindString(1, entity.getMusic_id());

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(3, state);
        }

        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(4, size);
        }

        Float progress = entity.getProgress();
        if (progress != null) {
            stmt.bindDouble(5, progress);
        }

        String md5_name = entity.getMd5_name();
        if (md5_name != null) {
            stmt.bindString(6, md5_name);
        }

        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(7, fileurl);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    public DownloadEntity readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the three-argument overload, so both read
        // paths share one column mapping.
        DownloadEntity entity = new DownloadEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DownloadEntity entity, int offset) {
        // Every nullable column is checked with isNull first, because getLong and getFloat would
        // turn NULL into 0 rather than null.
        entity.setMusic_id(cursor.getString(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setState(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setProgress(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setMd5_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileurl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    @Override
    protected final String updateKeyAfterInsert(DownloadEntity entity, long rowId) {
        // The row id is ignored because the key is the entity's own music_id, which the insert
        // does not change.
        return entity.getMusic_id();
    }

    @Override
    public String getKey(DownloadEntity entity) {
        if(entity != null) {
            return entity.getMusic_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadEntity entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * Maps MusicBean objects to the MUSIC_BEAN table for greenDAO's AbstractDao: bindValues turns an
 * entity into statement arguments, and the readEntity methods turn a cursor row back into one. All
 * sixteen columns line up by position. A property's ordinal is its cursor offset, and one more
 * than the ordinal is its bind index. Adding or moving a column therefore means changing
 * Properties, createTable, both bindValues and both readEntity together. The string id is supplied
 * by the caller, so inserts keep it and ignore SQLite's row id.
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
 * DAO for table "MUSIC_BEAN".
 */
public class MusicBeanDao extends AbstractDao<MusicBean, String> {

    /**
     * This is the table name that greenDAO and MigrationHelper read through DaoConfig.
     */
    public static final String TABLENAME = "MUSIC_BEAN";

    /**
     * Properties of entity MusicBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, the id, is the only property flagged as the primary key; the last argument is
         * the SQL column name that query builders use.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Album = new Property(2, String.class, "album", false, "ALBUM");
        public final static Property Artist = new Property(3, String.class, "artist", false, "ARTIST");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Fileurl = new Property(5, String.class, "fileurl", false, "FILEURL");
        public final static Property Songurl = new Property(6, String.class, "songurl", false, "SONGURL");
        public final static Property Ispush = new Property(7, String.class, "ispush", false, "ISPUSH");
        /**
         * Duration, size and the two Boolean flags are the only non-text columns, and each is
         * stored as INTEGER.
         */
        public final static Property Duration = new Property(8, Integer.class, "duration", false, "DURATION");
        public final static Property Size = new Property(9, Long.class, "size", false, "SIZE");
        /**
         * Selected and islocal are Boolean objects, so each has three states, true, false and
         * null, stored as 1, 0 and NULL.
         */
        public final static Property Selected = new Property(10, Boolean.class, "selected", false, "SELECTED");
        public final static Property Isfav = new Property(11, String.class, "isfav", false, "ISFAV");
        public final static Property Islocal = new Property(12, Boolean.class, "islocal", false, "ISLOCAL");
        public final static Property Ensongurl = new Property(13, String.class, "ensongurl", false, "ENSONGURL");
        public final static Property Make_songurl = new Property(14, String.class, "make_songurl", false, "MAKE_SONGURL");
        public final static Property Tran_songurl = new Property(15, String.class, "tran_songurl", false, "TRAN_SONGURL");
    }

    public MusicBeanDao(DaoConfig config) {
        super(config);
    }

    public MusicBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Pass true to keep an existing table; MigrationHelper passes false right after dropping
        // the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except ID is nullable and has no default, so an inserted entity with a null
        // field stores NULL in that column.
        db.execSQL("CREATE TABLE " + constraint + "\"MUSIC_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT ," + // 1: title
                "\"ALBUM\" TEXT ," + // 2: album
                "\"ARTIST\" TEXT ," + // 3: artist
                "\"URL\" TEXT ," + // 4: url
                "\"FILEURL\" TEXT ," + // 5: fileurl
                "\"SONGURL\" TEXT ," + // 6: songurl
                "\"ISPUSH\" TEXT ," + // 7: ispush
                "\"DURATION\" INTEGER ," + // 8: duration
                "\"SIZE\" INTEGER ," + // 9: size
                "\"SELECTED\" INTEGER ," + // 10: selected
                "\"ISFAV\" TEXT ," + // 11: isfav
                "\"ISLOCAL\" INTEGER ," + // 12: islocal
                "\"ENSONGURL\" TEXT ," + // 13: ensongurl
                "\"MAKE_SONGURL\" TEXT ," + // 14: make_songurl
                "\"TRAN_SONGURL\" TEXT);"); // 15: tran_songurl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSIC_BEAN\"";
        // With ifExists false, dropping a table that does not exist raises an SQLite error.
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MusicBean entity) {
        // Clearing is required because the statement is reused and its bindings persist; without
        // it, a field skipped for being null would insert the value the previous entity bound at
        // that index.
        stmt.clearBindings();

        // The id is always bound, so a null id fails here before any SQL runs; two beans with the
        // same id collide on the primary key.
        stmt.bindString(1, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(3, album);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(4, artist);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }

        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(6, fileurl);
        }

        String songurl = entity.getSongurl();
        if (songurl != null) {
            stmt.bindString(7, songurl);
        }

        String ispush = entity.getIspush();
        if (ispush != null) {
            stmt.bindString(8, ispush);
        }

        Integer duration = entity.getDuration();
        if (duration != null) {
            // The Integer widens to long for binding; reading it back uses getInt, so the value
            // must stay within int range.
            stmt.bindLong(9, duration);
        }

        Long size = entity.getSize();
        if (size != null) {
            // Size is a Long and binds directly, so NULL and 0 stay distinct in the column.
            stmt.bindLong(10, size);
        }

        Boolean selected = entity.getSelected();
        if (selected != null) {
            // Booleans are written as 1 or 0; for example, selected true binds 1 at index 11.
            stmt.bindLong(11, selected ? 1L: 0L);
        }

        String isfav = entity.getIsfav();
        if (isfav != null) {
            // Isfav is kept as text rather than as a Boolean like selected, so whatever string the
            // caller sets is stored as it is.
            stmt.bindString(12, isfav);
        }

        Boolean islocal = entity.getIslocal();
        if (islocal != null) {
            stmt.bindLong(13, islocal ? 1L: 0L);
        }

        String ensongurl = entity.getEnsongurl();
        if (ensongurl != null) {
            stmt.bindString(14, ensongurl);
        }

        String make_songurl = entity.getMake_songurl();
        if (make_songurl != null) {
            stmt.bindString(15, make_songurl);
        }

        String tran_songurl = entity.getTran_songurl();
        if (tran_songurl != null) {
            stmt.bindString(16, tran_songurl);
        }
    }

    /**
     * Mirrors the DatabaseStatement version for the raw Android statement type; the two must bind
     * the same indexes, or reads would shift columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MusicBean entity) {
        stmt.clearBindings();

        // The same precondition as the other overload applies: a null id cannot be bound.
        stmt.bindString(1, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(3, album);
        }

        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(4, artist);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }

        String fileurl = entity.getFileurl();
        if (fileurl != null) {
            stmt.bindString(6, fileurl);
        }

        String songurl = entity.getSongurl();
        if (songurl != null) {
            stmt.bindString(7, songurl);
        }

        String ispush = entity.getIspush();
        if (ispush != null) {
            stmt.bindString(8, ispush);
        }

        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(9, duration);
        }

        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(10, size);
        }

        Boolean selected = entity.getSelected();
        if (selected != null) {
            stmt.bindLong(11, selected ? 1L: 0L);
        }

        String isfav = entity.getIsfav();
        if (isfav != null) {
            stmt.bindString(12, isfav);
        }

        Boolean islocal = entity.getIslocal();
        if (islocal != null) {
            stmt.bindLong(13, islocal ? 1L: 0L);
        }

        String ensongurl = entity.getEnsongurl();
        if (ensongurl != null) {
            stmt.bindString(14, ensongurl);
        }

        String make_songurl = entity.getMake_songurl();
        if (make_songurl != null) {
            stmt.bindString(15, make_songurl);
        }

        String tran_songurl = entity.getTran_songurl();
        if (tran_songurl != null) {
            stmt.bindString(16, tran_songurl);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the id column at the given offset, without building the entity.
        return cursor.getString(offset + 0);
    }

    @Override
    public MusicBean readEntity(Cursor cursor, int offset) {
        // The offset lets a row be read when the bean's columns start after other columns, such as
        // in a joined query. Constructor arguments follow column order. Each nullable column is
        // checked with isNull first, because getInt or getLong on NULL does not yield null and
        // would lose the difference from a stored zero.
        MusicBean entity = new MusicBean( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // album
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // artist
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileurl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // songurl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ispush
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // duration
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // size
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // selected
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // isfav
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // islocal
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ensongurl
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // make_songurl
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // tran_songurl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MusicBean entity, int offset) {
        // Fills an existing bean in place, field by field, in the same column order as the
        // constructor call; every field is overwritten, including with null.
        entity.setId(cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlbum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtist(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileurl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSongurl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIspush(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDuration(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSize(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        // Any non-zero stored value reads as true; for example, 1 gives true, 0 gives false and
        // NULL gives null.
        entity.setSelected(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsfav(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIslocal(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setEnsongurl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMake_songurl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // The last field reads offset + 15, so the cursor must carry at least sixteen columns from
        // the offset, or the read goes past its end.
        entity.setTran_songurl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }

    @Override
    protected final String updateKeyAfterInsert(MusicBean entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(MusicBean entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MusicBean entity) {
        // Always throws, because a caller-set string key has no unset state to test; any greenDAO
        // call that depends on this check fails on this DAO, so use insert, insertOrReplace or
        // update directly.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

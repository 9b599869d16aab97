/*
 * Maps WordUtil objects to the NEW_WORD table for greenDAO's AbstractDao, keyed by the word text
 * itself, so each word appears at most once. Properties, createTable, both bindValues and both
 * readEntity share one column order of five columns, and ismp3 is the only column that is never
 * NULL. Because the key is the caller's word, inserting a word that is already present fails on
 * the primary key, while insertOrReplace overwrites the stored row.
 */
package com.jalriren.cet6.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalriren.cet6.utils.WordUtil;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NEW_WORD".
 * The words the user collects (生词本): the same entity as WordUtilDao, in a table of its own.
 */
public class NewWordDao extends AbstractDao<WordUtil, String> {

    public static final String TABLENAME = "NEW_WORD";

    /**
     * Properties of entity WordUtil.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property WordName = new Property(0, String.class, "wordName", true, "WORD_NAME");
        public final static Property WordPhonogram = new Property(1, String.class, "wordPhonogram", false, "WORD_PHONOGRAM");
        public final static Property WordTranslate = new Property(2, String.class, "wordTranslate", false, "WORD_TRANSLATE");
        public final static Property MId = new Property(3, String.class, "mId", false, "M_ID");
        /**
         * Ismp3 is a primitive int, unlike every other property here, so it has no null state and
         * is declared NOT NULL.
         */
        public final static Property Ismp3 = new Property(4, int.class, "ismp3", false, "ISMP3");
    }

    public NewWordDao(DaoConfig config) {
        super(config);
    }

    public NewWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // True keeps an existing table; false makes the create fail if NEW_WORD is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NEW_WORD\" (" + //
                "\"WORD_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: wordName
                "\"WORD_PHONOGRAM\" TEXT ," + // 1: wordPhonogram
                "\"WORD_TRANSLATE\" TEXT ," + // 2: wordTranslate
                "\"M_ID\" TEXT ," + // 3: mId
                "\"ISMP3\" INTEGER NOT NULL);"); // 4: ismp3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEW_WORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WordUtil entity) {
        // Clears the bindings left on the reused statement, so a null phonogram, translation or
        // mId writes NULL rather than a previous word's value.
        stmt.clearBindings();

        // The word must not be null, since it is the key and the column is NOT NULL; binding a
        // null string throws.
        stmt.bindString(1, entity.getWordName());

        String wordPhonogram = entity.getWordPhonogram();
        if (wordPhonogram != null) {
            stmt.bindString(2, wordPhonogram);
        }

        String wordTranslate = entity.getWordTranslate();
        if (wordTranslate != null) {
            stmt.bindString(3, wordTranslate);
        }

        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(4, mId);
        }

        // Always bound without a null check, matching the int property and the NOT NULL column.
        stmt.bindLong(5, entity.getIsmp3());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WordUtil entity) {
        stmt.clearBindings();

        stmt.bindString(1, entity.getWordName());

        String wordPhonogram = entity.getWordPhonogram();
        if (wordPhonogram != null) {
            stmt.bindString(2, wordPhonogram);
        }

        String wordTranslate = entity.getWordTranslate();
        if (wordTranslate != null) {
            stmt.bindString(3, wordTranslate);
        }

        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(4, mId);
        }

        stmt.bindLong(5, entity.getIsmp3());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the word at the offset as the key, without building the entity.
        return cursor.getString(offset + 0);
    }

    @Override
    public WordUtil readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order: word, phonogram, translation, mId, then
        // ismp3. Ismp3 is read with getInt and no isNull check, because its column cannot hold
        // NULL.
        WordUtil entity = new WordUtil( //
            cursor.getString(offset + 0), // wordName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wordPhonogram
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // wordTranslate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mId
            cursor.getInt(offset + 4) // ismp3
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WordUtil entity, int offset) {
        // Overwrites every field of an existing entity from the row, including setting the
        // nullable fields to null.
        entity.setWordName(cursor.getString(offset + 0));
        entity.setWordPhonogram(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWordTranslate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsmp3(cursor.getInt(offset + 4));
     }

    @Override
    protected final String updateKeyAfterInsert(WordUtil entity, long rowId) {
        // The key is the word the caller set, and the row id passed in is ignored.
        return entity.getWordName();
    }

    @Override
    public String getKey(WordUtil entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getWordName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WordUtil entity) {
        // Always throws, because a caller-set word has no unset state to detect, so key-presence
        // checks are not available on this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}

/*
 * Maps WordUtil objects to rows of the WORD_UTIL table for greenDAO, with the word name as the
 * string primary key. One column order is shared by the Properties ordinals, createTable, both
 * bindValues overloads and both readEntity overloads: name, phonogram, translation, mId, ismp3.
 * Writes bind fields to statement slots 1 to 5, and reads take cursor columns offset to offset
 * plus 4. Adding or reordering a column therefore means changing all of these together.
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
 * DAO for table "WORD_UTIL".
*/
public class WordUtilDao extends AbstractDao<WordUtil, String> {

    /**
     * Must match the quoted table name used in the create and drop SQL below.
     */
    public static final String TABLENAME = "WORD_UTIL";

    /**
     * Properties of entity WordUtil.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal must equal the column's position in createTable; the true flag marks the
         * word name as the primary key.
         */
        public final static Property WordName = new Property(0, String.class, "wordName", true, "WORD_NAME");
        public final static Property WordPhonogram = new Property(1, String.class, "wordPhonogram", false, "WORD_PHONOGRAM");
        public final static Property WordTranslate = new Property(2, String.class, "wordTranslate", false, "WORD_TRANSLATE");
        public final static Property MId = new Property(3, String.class, "mId", false, "M_ID");
        /**
         * Stored as SQLite INTEGER but held as a boxed Integer, so an absent value can stay null.
         */
        public final static Property Ismp3 = new Property(4, Integer.class, "ismp3", false, "ISMP3");
    }


    public WordUtilDao(DaoConfig config) {
        super(config);
    }
    
    public WordUtilDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"WORD_UTIL\" (" + //
                "\"WORD_NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: wordName
                "\"WORD_PHONOGRAM\" TEXT," + // 1: wordPhonogram
                "\"WORD_TRANSLATE\" TEXT," + // 2: wordTranslate
                "\"M_ID\" TEXT," + // 3: mId
                "\"ISMP3\" INTEGER);"); // 4: ismp3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WORD_UTIL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WordUtil entity) {
        // Statements are reused across rows, so clearing resets every slot to NULL; a nullable
        // field skipped below would otherwise keep the previous entity's value.
        stmt.clearBindings();
 
        // The key is bound without a null check, unlike the optional columns that follow.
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
 
        Integer ismp3 = entity.getIsmp3();
        if (ismp3 != null) {
            // The boxed value is unboxed and widened to long, so 1 binds as 1L.
            stmt.bindLong(5, ismp3);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WordUtil entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; the
        // two must stay identical.
        stmt.clearBindings();
 
        // Android's bindString rejects null with an IllegalArgumentException, so every saved
        // entity needs a word name.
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
 
        Integer ismp3 = entity.getIsmp3();
        if (ismp3 != null) {
            stmt.bindLong(5, ismp3);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset, matching the primary key's position.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public WordUtil readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getString and getInt do not
        // return Java null for NULL; this keeps a NULL ismp3 distinct from 0.
        WordUtil entity = new WordUtil( //
            cursor.getString(offset + 0), // wordName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // wordPhonogram
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // wordTranslate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // ismp3
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WordUtil entity, int offset) {
        // Refills an existing object in place, using the same column order, and sets absent values
        // back to null.
        entity.setWordName(cursor.getString(offset + 0));
        entity.setWordPhonogram(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWordTranslate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsmp3(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(WordUtil entity, long rowId) {
        // The key is the word name, not SQLite's row id, so rowId is ignored.
        return entity.getWordName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(WordUtil entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getWordName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(WordUtil entity) {
        // Always throws, so this method cannot be used to test whether a WordUtil has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

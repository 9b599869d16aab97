/*
 * Maps ScoreEntity to the SCORE_ENTITY table for greenDAO: it creates and drops the table, writes
 * an entity's fields into a prepared statement and reads a cursor row back into an entity. The
 * Properties ordinals, the column order in createTable, the statement indexes (ordinal + 1) and
 * the cursor offsets (offset + ordinal) must all line up, so adding or moving a column means
 * changing all four together. The text column C_ID is the entity key throughout, and the SQLite
 * rowid plays no part.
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
 * DAO for table "SCORE_ENTITY".
 */
public class ScoreEntityDao extends AbstractDao<ScoreEntity, String> {

    public static final String TABLENAME = "SCORE_ENTITY";

    /**
     * Properties of entity ScoreEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The constructor arguments are ordinal, Java type, field name, primary-key flag and
         * column name; ScoreDaoHelper's query filters reach the columns through these constants.
         */
        public final static Property CId = new Property(0, String.class, "cId", true, "C_ID");
        public final static Property MId = new Property(1, String.class, "mId", false, "M_ID");
        public final static Property PId = new Property(2, String.class, "pId", false, "P_ID");
        public final static Property QId = new Property(3, String.class, "qId", false, "Q_ID");
        public final static Property LId = new Property(4, String.class, "lId", false, "L_ID");
        public final static Property TId = new Property(5, String.class, "tId", false, "T_ID");
        public final static Property SType = new Property(6, int.class, "sType", false, "S_TYPE");
        public final static Property TitleOrder = new Property(7, int.class, "titleOrder", false, "TITLE_ORDER");
        public final static Property Score = new Property(8, double.class, "score", false, "SCORE");
    }

    public ScoreEntityDao(DaoConfig config) {
        super(config);
    }

    public ScoreEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: createTable(db, true) runs CREATE TABLE IF NOT EXISTS "SCORE_ENTITY" (...),
        // which leaves an existing table and its rows alone; with false, a second call fails
        // because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SCORE_ENTITY\" (" + //
                "\"C_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: cId
                "\"M_ID\" TEXT ," + // 1: mId
                "\"P_ID\" TEXT ," + // 2: pId
                "\"Q_ID\" TEXT ," + // 3: qId
                "\"L_ID\" TEXT ," + // 4: lId
                "\"T_ID\" TEXT ," + // 5: tId
                "\"S_TYPE\" INTEGER NOT NULL ," + // 6: sType
                "\"TITLE_ORDER\" INTEGER NOT NULL ," + // 7: titleOrder
                "\"SCORE\" REAL NOT NULL);"); // 8: score
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite fails when the table is absent; either way every stored
        // score is lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCORE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ScoreEntity entity) {
        // Statements are reused, so clearing first makes any field skipped below go in as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();

        // Parameter indexes start at 1, one past the Property ordinal. The key is bound without a
        // null check because its column is NOT NULL.
        stmt.bindString(1, entity.getCId());

        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(2, mId);
        }

        String pId = entity.getPId();
        if (pId != null) {
            stmt.bindString(3, pId);
        }

        String qId = entity.getQId();
        if (qId != null) {
            stmt.bindString(4, qId);
        }

        String lId = entity.getLId();
        if (lId != null) {
            stmt.bindString(5, lId);
        }

        String tId = entity.getTId();
        if (tId != null) {
            stmt.bindString(6, tId);
        }

        // The primitive fields have no null case, so they are always bound.
        stmt.bindLong(7, entity.getSType());

        stmt.bindLong(8, entity.getTitleOrder());

        stmt.bindDouble(9, entity.getScore());
    }

    /**
     * Does the same binding for Android's own SQLiteStatement; keep the two overloads identical,
     * since a write may go through either one.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ScoreEntity entity) {
        stmt.clearBindings();

        stmt.bindString(1, entity.getCId());

        String mId = entity.getMId();
        if (mId != null) {
            stmt.bindString(2, mId);
        }

        String pId = entity.getPId();
        if (pId != null) {
            stmt.bindString(3, pId);
        }

        String qId = entity.getQId();
        if (qId != null) {
            stmt.bindString(4, qId);
        }

        String lId = entity.getLId();
        if (lId != null) {
            stmt.bindString(5, lId);
        }

        String tId = entity.getTId();
        if (tId != null) {
            stmt.bindString(6, tId);
        }

        stmt.bindLong(7, entity.getSType());

        stmt.bindLong(8, entity.getTitleOrder());

        stmt.bindDouble(9, entity.getScore());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Cursor columns are 0-based and shifted by offset, so the key is the first column of this
        // entity's block.
        return cursor.getString(offset + 0);
    }

    @Override
    public ScoreEntity readEntity(Cursor cursor, int offset) {
        ScoreEntity entity = new ScoreEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ScoreEntity entity, int offset) {
        // The text columns test isNull before reading, so a NULL column stays null; the INTEGER
        // and REAL columns are NOT NULL and are read directly.
        entity.setCId(cursor.getString(offset + 0));
        entity.setMId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setQId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSType(cursor.getInt(offset + 6));
        entity.setTitleOrder(cursor.getInt(offset + 7));
        entity.setScore(cursor.getDouble(offset + 8));
     }

    @Override
    protected final String updateKeyAfterInsert(ScoreEntity entity, long rowId) {
        // The rowId from the insert is ignored, because the key is the text cId already on the
        // entity.
        return entity.getCId();
    }

    @Override
    public String getKey(ScoreEntity entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getCId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ScoreEntity entity) {
        // Every call throws, so nothing can ask this DAO whether an entity has its key set.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refill an existing ScoreEntity through readEntity(cursor,
        // entity, offset) rather than only build new ones.
        return true;
    }

}

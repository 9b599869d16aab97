/*
 * Maps UserEntity to the USER_ENTITY table for greenDAO, the same way ScoreEntityDao maps scores:
 * it creates and drops the table, binds the entity's 24 fields into a prepared statement and
 * rebuilds an entity from a cursor row. Every field except uid is nullable, so each is bound only
 * when non-null and read back through an isNull test, and a null Integer round-trips as SQL NULL
 * instead of 0. The uid text column is both the primary key and the entity key. Properties
 * ordinals, the createTable column order, the statement indexes and the cursor offsets must stay
 * aligned.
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
 * DAO for table "USER_ENTITY".
 */
public class UserEntityDao extends AbstractDao<UserEntity, String> {

    /**
     * The DROP and CREATE statements below repeat this name as a literal, so a rename must touch
     * all three.
     */
    public static final String TABLENAME = "USER_ENTITY";

    /**
     * Properties of entity UserEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Uid is the only primary-key Property. Each ordinal is the 0-based column position: Age
         * is 7, so it is bound at index 8 and read from offset + 7.
         */
        public final static Property Uid = new Property(0, String.class, "uid", true, "UID");
        public final static Property Openid = new Property(1, String.class, "openid", false, "OPENID");
        public final static Property Unionid = new Property(2, String.class, "unionid", false, "UNIONID");
        public final static Property Logintype = new Property(3, String.class, "logintype", false, "LOGINTYPE");
        public final static Property Nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
        public final static Property Real_name = new Property(5, String.class, "real_name", false, "REAL_NAME");
        public final static Property Face = new Property(6, String.class, "face", false, "FACE");
        /**
         * Age, Sex, Grade_id and Status are declared Integer.class to match the boxed fields,
         * which is what lets them hold null.
         */
        public final static Property Age = new Property(7, Integer.class, "age", false, "AGE");
        public final static Property Sex = new Property(8, Integer.class, "sex", false, "SEX");
        public final static Property Grade_id = new Property(9, Integer.class, "grade_id", false, "GRADE_ID");
        public final static Property Grade_name = new Property(10, String.class, "grade_name", false, "GRADE_NAME");
        public final static Property School = new Property(11, String.class, "school", false, "SCHOOL");
        public final static Property School_name = new Property(12, String.class, "school_name", false, "SCHOOL_NAME");
        public final static Property Qq = new Property(13, String.class, "qq", false, "QQ");
        public final static Property Weixin = new Property(14, String.class, "weixin", false, "WEIXIN");
        public final static Property Mobile = new Property(15, String.class, "mobile", false, "MOBILE");
        public final static Property Isvip = new Property(16, String.class, "isvip", false, "ISVIP");
        public final static Property Vip_price = new Property(17, String.class, "vip_price", false, "VIP_PRICE");
        public final static Property Vipcourseid = new Property(18, String.class, "vipcourseid", false, "VIPCOURSEID");
        public final static Property Vipcoursename = new Property(19, String.class, "vipcoursename", false, "VIPCOURSENAME");
        public final static Property Freecourseid = new Property(20, String.class, "freecourseid", false, "FREECOURSEID");
        public final static Property Freecoursename = new Property(21, String.class, "freecoursename", false, "FREECOURSENAME");
        public final static Property Status = new Property(22, Integer.class, "status", false, "STATUS");
        /**
         * Code_url, at ordinal 23, is the last column, so a new field would take ordinal 24 and
         * parameter index 25.
         */
        public final static Property Code_url = new Property(23, String.class, "code_url", false, "CODE_URL");
    }

    /**
     * Both constructors hand everything to AbstractDao; the second also passes the DaoSession that
     * owns this DAO.
     */
    public UserEntityDao(DaoConfig config) {
        super(config);
    }

    public UserEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Example: createTable(db, false) issues CREATE TABLE "USER_ENTITY" (...) and fails if the
        // table already exists; true adds IF NOT EXISTS and leaves an existing table and its rows
        // untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only UID is NOT NULL; every other column accepts NULL, unlike SCORE_ENTITY, whose
        // numeric columns are NOT NULL. Integer fields map to INTEGER and strings to TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_ENTITY\" (" + //
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "\"OPENID\" TEXT ," + // 1: openid
                "\"UNIONID\" TEXT ," + // 2: unionid
                "\"LOGINTYPE\" TEXT ," + // 3: logintype
                "\"NICKNAME\" TEXT ," + // 4: nickname
                "\"REAL_NAME\" TEXT ," + // 5: real_name
                "\"FACE\" TEXT ," + // 6: face
                "\"AGE\" INTEGER ," + // 7: age
                "\"SEX\" INTEGER ," + // 8: sex
                "\"GRADE_ID\" INTEGER ," + // 9: grade_id
                "\"GRADE_NAME\" TEXT ," + // 10: grade_name
                "\"SCHOOL\" TEXT ," + // 11: school
                "\"SCHOOL_NAME\" TEXT ," + // 12: school_name
                "\"QQ\" TEXT ," + // 13: qq
                "\"WEIXIN\" TEXT ," + // 14: weixin
                "\"MOBILE\" TEXT ," + // 15: mobile
                "\"ISVIP\" TEXT ," + // 16: isvip
                "\"VIP_PRICE\" TEXT ," + // 17: vip_price
                "\"VIPCOURSEID\" TEXT ," + // 18: vipcourseid
                "\"VIPCOURSENAME\" TEXT ," + // 19: vipcoursename
                "\"FREECOURSEID\" TEXT ," + // 20: freecourseid
                "\"FREECOURSENAME\" TEXT ," + // 21: freecoursename
                "\"STATUS\" INTEGER ," + // 22: status
                "\"CODE_URL\" TEXT);"); // 23: code_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Example: dropTable(db, true) gives DROP TABLE IF EXISTS "USER_ENTITY", which succeeds
        // even when there is no table; either way every stored user row is gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserEntity entity) {
        // The statement is reused across entities, so bindings are cleared first. A field skipped
        // below because it is null then goes in as NULL rather than the last entity's value.
        stmt.clearBindings();

        // The parameter index is ordinal + 1. uid is bound with no null check because UID is NOT
        // NULL, so an entity without a uid cannot be written.
        stmt.bindString(1, entity.getUid());

        // Every remaining field follows the same pattern: it is read once into a local and bound
        // only when non-null.
        String openid = entity.getOpenid();
        if (openid != null) {
            stmt.bindString(2, openid);
        }

        String unionid = entity.getUnionid();
        if (unionid != null) {
            stmt.bindString(3, unionid);
        }

        String logintype = entity.getLogintype();
        if (logintype != null) {
            stmt.bindString(4, logintype);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }

        String real_name = entity.getReal_name();
        if (real_name != null) {
            stmt.bindString(6, real_name);
        }

        String face = entity.getFace();
        if (face != null) {
            stmt.bindString(7, face);
        }

        // age is auto-unboxed to int and widened to long for bindLong; the null check before it is
        // what prevents a NullPointerException.
        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(8, age);
        }

        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(9, sex);
        }

        // grade_id is boxed like age, and the check keeps a missing value as NULL in GRADE_ID.
        Integer grade_id = entity.getGrade_id();
        if (grade_id != null) {
            stmt.bindLong(10, grade_id);
        }

        String grade_name = entity.getGrade_name();
        if (grade_name != null) {
            stmt.bindString(11, grade_name);
        }

        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(12, school);
        }

        String school_name = entity.getSchool_name();
        if (school_name != null) {
            stmt.bindString(13, school_name);
        }

        String qq = entity.getQq();
        if (qq != null) {
            stmt.bindString(14, qq);
        }

        String weixin = entity.getWeixin();
        if (weixin != null) {
            stmt.bindString(15, weixin);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(16, mobile);
        }

        // isvip and vip_price go in as text, unchanged from the entity.
        String isvip = entity.getIsvip();
        if (isvip != null) {
            stmt.bindString(17, isvip);
        }

        String vip_price = entity.getVip_price();
        if (vip_price != null) {
            stmt.bindString(18, vip_price);
        }

        String vipcourseid = entity.getVipcourseid();
        if (vipcourseid != null) {
            stmt.bindString(19, vipcourseid);
        }

        String vipcoursename = entity.getVipcoursename();
        if (vipcoursename != null) {
            stmt.bindString(20, vipcoursename);
        }

        String freecourseid = entity.getFreecourseid();
        if (freecourseid != null) {
            stmt.bindString(21, freecourseid);
        }

        String freecoursename = entity.getFreecoursename();
        if (freecoursename != null) {
            stmt.bindString(22, freecoursename);
        }

        // status is the last Integer field and is bound at index 23.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(23, status);
        }

        // Index 24 is the last parameter, matching the 24 columns of createTable.
        String code_url = entity.getCode_url();
        if (code_url != null) {
            stmt.bindString(24, code_url);
        }
    }

    /**
     * Does the same work for Android's SQLiteStatement. greenDAO may use either overload, so any
     * change to one must be made to the other in the same way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserEntity entity) {
        stmt.clearBindings();

        // Index 1 again holds uid, and from here the order follows the first overload line for
        // line.
        stmt.bindString(1, entity.getUid());

        String openid = entity.getOpenid();
        if (openid != null) {
            stmt.bindString(2, openid);
        }

        String unionid = entity.getUnionid();
        if (unionid != null) {
            stmt.bindString(3, unionid);
        }

        String logintype = entity.getLogintype();
        if (logintype != null) {
            stmt.bindString(4, logintype);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }

        String real_name = entity.getReal_name();
        if (real_name != null) {
            stmt.bindString(6, real_name);
        }

        String face = entity.getFace();
        if (face != null) {
            stmt.bindString(7, face);
        }

        // Boxed values are null-checked before unboxing, just as in the first overload.
        Integer age = entity.getAge();
        if (age != null) {
            stmt.bindLong(8, age);
        }

        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(9, sex);
        }

        Integer grade_id = entity.getGrade_id();
        if (grade_id != null) {
            stmt.bindLong(10, grade_id);
        }

        String grade_name = entity.getGrade_name();
        if (grade_name != null) {
            stmt.bindString(11, grade_name);
        }

        String school = entity.getSchool();
        if (school != null) {
            stmt.bindString(12, school);
        }

        String school_name = entity.getSchool_name();
        if (school_name != null) {
            stmt.bindString(13, school_name);
        }

        String qq = entity.getQq();
        if (qq != null) {
            stmt.bindString(14, qq);
        }

        String weixin = entity.getWeixin();
        if (weixin != null) {
            stmt.bindString(15, weixin);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(16, mobile);
        }

        String isvip = entity.getIsvip();
        if (isvip != null) {
            stmt.bindString(17, isvip);
        }

        String vip_price = entity.getVip_price();
        if (vip_price != null) {
            stmt.bindString(18, vip_price);
        }

        String vipcourseid = entity.getVipcourseid();
        if (vipcourseid != null) {
            stmt.bindString(19, vipcourseid);
        }

        String vipcoursename = entity.getVipcoursename();
        if (vipcoursename != null) {
            stmt.bindString(20, vipcoursename);
        }

        String freecourseid = entity.getFreecourseid();
        if (freecourseid != null) {
            stmt.bindString(21, freecourseid);
        }

        String freecoursename = entity.getFreecoursename();
        if (freecoursename != null) {
            stmt.bindString(22, freecoursename);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(23, status);
        }

        // code_url closes the row at index 24.
        String code_url = entity.getCode_url();
        if (code_url != null) {
            stmt.bindString(24, code_url);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is at column offset + 0, where offset is the start of this entity's columns in
        // the cursor.
        return cursor.getString(offset + 0);
    }

    @Override
    public UserEntity readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and lets the three-argument readEntity fill it, so both read
        // paths share one mapping.
        UserEntity entity = new UserEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserEntity entity, int offset) {
        // uid is read without an isNull test because UID can never be NULL.
        entity.setUid(cursor.getString(offset + 0));
        // Every other column is tested with isNull first, so a NULL column sets the field to null.
        entity.setOpenid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUnionid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogintype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReal_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFace(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // For the Integer fields, the isNull test keeps a NULL column null rather than relying on
        // whatever getInt returns for it.
        entity.setAge(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSex(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setGrade_id(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setGrade_name(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSchool(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSchool_name(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setQq(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setWeixin(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMobile(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIsvip(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setVip_price(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setVipcourseid(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setVipcoursename(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFreecourseid(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setFreecoursename(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // status and code_url use the same pattern, at offsets 22 and 23.
        entity.setStatus(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setCode_url(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
     }

    @Override
    protected final String updateKeyAfterInsert(UserEntity entity, long rowId) {
        // The insert's rowId is ignored, because the key is the uid already on the entity and UID
        // is a text primary key.
        return entity.getUid();
    }

    @Override
    public String getKey(UserEntity entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserEntity entity) {
        // Every call throws, so key presence can't be tested through this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh an existing UserEntity in place through
        // readEntity(cursor, entity, offset).
        return true;
    }

}

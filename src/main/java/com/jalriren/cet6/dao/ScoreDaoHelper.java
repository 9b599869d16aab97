/*
 * Keeps one shared helper that stores and queries per-question scores through the application's
 * DaoSession. getInstance must be called before any other method, because it binds scoreEntityDao
 * to the session the application currently holds and rebinds it whenever that session object
 * changes. Drills build rows with getScoreEntity, save them with insertOrReplace and check them
 * with load. The score card pulls filtered, ordered lists with getScoreEntitys, and the three
 * deleteAllByMidAndSType overloads narrow the same filter step by step before removing the matched
 * rows in one transaction.
 */
package com.jalriren.cet6.dao;

import android.content.Context;

import com.jalriren.cet6.MusicApplication;

import java.util.List;

/**
 * 成绩数据库操作类: the drills save each question's score here and the score card (GradeDialog)
 * reads them back per part, question type, level and score type.
 */
public class ScoreDaoHelper {

    /** The app's database file, opened through WavenMusicSQLHelper. */
    public static final String DB_NAME = "waven_music.db";

    /**
     * Created lazily under the class lock in getInstance; its DAO fields stay null until that
     * first call.
     */
    private static ScoreDaoHelper instance;

    private ScoreEntityDao scoreEntityDao;
    /**
     * The session scoreEntityDao was taken from, kept only to notice when the application hands
     * out a different one.
     */
    private DaoSession session;

    public static synchronized ScoreDaoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ScoreDaoHelper();
        }
        // 与应用共用一个会话（应用重建后换成新的会话）
        DaoSession current = MusicApplication.instance.getDaoSession();
        // Reference comparison, so a new session object swaps the DAO and reads and writes go
        // through the current session rather than a discarded one.
        if (instance.session != current) {
            instance.session = current;
            instance.scoreEntityDao = current.getScoreEntityDao();
        }
        return instance;
    }

    /**
     * Primary-key lookup that returns null when no row has this cId.
     */
    public ScoreEntity load(String cId) {
        return scoreEntityDao.load(cId);
    }

    /**
     * A new, not yet stored score row.
     */
    public ScoreEntity getScoreEntity(String cId, String mId, String pId, String qId, String lId, String tId,
                                      int sType, int titleOrder, double score) {
        ScoreEntity scoreEntity = new ScoreEntity();
        scoreEntity.setCId(cId);
        scoreEntity.setMId(mId);
        scoreEntity.setPId(pId);
        scoreEntity.setQId(qId);
        scoreEntity.setLId(lId);
        scoreEntity.setTId(tId);
        scoreEntity.setSType(sType);
        scoreEntity.setTitleOrder(titleOrder);
        scoreEntity.setScore(score);
        return scoreEntity;
    }

    /**
     * C_ID is the primary key, so saving a row whose cId is already stored overwrites the old
     * score instead of adding a second row.
     */
    public void insertOrReplace(ScoreEntity scoreEntity) {
        scoreEntityDao.insertOrReplace(scoreEntity);
    }

    /**
     * The scores of one question type of a lesson, in question order.
     */
    public List<ScoreEntity> getScoreEntitys(String mId, String pId, String lId, String qId, int sType) {
        // The five conditions are ANDed, and the result is an empty list, not null, when nothing
        // matches; rows that tie on TitleOrder come back in no fixed order.
        return scoreEntityDao.queryBuilder()
                .where(ScoreEntityDao.Properties.MId.eq(mId), ScoreEntityDao.Properties.PId.eq(pId),
                        ScoreEntityDao.Properties.LId.eq(lId), ScoreEntityDao.Properties.QId.eq(qId),
                        ScoreEntityDao.Properties.SType.eq(sType))
                .orderAsc(ScoreEntityDao.Properties.TitleOrder)
                .list();
    }

    /** 清除一个课程某部分的成绩 */
    public void deleteAllByMidAndSType(String pId, String mId, int sType) {
        // Filters on pId, mId and sType only, so rows of every qId and lId in that part are
        // removed. The arguments come as pId then mId, the reverse of getScoreEntitys.
        delete(scoreEntityDao.queryBuilder().where(ScoreEntityDao.Properties.PId.eq(pId),
                ScoreEntityDao.Properties.MId.eq(mId), ScoreEntityDao.Properties.SType.eq(sType)).list());
    }

    /** 清除一个课程某部分某题型的成绩 */
    public void deleteAllByMidAndSType(String pId, String mId, int sType, String qId) {
        // Adding qId to the filter means other question types of the same part keep their scores.
        delete(scoreEntityDao.queryBuilder().where(ScoreEntityDao.Properties.PId.eq(pId),
                ScoreEntityDao.Properties.MId.eq(mId), ScoreEntityDao.Properties.SType.eq(sType),
                ScoreEntityDao.Properties.QId.eq(qId)).list());
    }

    /** 清除一个课程某部分某题型某难度的成绩 */
    public void deleteAllByMidAndSType(String pId, String mId, String lId, int sType, String qId) {
        // This is the narrowest filter, so rows at any lId other than the given one survive.
        delete(scoreEntityDao.queryBuilder().where(ScoreEntityDao.Properties.PId.eq(pId),
                ScoreEntityDao.Properties.MId.eq(mId), ScoreEntityDao.Properties.LId.eq(lId),
                ScoreEntityDao.Properties.SType.eq(sType), ScoreEntityDao.Properties.QId.eq(qId)).list());
    }

    // Deleting the loaded rows also drops them from the session's cache, so load(cId) afterwards
    // finds nothing and the drill scores the question again.
    private void delete(List<ScoreEntity> scoreEntities) {
        scoreEntityDao.deleteInTx(scoreEntities);
    }
}

/*
 * Plain holder for one stored score row, mapped column by column by ScoreEntityDao.
 */
package com.jalriren.cet6.dao;

/**
 * 练习每一题的得分。cId is the key the drills build: mId + pId + qId + lId + tId + sType; the
 * other fields keep those parts apart for the queries. titleOrder is the question's position on the score card.
 */
public class ScoreEntity {

    /**
     * This is the primary key, and ScoreEntityDao binds it with no null check, so a row needs one
     * before it is saved.
     */
    private String cId;
    private String mId;
    private String pId;
    private String qId;
    private String lId;
    private String tId;
    /**
     * sType, titleOrder and score are primitives, so an unset value is written as 0 rather than
     * NULL, which fits their NOT NULL columns.
     */
    private int sType;
    private int titleOrder;
    private double score;

    /**
     * ScoreEntityDao.readEntity creates each entity through this no-argument constructor and then
     * fills every field from the cursor.
     */
    public ScoreEntity() {
    }

    public String getCId() {
        return cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getPId() {
        return pId;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public String getQId() {
        return qId;
    }

    public void setQId(String qId) {
        this.qId = qId;
    }

    public String getLId() {
        return lId;
    }

    public void setLId(String lId) {
        this.lId = lId;
    }

    public String getTId() {
        return tId;
    }

    public void setTId(String tId) {
        this.tId = tId;
    }

    public int getSType() {
        return sType;
    }

    public void setSType(int sType) {
        this.sType = sType;
    }

    public int getTitleOrder() {
        return titleOrder;
    }

    public void setTitleOrder(int titleOrder) {
        this.titleOrder = titleOrder;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}

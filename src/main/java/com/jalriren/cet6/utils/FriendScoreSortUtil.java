/*
 * Ranking row that adds a nickname, an avatar and a rank to the scores inherited from MyScoreUtil;
 * it has only getters, so nothing here sets its fields.
 */
package com.jalriren.cet6.utils;

/**
 * 排行榜的一行: 名次 num, 用户的昵称和头像, 以及该榜的分数 (scores_all 总分, _01 单词, _02 句子, _03 真题)
 */
public class FriendScoreSortUtil extends MyScoreUtil {
    private String nickname;
    private String face;
    private int num;

    public String getNickname() {
        return nickname;
    }

    public String getFace() {
        return face;
    }

    /** 名次, 从 1 开始 */
    public int getNum() {
        return num;
    }
}

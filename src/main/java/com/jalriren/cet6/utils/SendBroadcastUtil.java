/*
 * Each method wraps one in-app event in a fresh Intent with a fixed action string and a few named
 * extras, then sends it with Context.sendBroadcast. Every method is static and keeps no state, so
 * calls can come in any order and the order of putExtra and setAction inside a method does not
 * change the result. Receivers have to register for the exact action string. They must also read
 * each extra under the same key and with the same type used here.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广播各类方法
 */

public class SendBroadcastUtil {

    /**
     * Holds the ten ints 0 through 9 in order, so models[i] equals i for every valid index.
     */
    public final static int[] models = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * send 句子总览单个播放广播
     */
    public static void sendPlayBroadcast(Context context, int type, boolean isSatrt, int pagePosition, int checkType) {
        // Shares the PLAY action with the four-argument overload further down. This form sends a
        // caller-chosen type and a checkType extra and no time extra, so the two overloads differ
        // in which extras they carry.
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("checkType", checkType);
        // The value goes under the key isStart, not under the parameter's spelling.
        intent.putExtra("isStart", isSatrt);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        context.sendBroadcast(intent);
    }

    /**
     * send 提交当前类型题目广播
     */
    public static void sendSureBroadcast(Context context, int pagePosition, int type) {
        Intent intent = new Intent();
        // Uses the same position and int type keys as the REDO broadcast; only the action differs.
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", type);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE");
        context.sendBroadcast(intent);
    }

    /**
     * send 听写设置广播
     */
    public static void sendDictationSetBroadcast(Context context) {
        Intent intent = new Intent();
        // Carries no extras, so the action string is the whole message; the same holds for the
        // sentence-set, question-test, exit, sort-set, download, skip and system-exit senders.
        intent.setAction("com.jalriren.cet6.views.DictateSetDialog.DICTATE_SET");
        context.sendBroadcast(intent);
    }

    /**
     * send 句子总览播放/停止
     */
    public static void sendPlayStopMusic(Context context, int pagePosition) {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP");
        context.sendBroadcast(intent);
    }

    /**
     * send 重做广播
     */
    public static void sendRedoBroadcast(Context context, int pagePosition, int type) {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", type);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO");
        context.sendBroadcast(intent);
    }

    /**
     * send 句子设置广播
     */
    public static void sendSentenceSetBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.views.SentenceSetDialog.SENTENCE_SET");
        context.sendBroadcast(intent);
    }

    /**
     * send 题目测试广播
     */
    public static void sendQuestionTestBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.QUESTION_TEST");
        context.sendBroadcast(intent);
    }

    /**
     * send 提交分数广播
     */
    public static void sendSubmitScoreBroadcast(Context context, String mId, String type, int model, int pagerPosition) {
        // type is put as a String here, while PLAY, SURE, REDO and the check-answer broadcasts put
        // an int under the same key. Receivers of SUBMIT_SCORE must read it with getStringExtra,
        // not getIntExtra.
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.SUBMIT_SCORE");
        intent.putExtra("model", model);
        intent.putExtra("mId", mId);
        intent.putExtra("type", type);
        // The page position goes under position, the same key the page-level broadcasts use.
        intent.putExtra("position", pagerPosition);
        context.sendBroadcast(intent);
    }


    /**
     * send 播放原题
     */
    public static void sendPlayQuestionBroadcast(Context context, List<String> times) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.PLAY_QUESTION");
        // The cast needs times to be an ArrayList or a subclass of it. Any other List
        // implementation throws ClassCastException here before anything is sent.
        intent.putStringArrayListExtra("times", (ArrayList<String>) times);
        context.sendBroadcast(intent);
    }

    /**
     * send 退出广播
     */
    public static void sendExitBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.EXIT_ACTION");
        context.sendBroadcast(intent);
    }

    /**
     * send 句子总览字词题对错广播
     */
    public static void sendCheckAnswerBroadcast(Context context, boolean isTrue, int id, int type, int parentPosition) {
        Intent intent = new Intent();
        // id, type and parentPosition use the same keys in the check-answer, remove-check-answer
        // and rate broadcasts; only this one adds isTrue.
        intent.putExtra("id", id);
        intent.putExtra("isTrue", isTrue);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPosition);
        intent.setAction("com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER");
        context.sendBroadcast(intent);
    }

    /**
     * send 去除答案显示
     */
    public static void sendRemoveCheckAnswerBroadcast(Context context, int id, int type, int parentPosition) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPosition);
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER");
        context.sendBroadcast(intent);
    }

    /**
     * send 句子难度广播
     */
    public static void sendRateBroadcast(Context context, int id, int type, int parentPosition) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPosition);
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.RATE");
        // Only this method checks for a null context. Every other sender here calls sendBroadcast
        // directly, so passing null to them throws NullPointerException.
        if (context != null)
            context.sendBroadcast(intent);
    }


    /**
     * send 句子排序难度广播
     */
    public static void sendSortRateBroadcast(Context context, int id, int type, int parentPosition, int childPosition) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("parentPosition", parentPosition);
        // Here position carries the child index, while in the page-level broadcasts the same key
        // carries a page position. The meaning of the key therefore depends on the action.
        intent.putExtra("position", childPosition);
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.SORT_RATE");
        context.sendBroadcast(intent);
    }

    /**
     * Send 分享广播
     */
    public static void sendShareBroadcast(Context context, String type, String name) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SHARE");
        // type is a String here too, and name goes under the key typeName.
        intent.putExtra("type", type);
        intent.putExtra("typeName", name);
        context.sendBroadcast(intent);
    }

    /**
     * send 句子排序设置广播
     */
    public static void sendSentenceSortSetBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.views.SortSetDialog.SORT_SET");
        context.sendBroadcast(intent);
    }

    /**
     * send 句子单个播放广播
     */
    public static void sendPlayBroadcast(Context context, int parentPagePosition, boolean isStart, int position) {
        Intent intent = new Intent();
        // position carries parentPagePosition, while the position argument goes under time. For
        // example, a call with (ctx, 2, true, 5) sends position 2, time 5 and type 1.
        intent.putExtra("position", parentPagePosition);
        // type is fixed at 1, so this overload cannot send any other type.
        intent.putExtra("type", 1);
        intent.putExtra("isStart", isStart);
        intent.putExtra("time", position);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        context.sendBroadcast(intent);
    }


    /**
     * send 服务播放音频广播
     */
    public static void sendPlayMusicBroadcast(Context context, String mId) {
        Intent intent = new Intent();
        // mId goes under the same String key the submit-score broadcast uses.
        intent.putExtra("mId", mId);
        intent.setAction("com.jalriren.cet6.services.PlayMusicService.PLAY_SERVICE_PLAY_MUSIC");
        context.sendBroadcast(intent);
    }

    /**
     * send  下载暂停/开始广播
     */
    public static void sendServiceDownBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.services.PlayMusicService.SERVICE_DOWN");
        context.sendBroadcast(intent);
    }

    /**
     * send  下载完成广播
     */
    public static void sendServiceDownCompleteBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.services.PlayMusicService.SERVICE_DOWN_COMPLETE");
        context.sendBroadcast(intent);
    }

    /**
     * send  解析广播
     */
    public static void sendExplainBroadcast(Context context, String pId, String qId) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.EXPLAIN");
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        context.sendBroadcast(intent);
    }

    /**
     * send  重做或者确定广播
     */
    public static void sendRedoOrSureBroadcast(Context context, boolean isRedo) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.REDOORSURE");
        intent.putExtra("isRedo", isRedo);
        context.sendBroadcast(intent);
    }

    /**
     * 刷新错题本广播
     */
    public static void sendToErrorActivityBroadcast(Context context, String type, int qType) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.ERROR");
        // type is a String extra and qType an int extra, under separate keys.
        intent.putExtra("type", type);
        intent.putExtra("qType", qType);
        context.sendBroadcast(intent);
    }

    /**
     * send 跳过MP3
     */
    public static void sendServiceSkipMusic(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.SKIP");
        context.sendBroadcast(intent);
    }

    /**
     * send 退出系统
     */
    public static void sendActivityExitBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.utils.BroadcastActionUtil.SYSTEM_EXIT");
        context.sendBroadcast(intent);
    }
}

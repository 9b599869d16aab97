/*
 * Intent action strings for broadcasts between the playback service, the sentence screens and
 * other components; a sender and a receiver match only when both use the same constant. Each value
 * is prefixed with a package and class path so it stays distinct from actions sent by other apps.
 */
package com.jalriren.cet6.utils;

public class BroadcastActionUtil {
    /**
     * Actions carrying the playback service's path as prefix.
     */
    public static final String PLAY_SERVICE_PLAY_MUSIC = "com.jalriren.cet6.services.PlayMusicService.PLAY_SERVICE_PLAY_MUSIC";
    public static final String SERVICE_DOWN = "com.jalriren.cet6.services.PlayMusicService.SERVICE_DOWN";
    public static final String SERVICE_DOWN_COMPLETE = "com.jalriren.cet6.services.PlayMusicService.SERVICE_DOWN_COMPLETE";

    /**
     * Sentence screen actions; SENTENCE_CHECK_ANSWER uses a fragment's path as prefix while the
     * others use the activity's.
     */
    public static final String SENTENCE_STOP = "com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP";
    public static final String SENTENCE_PLAY = "com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY";
    public static final String SENTENCE_REDO = "com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO";
    public static final String SENTENCE_SURE = "com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE";
    public static final String SENTENCE_CHECK_ANSWER = "com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER";
    public static final String SENTENCE_SHARE = "com.jalriren.cet6.NewActivity.SentenceOverallActivity.SHARE";

    /**
     * The remaining actions use this class's own path as prefix, so each value ends with the
     * constant's name.
     */
    public static final String REDOORSURE = "com.jalriren.cet6.utils.BroadcastActionUtil.REDOORSURE";
    public static final String QUESTION_TEST = "com.jalriren.cet6.utils.BroadcastActionUtil.QUESTION_TEST";
    public static final String SUBMIT_SCORE = "com.jalriren.cet6.utils.BroadcastActionUtil.SUBMIT_SCORE";
    public static final String SKIP = "com.jalriren.cet6.utils.BroadcastActionUtil.SKIP";
    public static final String RATE = "com.jalriren.cet6.utils.BroadcastActionUtil.RATE";
    public static final String SORT_RATE = "com.jalriren.cet6.utils.BroadcastActionUtil.SORT_RATE";
    public static final String REMOVE_CHECK_ANSWER = "com.jalriren.cet6.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER";
    public static final String ERROR = "com.jalriren.cet6.utils.BroadcastActionUtil.ERROR";
    public static final String PLAY_QUESTION = "com.jalriren.cet6.utils.BroadcastActionUtil.PLAY_QUESTION";
    public static final String SYSTEM_EXIT = "com.jalriren.cet6.utils.BroadcastActionUtil.SYSTEM_EXIT";
    public final static String EXIT_ACTION = "com.jalriren.cet6.utils.BroadcastActionUtil.EXIT_ACTION";
    public final static String EXPLAIN = "com.jalriren.cet6.utils.BroadcastActionUtil.EXPLAIN";
}

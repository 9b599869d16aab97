/*
 * Drives the sentence drill pages outside their host screens. setUp hosts a bare FragmentActivity
 * and registers one receiver that records every answer-check broadcast either fragment sends. Each
 * test fetches a lesson from the course unit JSON, downloads its lyrics through DownLoaderLrcUtil
 * and builds questions with LrcParser. It then adds a fragment to the activity, taps options, and
 * sends the SURE broadcast carrying the page position. The verdict is read from the isTrue extra
 * of the last recorded result. madeAgain instead starts the real screens with their lyrics already
 * on disk, then recreates them.
 */
package com.jalriren.cet6.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.SentenceActivity;
import com.jalriren.cet6.activitys.SentenceSortActivity;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.entity.SentenceWordQuestionEntity;
import com.jalriren.cet6.https.GetNewWordHttps;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.DownLoaderLrcUtil;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.OnlineUtils;
import com.jalriren.cet6.utils.SentenceOverallFill;
import com.jalriren.cet6.utils.SentenceQuestionUtil;
import com.jalriren.cet6.utils.SentenceSortUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

/**
 * The pages of SentenceActivity (听句选词/选义) and SentenceSortActivity (听句排序), which only WordActivity opens and
 * nothing in the app starts WordActivity: their judging on the lessons the stand-in serves, the lyrics fetched as the
 * app fetches them (DownLoaderLrcUtil), the questions built as those screens build them; and the screens themselves,
 * opened with the extras WordActivity gives, made again by the system. The reachable sentence drills run from the
 * program's start in SentenceJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SentenceDrillsTest {
    /**
     * Host for every fragment a test shows; show() only adds and never removes, so pages from one
     * test stay stacked in its content view.
     */
    private FragmentActivity activity;
    /**
     * Every CHECK_ANSWER intent received since setUp, in arrival order; a test snapshots its size
     * to prove a try sent no verdict, and lastResult reads its tail.
     */
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Started first so the fetches in lesson() and lyric() have a server to answer them.
        Backend.start();
        // The lyric and audio paths used below all sit under MusicUtil.getUserDir().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Both fragments' actions go into one filter, so a single receiver hears verdicts from
        // choice pages and sort pages alike.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SentenceFragment.CHECK_ANSWER);
        filter.addAction(SentenceSortFragment.CHECK_ANSWER);
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only recorded here; the asserts happen in the tests, which lets a test check
                // that a wrong try broadcast nothing.
                results.add(intent);
            }
        }, filter);
    }

    /** Lesson of course 1 as the course list gives it (the unit file the stand-in serves). */
    private MusicBean lesson(String id) {
        // Holds the one string the callback produces, either the body or an error text.
        final List<String> reply = new ArrayList<>();
        OkHttpUtils.get().url("http://www.app.example/course/1/30-sentences.json").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Stored rather than thrown, so the await below still ends once the callback has
                // run.
                reply.add("error " + e);
            }

            @Override
            public void onResponse(String s, int i) {
                reply.add(s);
            }
        });
        // Waits until the callback has stored its single string.
        Backend.await(() -> !reply.isEmpty());
        // Parses the unit as OnlineUtils and returns the first course entry whose id matches; with
        // no match the loop falls through to the AssertionError.
        for (MusicBean m : new Gson().fromJson(reply.get(0), OnlineUtils.class).course) {
            if (m.getId().equals(id)) {
                return m;
            }
        }
        throw new AssertionError("no lesson " + id);
    }

    /** The lesson's lyric of that type, downloaded into the user's lyric folder and read back as the app does. */
    private static LrcBean lyric(MusicBean lesson, int type) {
        // One-slot array so the anonymous listener can hand its result back to this method.
        final LrcBean[] bean = new LrcBean[1];
        DownLoaderLrcUtil util = new DownLoaderLrcUtil();
        util.setDownLoaderListener(new DownLoaderLrcUtil.DownLoaderListener() {
            @Override
            public void onComplete(LrcBean lrcBean) {
                bean[0] = lrcBean;
            }

            @Override
            public void onError(String msg) {
                // Turns a failed download into an assertion error instead of a null result.
                throw new AssertionError(msg);
            }
        });
        // In this file type 0 is read as the new-word lyric, 2 as the English one and 3 as the
        // Chinese one.
        util.downLoaderLrc(lesson, type);
        Backend.await(() -> bean[0] != null);
        return bean[0];
    }

    private <F extends Fragment> F show(F fragment) {
        // commitNow so the fragment's view exists on return; callers call getView() right away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private void broadcast(String action, int position) {
        // Tests pass the same index they gave the page when it was made, e.g. 1 for the page built
        // with getInstance(0, 1, ...).
        activity.sendBroadcast(new Intent(action).putExtra("position", position));
        // Runs the main looper so the fragment handles the broadcast and its reply reaches results
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(SentenceFragment page, List<Integer> options) {
        // getChildAt(i) stands for adapter position i only while the list is unscrolled and its
        // first item is on top.
        ListView list = page.getView().findViewById(R.id.sentence_fragment_list);
        for (int i : options) {
            // Clicks follow the list's order, which is exactly what the pages judge.
            list.performItemClick(list.getChildAt(i), i, i);
        }
    }

    private boolean lastResult() {
        // Throws if no verdict has arrived yet; a missing extra reads as false.
        return results.get(results.size() - 1).getBooleanExtra("isTrue", false);
    }

    @Test
    public void chooseWordPagesTakeThePicksInTheSentencesOrderOnly() {
        // Lesson 121 from course 1, whose new-word, English and Chinese lyrics are downloaded
        // next.
        MusicBean lesson = lesson("121");
        LrcBean newWords = lyric(lesson, 0);
        LrcBean english = lyric(lesson, 2);
        LrcBean chinese = lyric(lesson, 3);
        // As SentenceActivity (听句选词) builds its pages.
        List<SentenceQuestionUtil> questions = LrcParser.getSentenceQuestionUtils(newWords, english, chinese, "121", null);
        // Five sentence questions, each with six options.
        assertEquals(5, questions.size());
        SentenceQuestionUtil first = questions.get(0);
        assertEquals("1210002", first.getSentenceId());
        assertEquals(6, first.getOptions().size());
        List<String> rightWords = new ArrayList<>();
        // Maps answer indices to option words, giving the order in which the words occur in the
        // sentence.
        for (int i : first.getAnswers()) {
            rightWords.add(first.getOptions().get(i).getWordName());
        }
        assertEquals(Arrays.asList("committee", "postpone", "evidence"), rightWords);

        MediaPlayer player = new MediaPlayer();
        // The sentence line stays hidden until the question is submitted.
        SentenceFragment page = show(SentenceFragment.getInstance(0, 0, player, first, lesson.getTitle(), "121"));
        TextView line = page.getView().findViewById(R.id.sentence_fragment_lrc);
        assertEquals(View.GONE, line.getVisibility());
        pick(page, first.getAnswers());
        broadcast("com.jalriren.cet6.NewActivity.SentenceActivity.SURE", 0);
        assertTrue(lastResult());
        assertTrue(first.getSubmit());
        // Submitted: the sentence shows, read from the lesson's English lyric.
        assertEquals(View.VISIBLE, line.getVisibility());
        assertEquals(english.items.get(1).content, line.getText().toString());

        // The right words in another order are wrong: two tries are given back, the third is final.
        SentenceQuestionUtil second = questions.get(1);
        // A reversed copy, so the question's own answer list stays untouched.
        List<Integer> reversed = new ArrayList<>(second.getAnswers());
        Collections.reverse(reversed);
        SentenceFragment page2 = show(SentenceFragment.getInstance(0, 1, player, second, lesson.getTitle(), "121"));
        // Snapshot used below to show that the first two wrong tries broadcast no verdict.
        int sent = results.size();
        for (int attempt = 1; attempt <= 2; attempt++) {
            pick(page2, reversed);
            broadcast("com.jalriren.cet6.NewActivity.SentenceActivity.SURE", 1);
            // The toast counts the tries left out of three: after attempt 1 it says 2, after
            // attempt 2 it says 1.
            assertEquals("答案错误,还剩余" + (3 - attempt) + "机会", ShadowToast.getTextOfLatestToast());
            // Each returned try clears the picks, so the next round of picks starts from nothing.
            assertTrue(second.getUserAnswers().isEmpty());
            assertFalse(second.getSubmit());
        }
        // No verdict was broadcast during the two returned tries.
        assertEquals(sent, results.size());
        pick(page2, reversed);
        broadcast("com.jalriren.cet6.NewActivity.SentenceActivity.SURE", 1);
        // The third wrong try is final: a false verdict is sent and the question counts as
        // submitted.
        assertFalse(lastResult());
        assertTrue(second.getSubmit());
    }

    @Test
    public void aPageWhoseViewThePagerRebuiltTakesOneTryForAWrongAnswer() {
        MusicBean lesson = lesson("121");
        List<SentenceQuestionUtil> questions = LrcParser.getSentenceQuestionUtils(lyric(lesson, 0), lyric(lesson, 2),
                lyric(lesson, 3), "121", null);
        SentenceQuestionUtil first = questions.get(0);
        SentenceFragment page = show(SentenceFragment.getInstance(0, 0, new MediaPlayer(), first, lesson.getTitle(), "121"));
        // As SentenceActivity's FragmentPagerAdapter does with a page two swipes away and back.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        // Reattaching rebuilds the fragment's view from the same question object.
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        List<Integer> reversed = new ArrayList<>(first.getAnswers());
        Collections.reverse(reversed);
        pick(page, reversed);
        broadcast("com.jalriren.cet6.NewActivity.SentenceActivity.SURE", 0);
        // Even after the rebuild, the first wrong try still leaves two tries and does not submit
        // the question.
        assertEquals("答案错误,还剩余2机会", ShadowToast.getTextOfLatestToast());
        assertFalse(first.getSubmit());
    }

    @Test
    public void chooseWordScreenMadeAgainByTheSystemOffersItsWords() {
        SentenceActivity again = madeAgain(SentenceActivity.class, "121", 0, 2, 3);
        // Text found on the recreated screen shows that its options were rebuilt from the
        // downloaded lyrics.
        assertTrue(AppFlow.texts(again).contains("committee [kəˈmɪti] n.委员会")); // a word of the first sentence
    }

    @Test
    public void sortScreenMadeAgainByTheSystemOffersItsWords() {
        SentenceSortActivity again = madeAgain(SentenceSortActivity.class, "121", 1, 2, 3);
        // The sort screen's word tags survive the recreation as well.
        assertTrue(AppFlow.texts(again).contains("postpone")); // a word of the first sentence to put in order
    }

    /**
     * The sentence screen WordActivity would open on the lesson (its lyrics of these types downloaded, its audio
     * readable), made again by the system (a rotation).
     */
    private <A extends FragmentActivity> A madeAgain(Class<A> screen, String lessonId, int... types) {
        // Downloads each requested lyric type first, so the screen finds them on disk when it
        // starts.
        MusicBean lesson = lesson(lessonId);
        for (int type : types) {
            lyric(lesson, type);
        }
        // Every data source reports 36000 ms, so the screen's player gets a track of that length
        // at musicPath without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(36000, 0));
        // The extras the screen reads: the lesson id, its title, its audio path, and an id and
        // title for the drill.
        Intent intent = new Intent(activity, screen).putExtra("mId", lessonId).putExtra("musicTitle", lesson.getTitle())
                .putExtra("musicPath", MusicUtil.getUserDir() + lessonId + ".mp3").putExtra("id", 0).putExtra("title", "听句");
        A shown = screen.cast(AppFlow.start(intent));
        AppFlow.layout(shown, 800);
        // Recreation runs the screen's save and restore path; a second layout follows before its
        // views are read.
        A again = AppFlow.recreate(shown); // a rotation
        AppFlow.layout(again, 800);
        return again;
    }

    @Test
    public void meaningsServedForASentenceAreJudgedInTheOrderItSaysThem() {
        // Lesson 122; its new-word lyric is not needed because the word choices come from the
        // server.
        MusicBean lesson = lesson("122");
        LrcBean english = lyric(lesson, 2);
        LrcBean chinese = lyric(lesson, 3);
        final List<List<SentenceWordQuestionEntity>> served = new ArrayList<>();
        final List<String> failures = new ArrayList<>();
        // Listener results are collected in lists so the awaits below can poll them.
        GetNewWordHttps https = new GetNewWordHttps();
        https.setOnSentenceWordQuestionListener(new InterfaceUtils.OnSentenceWordQuestionListener() {
            @Override
            public void onSuccess(List<SentenceWordQuestionEntity> list, String type) {
                served.add(list);
            }

            @Override
            public void onFail(String error) {
                failures.add(error);
            }
        });
        // 选义 of the long and hard sentences (SentenceOverallActivity asks for 02011, then 02021).
        https.getSentenceWordQuestions(activity, "122", "02021");
        // The server's reply for lesson 122 and type 02021.
        Backend.await(() -> !served.isEmpty());
        // This overload builds the questions from the served entities plus the English and Chinese
        // lyrics.
        List<SentenceQuestionUtil> questions = LrcParser.getSentenceQuestionUtils(english, chinese, served.get(0));
        assertEquals(4, questions.size());
        SentenceQuestionUtil q = questions.get(1);
        // Sentence ids are the lesson id followed by a four-digit number; the English lyric item
        // index is that number minus one (0003 maps to items.get(2), just as 1210002 maps to
        // items.get(1) above).
        assertEquals("1220003", q.getSentenceId());
        assertEquals("003", q.gettId());
        // Start and end of the sentence in ms, 9000 to 16000.
        assertEquals(9000, q.getStartTime());
        assertEquals(16000, q.getEndTime());
        assertEquals(english.items.get(2).content, q.getEnContent());
        List<String> meanings = new ArrayList<>();
        for (int i : q.getAnswers()) {
            meanings.add(q.getOptions().get(i).getWordTranslate());
        }
        // Meanings are expected in the order the sentence says their words.
        assertEquals(Arrays.asList("v.给…留下深刻印象", "n.村民", "n.陌生人"), meanings);

        // The meaning page is judged the same way: picks in the answers' order give a true
        // verdict.
        SentenceFragment page = show(SentenceFragment.getInstance(1, 0, new MediaPlayer(), q, lesson.getTitle(), "122"));
        pick(page, q.getAnswers());
        broadcast("com.jalriren.cet6.NewActivity.SentenceActivity.SURE", 0);
        assertTrue(lastResult());

        // A lesson the backend doesn't have comes back as the failure the screen toasts.
        https.getSentenceWordQuestions(activity, "999", "02021");
        // A lesson id the server does not know arrives through onFail.
        Backend.await(() -> !failures.isEmpty());
        assertEquals("没有该课程", failures.get(0));
    }

    @Test
    public void sortPagesTakeTheWordsInTheSentencesOrderAndAnUnmarkedFillLineBlanksTheWordBeforeItsGloss() {
        MusicBean lesson = lesson("121");
        LrcBean english = lyric(lesson, 2);
        // As SentenceSortActivity (听句排序) builds its pages.
        List<SentenceSortUtil> sorts = LrcParser.getSentenceSoreUtils(english, 2, "121");
        // One sort page for each of the five sentences in the English lyric.
        assertEquals(5, sorts.size());
        SentenceSortUtil third = sorts.get(2);
        // The answers are the sentence's words split on spaces, with punctuation kept, as in
        // "ahead.".
        assertEquals(Arrays.asList("Only", "by", "working", "together", "can", "we", "overcome", "the", "challenges",
                "that", "lie", "ahead."), third.getAnswers());
        SentenceSortFragment page = show(SentenceSortFragment.getInstance(2, new MediaPlayer(), third, lesson.getTitle(),
                english, null, null));
        TagFlowLayout tags = page.getView().findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        for (String word : third.getAnswers()) {
            // Taps each word's tag by its index among the options; indexOf finds the first match,
            // so a repeated word would tap the same tag twice.
            tags.getChildAt(third.getOptions().indexOf(word)).performClick();
        }
        // Tapped tags are recorded in tap order as the user's answer.
        assertEquals(third.getAnswers(), third.getUserAnswers());
        broadcast("com.jalriren.cet6.NewActivity.SentenceSortActivity.SURE", 2);
        assertTrue(lastResult());
        assertTrue(third.getIsSubmit());

        SentenceSortUtil fourth = sorts.get(3);
        SentenceSortFragment page2 = show(SentenceSortFragment.getInstance(3, new MediaPlayer(), fourth,
                lesson.getTitle(), english, null, null));
        TagFlowLayout tags2 = page2.getView().findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        List<String> swapped = new ArrayList<>(fourth.getAnswers());
        // Swapping the first two words is enough to make the order wrong.
        Collections.swap(swapped, 0, 1);
        for (String word : swapped) {
            tags2.getChildAt(fourth.getOptions().indexOf(word)).performClick();
        }
        broadcast("com.jalriren.cet6.NewActivity.SentenceSortActivity.SURE", 3);
        // A single swapped pair gives a false verdict.
        assertFalse(lastResult());

        // 填空 of the long and hard sentences (its marked words are judged in SentenceJobsTest): a line with no
        // #..## mark blanks the word before its gloss.
        lyric(lesson, 5);
        // SentenceOverallActivity reads this lyric keeping its glosses (tag "temp").
        String temp = MusicUtil.getUserDir() + "lrc/" + lesson.getTitle() + LrcParser.getLrcTypeName(5) + "121.lrc";
        // Reads back the type-5 lyric that lyric(lesson, 5) stored under the title,
        // getLrcTypeName(5) and the lesson id.
        List<SentenceOverallFill> fills = LrcParser.getSentenceOverallFill(LrcParser.parserLrcFromFile(temp, true, "temp"), "121");
        // The third line has no #..## mark, so its one blank is the word standing before the
        // gloss.
        assertEquals(Collections.singletonList("overcome"), fills.get(2).getAnswers());
        // That line starts 16000 ms into the audio.
        assertEquals(16000, fills.get(2).getStartTime());
    }
}

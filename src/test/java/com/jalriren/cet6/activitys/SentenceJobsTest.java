package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.lrc.LrcPlayManager;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import standin.Exchange;
import standin.StandInServer;

/**
 * The sentence drills from the program's start: user 10001 (course 1) opens lesson 121 "长难句 第一讲" from the course
 * list (its 句段自测: downloaded, its wave drawn), then the main screen's 句子 (竖屏 long and hard sentences, 横屏 the
 * landscape drills) or 背诵; each drill's questions come from the lesson's lyrics and the stand-in's api_question/hear.
 */
@RunWith(RobolectricTestRunner.class)
public class SentenceJobsTest {
    private static final String S1 = "The committee decided to postpone the meeting until all the evidence had been carefully examined.";
    private static final String S2 = "Although the new policy was widely criticized, it proved to be effective in reducing pollution.";

    /** The main screen of lesson 121, reached from the launcher as a user does. */
    private static MainActivity mainScreen(StandInServer server) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(36000, 0));
        AppFlow.signedIn(server, "10001", "1");
        AppFlow.launch();
        NewClassActivity course = AppFlow.next(NewClassActivity.class);
        ExpandableListView list = course.findViewById(R.id.new_class_expand_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int g = 0;
        while (!((MusicBean) adapter.getChild(g, 0)).getId().equals("121")) {
            g++;
        }
        list.expandGroup(g);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0)), 0);
        AppFlow.tap(adapter.getChildView(g, 0, false, null, list).findViewById(R.id.new_class_list_5));
        AppFlow.until("the lesson downloaded and its wave drawn", () -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
        return AppFlow.next(MainActivity.class);
    }

    /** The main screen's 句子, then the mode chosen in its dialog. */
    private static <T extends Activity> T sentences(MainActivity main, String mode, Class<T> screen) {
        mode(main, mode);
        return made(AppFlow.next(screen));
    }

    /** The main screen's 句子, then the mode chosen in its dialog, which starts the drill. */
    private static void mode(MainActivity main, String mode) {
        AppFlow.tap(main.findViewById(R.id.main_sentence));
        ListView modes = ShadowDialog.getLatestDialog().findViewById(R.id.word_model_list);
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            if (firstText(modes.getAdapter().getView(i, null, modes)).equals(mode)) {
                modes.performItemClick(null, i, i);
            }
        }
    }

    /** The drill once its pages are made (once the lesson's wave is read), laid out. */
    private static <T extends Activity> T made(T activity) {
        AppFlow.until("the drill's pages are made once the lesson's wave is read",
                () -> !((FragmentActivity) activity).getSupportFragmentManager().getFragments().isEmpty());
        AppFlow.layout(activity, 1600);
        return activity;
    }

    /** The first shown view (every ancestor visible) with this id, and this text if not null. */
    private static View shown(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id && (text == null || v instanceof TextView && ((TextView) v).getText().toString().equals(text))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String firstText(View v) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().trim().length() > 0) {
            return ((TextView) v).getText().toString().trim();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The shown pager page whose view with this id reads the sentence id. */
    private static View page(Activity a, int id, String sentenceId) {
        AppFlow.layout(a, 1600);
        View v = shown(a.getWindow().getDecorView(), id, sentenceId);
        while (!(v.getParent() instanceof ViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The shown page of a pager whose pages carry no sentence id (its fragment is the one the user sees). */
    private static View page(FragmentActivity a) {
        AppFlow.layout(a, 1600);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() instanceof ViewPager) {
                return f.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Swipes the shown pager with this id to its next page. */
    private static void nextPage(Activity a, int pagerId) {
        ViewPager pager = (ViewPager) shown(a.getWindow().getDecorView(), pagerId, null);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        AppFlow.layout(a, 1600);
    }

    /** Taps, in this order, the options of a list whose rows read the word ("word" or "A、word [...] meaning"). */
    private static void choose(View list, String... words) {
        AbsListView options = (AbsListView) list;
        for (String w : words) {
            int i = 0;
            while (!firstText(options.getChildAt(i)).replaceFirst("^[A-F]、", "").split(" ")[0].equals(w)) {
                i++;
            }
            options.performItemClick(options.getChildAt(i), i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown word tags of a sort page in this order, each word's first tag not yet taken (placed ones are hidden). */
    private static void sort(View tags, List<String> words) {
        ViewGroup group = (ViewGroup) tags;
        Set<Integer> taken = new HashSet<>();
        for (String w : words) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View tag = group.getChildAt(i);
                TextView tv = tag.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                boolean hidden = tag.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg).getVisibility() != View.VISIBLE;
                if (!taken.contains(i) && !hidden && tv.getText().toString().equals(w)) {
                    taken.add(i);
                    tag.performClick();
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types on the app's popup keyboard: shift around a capital, '\n' is its done key. */
    private static void type(String text) throws Exception {
        PopupWindow popup = shadowOf(AppFlow.app()).getLatestPopupWindow();
        KeyboardView keys = popup.getContentView().findViewById(R.id.popup_keyboard_view);
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener keyboard = (KeyboardView.OnKeyboardActionListener) listener.invoke(keys);
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                keyboard.onKey(Keyboard.KEYCODE_DONE, null);
            } else if (Character.isUpperCase(c)) {
                keyboard.onKey(Keyboard.KEYCODE_SHIFT, null);
                keyboard.onKey(Character.toLowerCase(c), null);
                keyboard.onKey(Keyboard.KEYCODE_SHIFT, null);
            } else {
                keyboard.onKey(c, null);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types each word (its letters) into its dictation blank. */
    private static void dictate(List<String> words) throws Exception {
        for (String w : words) {
            type(w.replaceAll("[^A-Za-z]", "") + "\n");
        }
    }

    private static void tap(Activity a, int id, int times) {
        for (int k = 0; k < times; k++) {
            AppFlow.tap(a.findViewById(id));
        }
        AppFlow.layout(a, 1600);
    }

    /** Opens the tab, goes on to its third sentence and back, so the first sentence's page is made again. */
    private static void firstPageMadeAgain(Activity a, int tab) {
        tab(a, tab);
        nextPage(a, R.id.sentence_overall_word_fragment_view_pager);
        nextPage(a, R.id.sentence_overall_word_fragment_view_pager);
        ((ViewPager) shown(a.getWindow().getDecorView(), R.id.sentence_overall_word_fragment_view_pager, null)).setCurrentItem(0);
    }

    private static void tab(Activity a, int position) {
        AppFlow.tap(((ViewGroup) a.findViewById(R.id.sentence_over_all_common_table)).getChildAt(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppFlow.layout(a, 1600);
    }

    private static List<String> words(String sentence, int from) {
        List<String> words = Arrays.asList(sentence.split(" "));
        return new ArrayList<>(words.subList(from, words.size()));
    }

    /** The scores the app stored, by key (lesson, drill, question type, level, question, screen). */
    private static TreeMap<String, Double> stored() {
        TreeMap<String, Double> scores = new TreeMap<>();
        for (ScoreEntity e : MusicApplication.instance.getDaoSession().getScoreEntityDao().loadAll()) {
            scores.put(e.getCId(), e.getScore());
        }
        return scores;
    }

    @Test
    public void longAndHardSentencesJudgeEachTabAndPostTheScores() throws Exception {
        StandInServer server = Backend.start();
        SentenceOverallActivity overall = sentences(mainScreen(server), "竖屏", SentenceOverallActivity.class);

        // 选词: the new words in the order the sentence says them; the same words in another order, three times
        choose(page(overall, R.id.sentence_fragment_sentence_id, "1210002").findViewById(R.id.sentence_fragment_list),
                "committee", "postpone", "evidence");
        tap(overall, R.id.sentence_overall_sure, 1);
        assertEquals("得分+1", ShadowToast.getTextOfLatestToast());
        nextPage(overall, R.id.sentence_overall_word_fragment_view_pager);
        View p = page(overall, R.id.sentence_fragment_sentence_id, "1210003");
        for (int k = 0; k < 3; k++) {
            choose(p.findViewById(R.id.sentence_fragment_list), "pollution", "effective", "criticize");
            tap(overall, R.id.sentence_overall_sure, 1);
        }
        assertEquals("答案错误,还剩余1机会", ShadowToast.getTextOfLatestToast());

        // 排序 (the first three words of a long sentence are placed): in order; two words swapped
        tab(overall, 2);
        sort(page(overall, R.id.sentence_sore_fragment_sentence_id, "1210002").findViewById(R.id.sentence_sort_fragment_tag_flow_layout), words(S1, 3));
        tap(overall, R.id.sentence_overall_sure, 1);
        nextPage(overall, R.id.sentence_overall_word_fragment_view_pager);
        List<String> swapped = words(S2, 3);
        Collections.swap(swapped, 0, 1);
        for (int k = 0; k < 3; k++) {
            sort(page(overall, R.id.sentence_sore_fragment_sentence_id, "1210003").findViewById(R.id.sentence_sort_fragment_tag_flow_layout), swapped);
            tap(overall, R.id.sentence_overall_sure, 1);
        }

        // 听写 (the last twelve words are blanks): every word; one word misspelt
        tab(overall, 3);
        dictate(words(S1, 3));
        tap(overall, R.id.sentence_overall_sure, 1);
        nextPage(overall, R.id.sentence_overall_word_fragment_view_pager);
        dictate(words(S2, 3).subList(0, 8));
        dictate(Arrays.asList("affective", "in", "reducing", "pollution."));
        tap(overall, R.id.sentence_overall_sure, 3);

        // 填空: the marked word; a misspelt one
        tab(overall, 4);
        shown(page(overall, R.id.sentence_overall_fill_fragment_sentence_id, "1210002"), R.id.silent_fill_fragment_tag_fill, null).requestFocus();
        type("postpone");
        tap(overall, R.id.sentence_overall_sure, 1);
        nextPage(overall, R.id.sentence_overall_word_fragment_view_pager);
        shown(page(overall, R.id.sentence_overall_fill_fragment_sentence_id, "1210003"), R.id.silent_fill_fragment_tag_fill, null).requestFocus();
        type("affective");
        tap(overall, R.id.sentence_overall_sure, 3);

        // 读背: held while reading (the speech stand-in hears the sentence read in full)
        tab(overall, 5);
        View read = page(overall, R.id.sentence_read_child_fragment_sentence_id, "1210002")
                .findViewById(R.id.sentence_read_child_fragment_sentence_read_evaluate);
        read.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        read.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppFlow.settle();

        // as the drills score them: a word pick 1, a sorted word 0.1, a dictated blank 0.4, a filled one 0.6, a
        // reading scored 80 or more 0.2; wrong 0
        TreeMap<String, Double> expected = new TreeMap<>();
        expected.put("121020110020", 1.0);
        expected.put("121020110030", 0.0);
        expected.put("121020310000", 1.5);
        expected.put("121020310010", 0.0);
        expected.put("121020510000", 4.8);
        expected.put("121020510010", 4.4);
        expected.put("121021110000", 0.6);
        expected.put("121021110010", 0.0);
        expected.put("121021210000", 0.2);
        assertEquals(expected, stored());

        AppFlow.tap(overall.findViewById(R.id.sentence_overall_mart));
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.new_score_submit));
        Exchange posted = server.lastRequest("api_question/addresult");
        assertEquals("10001", posted.uid());
        assertEquals("12102011002-1.0,12102011003-0.0,12102031000-1.5,12102031001-0.0,12102051000-4.8,"
                + "12102051001-4.4,12102111000-0.6,12102111001-0.0,12102121000-0.2", posted.param("data"));
    }

    @Test
    public void aSortPageMadeAgainTakesOneTryForAWrongOrder() throws Exception {
        StandInServer server = Backend.start();
        SentenceOverallActivity overall = sentences(mainScreen(server), "竖屏", SentenceOverallActivity.class);

        // 排序: on to the third sentence and back, so the first one's page is made again; a wrong order takes one try
        firstPageMadeAgain(overall, 2);
        List<String> swapped = words(S1, 3);
        Collections.swap(swapped, 0, 1);
        sort(page(overall, R.id.sentence_sore_fragment_sentence_id, "1210002").findViewById(R.id.sentence_sort_fragment_tag_flow_layout), swapped);
        tap(overall, R.id.sentence_overall_sure, 1);
        assertEquals("剩余2答题机会", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDictationPageMadeAgainTakesOneTryForAMisspeltWord() throws Exception {
        StandInServer server = Backend.start();
        SentenceOverallActivity overall = sentences(mainScreen(server), "竖屏", SentenceOverallActivity.class);

        // 听写: on to the third sentence and back, so the first one's page is made again; a misspelt word takes one try
        firstPageMadeAgain(overall, 3);
        page(overall, R.id.sentence_dictation_child_fragment_id, "1210002")
                .findViewById(R.id.sentence_dictation_child_fragment_user_answer_edit).requestFocus();
        List<String> misspelt = words(S1, 3);
        misspelt.set(1, "postpond");
        dictate(misspelt);
        tap(overall, R.id.sentence_overall_sure, 1);
        assertEquals("剩余答题次数2次", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTurnedScreenShowsItsSentencesAgain() {
        StandInServer server = Backend.start();
        SentenceOverallActivity overall = sentences(mainScreen(server), "竖屏", SentenceOverallActivity.class);
        tab(overall, 4); // 填空: its first sentence's page is made
        SentenceOverallActivity again = AppFlow.recreate(overall);
        AppFlow.until("the drill's pages are made again", () -> !again.getSupportFragmentManager().getFragments().isEmpty());
        tab(again, 4);
        page(again, R.id.sentence_overall_fill_fragment_sentence_id, "1210002");
    }

    @Test
    public void theErrorBookTakesTheSentencesAnsweredWrongToAnswerAgain() throws Exception {
        StandInServer server = Backend.start();
        SentenceOverallActivity overall = sentences(mainScreen(server), "竖屏", SentenceOverallActivity.class);
        // 选词: the first sentence right, the next two wrong three times
        choose(page(overall, R.id.sentence_fragment_sentence_id, "1210002").findViewById(R.id.sentence_fragment_list),
                "committee", "postpone", "evidence");
        tap(overall, R.id.sentence_overall_sure, 1);
        nextPage(overall, R.id.sentence_overall_word_fragment_view_pager);
        View p = page(overall, R.id.sentence_fragment_sentence_id, "1210003");
        for (int k = 0; k < 3; k++) {
            choose(p.findViewById(R.id.sentence_fragment_list), "pollution", "effective", "criticize");
            tap(overall, R.id.sentence_overall_sure, 1);
        }
        nextPage(overall, R.id.sentence_overall_word_fragment_view_pager);
        p = page(overall, R.id.sentence_fragment_sentence_id, "1210004");
        for (int k = 0; k < 3; k++) {
            choose(p.findViewById(R.id.sentence_fragment_list), "ahead", "challenge");
            tap(overall, R.id.sentence_overall_sure, 1);
        }

        AppFlow.tap(overall.findViewById(R.id.sentence_overall_error));
        SentenceOverallErrorActivity book = AppFlow.next(SentenceOverallErrorActivity.class);
        AppFlow.layout(book, 1600);
        List<String> shown = AppFlow.texts(book);
        assertFalse(shown.toString(), shown.contains("1210002"));
        assertTrue(shown.contains("1210003") && shown.contains("1210004"));

        // each again (重做 first: they come as they were answered): one right, one wrong three times
        tap(book, R.id.sentence_overall_redo, 1);
        p = page(book, R.id.sentence_fragment_sentence_id, "1210003");
        choose(p.findViewById(R.id.sentence_fragment_list), "criticize", "effective", "pollution");
        tap(book, R.id.sentence_overall_sure, 1);
        assertEquals(R.drawable.answer_true, shadowOf(p.findViewById(R.id.answer_bg).getBackground()).getCreatedFromResId());
        nextPage(book, R.id.sentence_overall_word_fragment_view_pager);
        tap(book, R.id.sentence_overall_redo, 1);
        p = page(book, R.id.sentence_fragment_sentence_id, "1210004");
        for (int k = 0; k < 3; k++) {
            choose(p.findViewById(R.id.sentence_fragment_list), "ahead", "challenge");
            tap(book, R.id.sentence_overall_sure, 1);
        }
        assertEquals("答案错误,还剩余1机会", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.answer_error, shadowOf(p.findViewById(R.id.answer_bg).getBackground()).getCreatedFromResId());

        // reopened: the sentence answered right is out of the book, the wrong one stays
        book.onBackPressed();
        AppFlow.closed(book);
        AppFlow.backTo(overall);
        AppFlow.tap(overall.findViewById(R.id.sentence_overall_error));
        book = AppFlow.next(SentenceOverallErrorActivity.class);
        AppFlow.layout(book, 1600);
        shown = AppFlow.texts(book);
        assertFalse(shown.toString(), shown.contains("1210003"));
        assertTrue(shown.contains("1210004"));
    }

    @Test
    public void theErrorBookMadeAgainByTheSystemShowsItsSentences() {
        SentenceOverallActivity overall = sentences(mainScreen(Backend.start()), "竖屏", SentenceOverallActivity.class);
        View p = page(overall, R.id.sentence_fragment_sentence_id, "1210002");
        for (int k = 0; k < 3; k++) {
            choose(p.findViewById(R.id.sentence_fragment_list), "evidence", "postpone", "committee");
            tap(overall, R.id.sentence_overall_sure, 1);
        }
        AppFlow.tap(overall.findViewById(R.id.sentence_overall_error));
        SentenceOverallErrorActivity book = AppFlow.next(SentenceOverallErrorActivity.class);
        AppFlow.layout(book, 1600);
        SentenceOverallErrorActivity again = AppFlow.recreate(book); // a rotation
        AppFlow.layout(again, 1600);
        List<String> shown = AppFlow.texts(again);
        assertTrue(shown.contains(S1));
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "纠错")); // no empty restored page under it
    }

    @Test
    public void landscapeDrillsJudgeWordsAndOrderAndPostTheScores() {
        StandInServer server = Backend.start();
        HorizontalScreenSentenceActivity landscape = sentences(mainScreen(server), "横屏", HorizontalScreenSentenceActivity.class);

        // 选词: right; the same words in another order, three times
        View p = page(landscape);
        choose(p.findViewById(R.id.horizontal_screen_sentence_word_fragment_grid), "committee", "postpone", "evidence");
        AppFlow.tap(p.findViewById(R.id.horizontal_screen_sentence_word_fragment_submit));
        nextPage(landscape, R.id.horizontal_screen_sentence_view_pager);
        p = page(landscape);
        for (int k = 0; k < 3; k++) {
            choose(p.findViewById(R.id.horizontal_screen_sentence_word_fragment_grid), "pollution", "effective", "criticize");
            AppFlow.tap(p.findViewById(R.id.horizontal_screen_sentence_word_fragment_submit));
        }
        assertEquals("答案错误,还剩余1机会", ShadowToast.getTextOfLatestToast());

        // 排序, chosen from the drill menu: in order; two words swapped (judged at once)
        AppFlow.tap(landscape.findViewById(R.id.horizontal_screen_sentence_type));
        ((ListView) shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView().findViewById(R.id.question_pop_menu_list))
                .performItemClick(null, 2, 2);
        AppFlow.settle();
        p = page(landscape);
        sort(p.findViewById(R.id.horizontal_screen_sentence_sort_fragment_answer), words(S1, 3));
        AppFlow.tap(p.findViewById(R.id.horizontal_screen_sentence_sort_fragment_submit));
        nextPage(landscape, R.id.horizontal_screen_sentence_view_pager);
        p = page(landscape);
        List<String> swapped = words(S2, 3);
        Collections.swap(swapped, 0, 1);
        sort(p.findViewById(R.id.horizontal_screen_sentence_sort_fragment_answer), swapped);
        AppFlow.tap(p.findViewById(R.id.horizontal_screen_sentence_sort_fragment_submit));

        // a word pick 1, a sentence put in order 0.5 (the easy level); wrong 0
        TreeMap<String, Double> expected = new TreeMap<>();
        expected.put("121020110001", 1.0);
        expected.put("121020110011", 0.0);
        expected.put("121020310001", 0.5);
        expected.put("121020310011", 0.0);
        assertEquals(expected, stored());
        AppFlow.tap(landscape.findViewById(R.id.horizontal_screen_sentence_score));
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.new_score_submit));
        Exchange posted = server.lastRequest("api_question/addresult");
        assertEquals("10001", posted.uid());
        assertEquals("12102011000-1.0,12102011001-0.0,12102031000-0.5,12102031001-0.0", posted.param("data"));
    }

    @Test
    public void landscapeDrillsMadeAgainByTheSystemShowTheirSentence() {
        HorizontalScreenSentenceActivity landscape = sentences(mainScreen(Backend.start()), "横屏",
                HorizontalScreenSentenceActivity.class);
        HorizontalScreenSentenceActivity again = made(AppFlow.recreate(landscape)); // a rotation
        choose(page(again).findViewById(R.id.horizontal_screen_sentence_word_fragment_grid), "committee", "postpone", "evidence");
    }

    @Test
    public void aRecitedSentenceIsMarkedAndTheNextOneFollows() {
        StandInServer server = Backend.start();
        MainActivity main = mainScreen(server);
        AppFlow.tap(main.findViewById(R.id.recite));
        SentenceReciteActivity recite = AppFlow.next(SentenceReciteActivity.class);
        AppFlow.layout(recite, 1600);
        ListView sentences = recite.findViewById(R.id.sentence_recite_list_view);
        assertEquals("2." + S1, firstText(sentences.getChildAt(1)));
        // the first sentence tapped is recited until its time is up (twice its length in the lesson: 13 s); the
        // speech stand-in hears it in full
        sentences.performItemClick(sentences.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        AppFlow.settle();
        assertEquals("背诵正确", ShadowToast.getTextOfLatestToast());
        recite.finish();
        AppFlow.closed(recite);
        // kept for the next visit: that sentence recited right, the next one being recited
        assertEquals(Arrays.asList(false, true, false, false, false, false, false),
                Utils.getSentenceReciteUtil(AppFlow.app(), "121").getIsTrues());
        assertEquals(2, Utils.getSentenceReciteUtil(AppFlow.app(), "121").getPosition());
    }

    @Test
    public void theNewWordHintShowsTheSentencesNewWordLine() {
        MainActivity main = mainScreen(Backend.start());
        // the main screen fetches its new-word lyric again on showing: the recital reads it once that is written
        AppFlow.until("the main screen's lyric", () -> LrcPlayManager.getInstance().getLrcBean() != null);
        AppFlow.tap(main.findViewById(R.id.recite));
        SentenceReciteActivity recite = AppFlow.next(SentenceReciteActivity.class);
        AppFlow.layout(recite, 1600);
        ListView sentences = recite.findViewById(R.id.sentence_recite_list_view);
        // 生词 while the first sentence is recited: its recital ends (the speech stand-in heard it in full) and the
        // next one, now recited, shows its line of the new-word lyric
        sentences.performItemClick(sentences.getChildAt(1), 1, 1);
        AppFlow.tap(recite.findViewById(R.id.sentence_recite_new_word));
        assertEquals("背诵正确", ShadowToast.getTextOfLatestToast());
        AppFlow.layout(recite, 1600);
        String hint = firstText(sentences.getChildAt(2));
        assertTrue(hint, hint.startsWith("3.criticize [ˈkrɪtɪsaɪz] v.批评"));
    }
}

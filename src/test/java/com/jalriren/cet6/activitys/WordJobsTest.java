/*
 * Runs the word drills of lesson 111 end to end under Robolectric. Each test starts from a
 * signed-in launch and opens the lesson's panel in the course list, then goes either through the
 * player's 单词 dialog or straight to 词句练习. Answers are given by tapping options found by their
 * text. The tests then check the score rows in ScoreDaoHelper, the wrong words in the NewWord DAO
 * and the last api_question/addresult post. Several tests recreate an activity, as a rotation
 * would, and check that its words come back. The helpers at the end find pages and options by
 * walking the view tree, so they depend on layout ids and on a layout having been done first.
 */
package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.NewOverAllUtil;
import com.jalriren.cet6.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * The word drills from the program's start: user 10001 signed in with course 1 opens the course list, then lesson
 * 111 ("Unit 1 Climate and Cities", the words unit) the way the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WordJobsTest {
    /**
     * The lesson id; it starts every score key, and it also names the lyric file and the saved
     * overall practice.
     */
    private static final String LESSON = "111";

    /**
     * Started afresh before each test; the tests read the requests it received.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // External storage is mounted and writable, so the lesson download and the lyric can be
        // written under MusicUtil.getUserDir().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the lesson audio plays for 50 s; a word the drills speak is synthesized to a file and played
        DataSource spoken = DataSource.toDataSource(MusicUtil.getUserDir() + "iflytek/tts.wav");
        // Every media source reports 50000 ms except the synthesized word file, which reports 400
        // ms, so a spoken word ends quickly and the drill can move on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(spoken) ? 400 : 50000, 0));
        AppFlow.signedIn(server, "10001", "1");
    }

    // ------------------------------------------------------------------ the way in

    /** The course list with the lesson's row opened, then the button of its panel tapped. */
    private static void lessonPanel(int button) {
        AppFlow.launch();
        NewClassActivity course = AppFlow.next(NewClassActivity.class);
        ExpandableListView list = course.findViewById(R.id.new_class_expand_list);
        list.expandGroup(1); // 六级核心词汇
        // Lays the course screen out, so the expanded list has row views to click.
        AppFlow.layout(course, 800);
        // Turns group 1, child 0 into a flat list position; subtracting the first visible position
        // gives the row's index among the list's child views.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        // The click opens the row's panel. After a new layout the row is looked up again, because
        // its view may have been rebound.
        AppFlow.layout(course, 800);
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        assertEquals("Unit 1 Climate and Cities", ((TextView) row.findViewById(R.id.new_class_list_title)).getText());
        AppFlow.tap(row.findViewById(button));
    }

    /**
     * 句段自测 of the lesson: the lesson is downloaded, its wave drawn, and the player opens on it; playing, it brings
     * the lesson's new-word lyric down.
     */
    private static MainActivity player() {
        lessonPanel(R.id.new_class_list_5);
        // The lesson downloads in the background, so the test waits until the player has been
        // started.
        AppFlow.until("the player", () -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
        MainActivity main = AppFlow.next(MainActivity.class);
        // The path joins the lesson title and the lesson id: lrc/Unit 1 Climate and Cities111.lrc.
        File lyric = new File(MusicUtil.getUserDir() + "lrc/Unit 1 Climate and Cities" + LESSON + ".lrc");
        AppFlow.until("the new-word lyric", lyric::exists);
        return main;
    }

    /** 单词 on the player, then the mode of the dialog it shows. */
    private static void wordMode(MainActivity main, String mode) {
        AppFlow.tap(main.findViewById(R.id.main_word));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView modes = dialog.findViewById(R.id.word_model_list);
        // Builds each row from the adapter with no recycled view and matches its name text. The
        // first row with the mode is clicked; if no row matches, the test fails.
        for (int i = 0; i < modes.getAdapter().getCount(); i++) {
            View row = modes.getAdapter().getView(i, null, modes);
            if (mode.equals(((TextView) row.findViewById(R.id.word_model_list_item_name)).getText().toString())) {
                modes.performItemClick(row, i, 0);
                AppFlow.settle();
                return;
            }
        }
        throw new AssertionError("no mode " + mode);
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void recitingTheChosenWordsScoresAndPostsTheMatchAnswers() {
        wordMode(player(), "竖屏");
        WordChoiceActivity chooser = AppFlow.next(WordChoiceActivity.class);
        // the hard and the key words come chosen; 易 adds the easy ones
        assertTrue(AppFlow.texts(chooser).containsAll(Arrays.asList("易(3)", "中(3)", "难(3)", "重(3)", "已选6个")));
        AppFlow.tap(chooser.findViewById(R.id.word_type_1_bg));
        // Tapping 易 adds its 3 words, so 6 becomes 9.
        assertTrue(AppFlow.texts(chooser).contains("已选9个"));
        AppFlow.tap(chooser.findViewById(R.id.word_choice_start));

        ReciteWordsActivity recite = AppFlow.next(ReciteWordsActivity.class);
        ViewGroup tabs = recite.findViewById(R.id.listen_for_word_stl);
        AppFlow.tap(tabs.getChildAt(2)); // 英汉
        AppFlow.layout(recite, 800);
        View pages = recite.findViewById(R.id.listen_for_word_fl);
        // A right answer for abundant and a wrong one for accelerate; only the first answer to
        // each word is scored.
        answer(page(pages, R.id.question_name, "abundant"), "adj.丰富的；充裕的", true);
        answer(page(pages, R.id.question_name, "accelerate"), "v.加速；促进", false);
        // Leaving the recital posts the scores.
        AppFlow.tap(recite.findViewById(R.id.word_back));
        AppFlow.closed(recite);

        // each first answer scored (lesson, part 01, 英汉 02, level 1, the word's place, portrait 0) and posted on leaving
        assertEquals(0.2, ScoreDaoHelper.getInstance(AppFlow.app()).load("111010210030").getScore(), 0);
        assertEquals(0.0, ScoreDaoHelper.getInstance(AppFlow.app()).load("111010210040").getScore(), 0);
        // The posted data drops the orientation digit and joins the entries with a comma:
        // 11101021003-0.2 for abundant, then 11101021004-0.0 for accelerate.
        assertEquals("11101021003-0.2,11101021004-0.0", server.lastRequest("api_question/addresult").param("data"));
    }

    @Test
    public void aTurnedRecitalShowsItsMatchWordsAgain() {
        wordMode(player(), "竖屏");
        AppFlow.tap(AppFlow.next(WordChoiceActivity.class).findViewById(R.id.word_choice_start));
        ReciteWordsActivity recite = AppFlow.next(ReciteWordsActivity.class);
        AppFlow.tap(((ViewGroup) recite.findViewById(R.id.listen_for_word_stl)).getChildAt(2)); // 英汉
        AppFlow.layout(recite, 800);
        // Recreates the activity. The tabs come back later, so the test waits for them before
        // choosing 英汉 again.
        ReciteWordsActivity again = AppFlow.recreate(recite);
        AppFlow.until("the tabs", () -> ((ViewGroup) again.findViewById(R.id.listen_for_word_stl)).getChildCount() > 0);
        AppFlow.tap(((ViewGroup) again.findViewById(R.id.listen_for_word_stl)).getChildAt(2));
        AppFlow.layout(again, 800);
        // page throws unless abundant's page is shown again.
        page(again.findViewById(R.id.listen_for_word_fl), R.id.question_name, "abundant");
    }

    @Test
    public void switchingTheSpellingModeClearsTheSpeltLetters() {
        wordMode(player(), "竖屏");
        AppFlow.tap(AppFlow.next(WordChoiceActivity.class).findViewById(R.id.word_choice_start));
        ReciteWordsActivity recite = AppFlow.next(ReciteWordsActivity.class);
        AppFlow.tap(((ViewGroup) recite.findViewById(R.id.listen_for_word_stl)).getChildAt(5)); // 听写
        AppFlow.layout(recite, 800);
        View pages = recite.findViewById(R.id.listen_for_word_fl);
        GridView options = pages.findViewById(R.id.word_option_grid);
        // Clicks the first letter option with no view; this spells at least one letter.
        options.performItemClick(null, 0, 0);
        assertFalse(spelt(pages).isEmpty());
        // the set button turns rapid listening on: what was spelt before is cleared
        AppFlow.tap(recite.findViewById(R.id.dictation_set));
        AppFlow.layout(recite, 800);
        assertEquals("", spelt(pages));
    }

    @Test
    public void landscapePracticeScoresAndPostsTheMatchAnswersAndKeepsTheWrongWord() {
        wordMode(player(), "横屏");
        AppFlow.tap(AppFlow.next(WordChoiceActivity.class).findViewById(R.id.word_choice_start));
        HorizontalScreenOverAllActivity land = AppFlow.next(HorizontalScreenOverAllActivity.class);
        AppFlow.tap(land.findViewById(R.id.horizontal_screen_overall_type));
        ListView menu = shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView().findViewById(R.id.question_pop_menu_list);
        // Item 3 of the type menu is 英汉.
        menu.performItemClick(null, 3, 0); // 英汉
        AppFlow.settle();
        AppFlow.layout(land, 800);
        assertEquals("英汉", ((TextView) land.findViewById(R.id.horizontal_screen_overall_type)).getText().toString());

        ViewPager pager = land.findViewById(R.id.horizontal_screen_view_pager);
        pick(page(pager, R.id.horizontal_screen_overall_en_cn_mate_fragment_name, "abundant"), "adj.丰富的；充裕的", true);
        // the word is spoken, then the next one comes
        AppFlow.until("the next word", () -> pager.getCurrentItem() == 1);
        AppFlow.layout(land, 800);
        pick(page(pager, R.id.horizontal_screen_overall_en_cn_mate_fragment_name, "accelerate"), "v.加速；促进", false);
        // The wrong pick stores accelerate in the new-word book.
        assertEquals("accelerate", MusicApplication.instance.getDaoSession().getNewWordDao().load("accelerate").getWordName());
        AppFlow.tap(land.findViewById(R.id.horizontal_screen_overall_close));
        AppFlow.closed(land);

        // scored by page (lesson, 01, 英汉 02, level 1, page, landscape 1) and posted on leaving
        assertEquals(0.2, ScoreDaoHelper.getInstance(AppFlow.app()).load("111010210001").getScore(), 0);
        assertEquals(0.0, ScoreDaoHelper.getInstance(AppFlow.app()).load("111010210011").getScore(), 0);
        // Posted without the last digit, for pages 000 and 001.
        assertEquals("11101021000-0.2,11101021001-0.0", server.lastRequest("api_question/addresult").param("data"));
    }

    @Test
    public void landscapePracticeMadeAgainByTheSystemShowsItsWords() {
        wordMode(player(), "横屏");
        AppFlow.tap(AppFlow.next(WordChoiceActivity.class).findViewById(R.id.word_choice_start));
        HorizontalScreenOverAllActivity land = AppFlow.next(HorizontalScreenOverAllActivity.class);
        AppFlow.layout(land, 800);
        HorizontalScreenOverAllActivity again = AppFlow.recreate(land); // a rotation
        AppFlow.layout(again, 800);
        // The recreated practice shows the first word again.
        assertTrue(AppFlow.texts(again).contains("abundant"));
    }

    @Test
    public void overallPracticeScoresEachMatchAndItsErrorBookAsksTheWrongWords() {
        wordMode(player(), "综合练习");
        NewOverAllActivity all = AppFlow.next(NewOverAllActivity.class);
        // Opening the overall practice requested api_product/make.
        assertNotNull(server.lastRequest("api_product/make"));
        AppFlow.layout(all, 800);
        assertEquals(3, ((ListView) all.findViewById(R.id.new_over_all_list_view)).getAdapter().getCount()); // 12 words, five a group
        // no wrong word yet: the error book says so and closes
        AppFlow.tap(all.findViewById(R.id.new_over_all_error));
        AppFlow.closed(AppFlow.next(ErrorWordAllActivity.class));
        assertEquals("还没有错词", ShadowToast.getTextOfLatestToast());

        ViewGroup tabs = all.findViewById(R.id.new_over_all_common_table);
        View pages = all.findViewById(R.id.new_over_all_fl);
        AppFlow.tap(tabs.getChildAt(3)); // 英汉
        AppFlow.layout(all, 800);
        answer(page(pages, R.id.question_name, "abandon"), "v.放弃；抛弃", true);
        AppFlow.tap(tabs.getChildAt(4)); // 汉英
        AppFlow.layout(all, 800);
        // A wrong 汉英 answer puts abandon in the new-word book.
        answer(page(pages, R.id.question_name, "v.放弃；抛弃"), "abandon [əˈbændən]", false);
        assertEquals("abandon", MusicApplication.instance.getDaoSession().getNewWordDao().load("abandon").getWordName());
        // 成绩: the score card of the answers given
        AppFlow.tap(all.findViewById(R.id.new_overall_mart));
        Dialog card = ShadowDialog.getLatestDialog();
        // The total 1.0 comes from the single right 英汉 answer; the row at index 1 of the type grid
        // shows the same 1.0.
        assertEquals("1.0", ((TextView) card.findViewById(R.id.new_score_total)).getText().toString());
        GridView types = card.findViewById(R.id.new_score_type_card);
        assertEquals("1.0", ((TextView) types.getAdapter().getView(1, null, types).findViewById(R.id.type_score)).getText().toString());
        card.dismiss();

        AppFlow.tap(all.findViewById(R.id.new_over_all_error));
        ErrorWordAllActivity errors = AppFlow.next(ErrorWordAllActivity.class);
        AppFlow.layout(errors, 800);
        // The error book holds only the one wrong word, so it has one group.
        assertEquals(1, ((ListView) errors.findViewById(R.id.new_over_all_list_view)).getAdapter().getCount());
        AppFlow.tap(((ViewGroup) errors.findViewById(R.id.new_over_all_common_table)).getChildAt(1)); // 英汉
        AppFlow.layout(errors, 800);
        View errorPages = errors.findViewById(R.id.new_over_all_fl);
        // Exactly one question is shown on the 英汉 page, and it is abandon.
        assertEquals(1, shown(errorPages, R.id.question_name, new ArrayList<>()).size());
        page(errorPages, R.id.question_name, "abandon");
        errors.onBackPressed();
        AppFlow.closed(errors);
        all.onBackPressed();
        AppFlow.closed(all);

        // the practice is kept as it was left: the scores, the tab
        NewOverAllUtil saved = Utils.getNewOverAllUtil(AppFlow.app(), LESSON, 0);
        assertEquals(1.0, saved.getEnChMateUtil().getScores().get(0), 0);
        assertEquals(0.0, saved.getChEnMateUtil().getScores().get(0), 0);
        assertEquals(4, saved.getSelectPosition());
    }

    @Test
    public void theDictationPromptHidesAgainAndTheNextWordShowsNone() {
        wordMode(player(), "综合练习");
        NewOverAllActivity all = AppFlow.next(NewOverAllActivity.class);
        AppFlow.layout(all, 800);
        AppFlow.tap(((ViewGroup) all.findViewById(R.id.new_over_all_common_table)).getChildAt(2)); // 听写
        AppFlow.layout(all, 800);
        View pages = all.findViewById(R.id.new_over_all_fl);
        // 提示 shows the word over its spelling for 1.5 s; the next word's page, swiped to, shows no prompt
        AppFlow.tap(all.findViewById(R.id.new_over_all_prompt));
        AppFlow.layout(all, 800);
        // Only the current page shows a prompt.
        List<TextView> prompts = shown(pages, R.id.word_prompt, new ArrayList<>());
        assertEquals(1, prompts.size());
        // The prompt's page sits directly in the RecyclerView of words.
        RecyclerView words = (RecyclerView) page(pages, R.id.word_prompt, prompts.get(0).getText().toString()).getParent();
        // Lays out on each poll, and stops once no prompt is shown.
        AppFlow.until("the prompt hidden", () -> {
            AppFlow.layout(all, 800);
            return shown(pages, R.id.word_prompt, new ArrayList<>()).isEmpty();
        });
        // Moves to the next word and checks that its page shows no prompt.
        words.scrollToPosition(1);
        AppFlow.layout(all, 800);
        assertEquals(0, shown(pages, R.id.word_prompt, new ArrayList<>()).size());
    }

    @Test
    public void theErrorBookMadeAgainByTheSystemAsksItsWords() {
        wordMode(player(), "综合练习");
        NewOverAllActivity all = AppFlow.next(NewOverAllActivity.class);
        AppFlow.tap(((ViewGroup) all.findViewById(R.id.new_over_all_common_table)).getChildAt(4)); // 汉英
        AppFlow.layout(all, 800);
        // A wrong 汉英 answer gives the error book one word to ask.
        answer(page(all.findViewById(R.id.new_over_all_fl), R.id.question_name, "v.放弃；抛弃"), "abandon [əˈbændən]", false);
        AppFlow.tap(all.findViewById(R.id.new_over_all_error));
        ErrorWordAllActivity errors = AppFlow.next(ErrorWordAllActivity.class);
        AppFlow.layout(errors, 800);
        ErrorWordAllActivity again = AppFlow.recreate(errors); // a rotation
        AppFlow.layout(again, 800);
        assertTrue(AppFlow.texts(again).contains("v.放弃；抛弃")); // the dictation page asks the wrong word
    }

    @Test
    public void overallPracticeMadeAgainByTheSystemAsksItsWords() {
        wordMode(player(), "综合练习");
        NewOverAllActivity all = AppFlow.next(NewOverAllActivity.class);
        AppFlow.layout(all, 800);
        NewOverAllActivity again = AppFlow.recreate(all); // a rotation
        // After the rotation, the recreated activity still asks abandon on 英汉 and takes an answer.
        AppFlow.tap(((ViewGroup) again.findViewById(R.id.new_over_all_common_table)).getChildAt(3)); // 英汉
        AppFlow.layout(again, 800);
        answer(page(again.findViewById(R.id.new_over_all_fl), R.id.question_name, "abandon"), "v.放弃；抛弃", true);
    }

    @Test
    public void wordsChosenForTheLessonsWordAndSentencePracticeAreAskedAndScored() {
        lessonPanel(R.id.new_class_list_free); // 词句练习
        AppFlow.until("the word chooser", () -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
        WordChoiceActivity chooser = AppFlow.next(WordChoiceActivity.class);
        AppFlow.tap(chooser.findViewById(R.id.word_type_4_bg)); // the key words out: abundant, accommodate, allocate stay
        assertTrue(AppFlow.texts(chooser).contains("已选3个"));
        AppFlow.tap(chooser.findViewById(R.id.word_choice_start));
        RecommendActivity practice = AppFlow.next(RecommendActivity.class);
        // Waits for the tabs, which appear once the practice has loaded.
        AppFlow.until("the practice", () -> ((ViewGroup) practice.findViewById(R.id.recommend_common_table)).getChildCount() > 0);
        AppFlow.layout(practice, 800);
        // the first part is 听义: each chosen word is spoken, its meaning picked from four
        View pages = practice.findViewById(R.id.recommend_fl);
        answer(page(pages, R.id.question_name, "abundant"), "adj.丰富的；充裕的", true);
        answer(page(pages, R.id.question_name, "accommodate"), "v.容纳；使适应", false);
        practice.onBackPressed();
        AppFlow.closed(practice);

        // scored by the word's place in the lesson (lesson, 01, 听义 04, level 1, place, 0) and posted on leaving
        assertEquals(0.2, ScoreDaoHelper.getInstance(AppFlow.app()).load("111010410030").getScore(), 0);
        assertEquals(0.0, ScoreDaoHelper.getInstance(AppFlow.app()).load("111010410050").getScore(), 0);
        assertEquals("11101041003-0.2,11101041005-0.0", server.lastRequest("api_question/addresult").param("data"));
    }

    // ------------------------------------------------------------------ helpers

    /** Picks the option of a landscape match page reading "X.text" (right) or another one (wrong). */
    private static void pick(View page, String text, boolean right) {
        GridView grid = page.findViewById(R.id.horizontal_screen_overall_en_cn_mate_fragment_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View option = grid.getAdapter().getView(i, null, grid);
            String shown = ((TextView) option.findViewById(R.id.choice_question_fragment_list_option)).getText().toString();
            // substring(2) drops the option's two-character prefix, and split keeps the text
            // before any |, so A.adj.丰富的；充裕的 compares as adj.丰富的；充裕的. With right false, the first
            // option that differs is picked.
            if (shown.substring(2).split("\\|")[0].equals(text) == right) {
                grid.performItemClick(option, i, 0);
                AppFlow.settle();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** The letters spelt on the first spelling page under root. */
    private static String spelt(View root) {
        GridView chips = root.findViewById(R.id.dictation_child_grid);
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < chips.getAdapter().getCount(); i++) {
            // Appends each adapter item's string form; an empty adapter gives an empty string.
            letters.append(chips.getAdapter().getItem(i));
        }
        return letters.toString();
    }

    /** The shown page of a pager under root whose view nameId reads word. */
    private static View page(View root, int nameId, String word) {
        // Searches with hidden true, because a page's word may be hidden until it is answered; its
        // ancestors must still be visible.
        for (TextView name : shown(root, nameId, new ArrayList<>(), true)) {
            if (word.equals(name.getText().toString())) {
                View page = name;
                // Climbs from the name to the child placed directly in the ViewPager or
                // RecyclerView, which is the page.
                while (!(page.getParent() instanceof ViewPager) && !(page.getParent() instanceof RecyclerView)) {
                    page = (View) page.getParent();
                }
                return page;
            }
        }
        throw new AssertionError("no page for " + word);
    }

    /** Taps the option of the page reading "X、text" (right) or another one (wrong). */
    private static void answer(View page, String text, boolean right) {
        for (int id : new int[]{R.id.question_a, R.id.question_b, R.id.question_c, R.id.question_d}) {
            TextView option = page.findViewById(id);
            // substring(2) drops the letter and separator, so B、v.加速；促进 compares as v.加速；促进. With
            // right false, the first option that differs is tapped.
            if (option.getText().toString().substring(2).equals(text) == right) {
                AppFlow.tap(option);
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** The text views with this id shown on screen (every ancestor visible), in tree order. */
    private static List<TextView> shown(View v, int id, List<TextView> out) {
        return shown(v, id, out, false);
    }

    /** As above; hidden: the text views themselves may be hidden (a word kept back until answered). */
    private static List<TextView> shown(View v, int id, List<TextView> out, boolean hidden) {
        // A matching view is collected when it is visible, or in any case when hidden is true.
        if (v.getId() == id && v instanceof TextView && (hidden || v.getVisibility() == View.VISIBLE)) {
            out.add((TextView) v);
        }
        // Only visible groups are searched, so views under a hidden parent are skipped either way.
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), id, out, hidden);
            }
        }
        return out;
    }
}

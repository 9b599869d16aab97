package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.app.Activity;
import android.app.Dialog;
import android.Manifest;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalriren.cet6.R;
import com.flyco.tablayout.CommonTabLayout;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.fragments.QuestionFillFragment;
import com.jalriren.cet6.fragments.RecommendQuestionFragment;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.QuestionsApi;
import standin.StandInServer;

/** The question drills of course 1 (lessons 131-138), each opened from the course list the way the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionDrillsTest {

    @Before
    public void setUp() {
        // the right and wrong tones and the lesson audio play through the platform player; lessons are kept on the card
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Signed-in user 10001 on course 1: the app from its launcher to the course list. */
    private static NewClassActivity courseList(StandInServer server) {
        AppFlow.signedIn(server, "10001", "1");
        AppFlow.launch();
        return AppFlow.next(NewClassActivity.class);
    }

    /** Opens the lesson's unit and taps the lesson's row; returns the row as the list shows it then. */
    private static View tapLesson(NewClassActivity list, String lessonId) {
        ExpandableListView view = list.findViewById(R.id.new_class_expand_list);
        ExpandableListAdapter adapter = view.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (lessonId.equals(((MusicBean) adapter.getChild(g, c)).getId())) {
                    if (!view.isGroupExpanded(g)) {
                        view.performItemClick(null, view.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                    }
                    int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    view.performItemClick(null, flat, c);
                    AppFlow.settle();
                    shadowOf(view).populateItems();
                    return view.getChildAt(flat - view.getFirstVisiblePosition());
                }
            }
        }
        throw new AssertionError("no lesson " + lessonId + " in the course list");
    }

    /**
     * Recommended practice of a lesson with questions (lesson 131, 答题练习): the lesson is downloaded, the practice
     * opens on its parts; the choice part (选择) scores its first answers; the score card shows and posts them; with
     * every question answered, 原文 shows its explanation, whose result opens the original text.
     */
    @Test
    public void recommendedPractice() {
        StandInServer server = Backend.start();
        RecommendActivity activity = recommendedPractice(server, "131");
        CommonTabLayout tabs = activity.findViewById(R.id.recommend_common_table);
        AppFlow.tap(tabs.getChildAt(2)); // 选择
        ViewPager pager = null;
        for (Fragment part : activity.getSupportFragmentManager().getFragments()) {
            if (part instanceof RecommendQuestionFragment) {
                assertTrue(part.isVisible());
                pager = part.getView().findViewById(R.id.sentence_overall_word_fragment_view_pager);
            }
        }
        choose(pager, 0); // question 1: "A" is right
        AppFlow.tap(activity.findViewById(R.id.recommend_sure));
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        choose(pager, 0); // question 2: "A" is wrong
        AppFlow.tap(activity.findViewById(R.id.recommend_sure));
        ScoreDaoHelper scores = ScoreDaoHelper.getInstance(activity);
        assertEquals(2.0, scores.load("131030110000").getScore(), 0);
        assertEquals(0.0, scores.load("131030110010").getScore(), 0);

        Map<String, Double> posted = gradeCard(activity.findViewById(R.id.recommend_mart), "2.0", server);
        assertEquals(2.0, posted.get("13103011000"), 0);
        assertEquals(0.0, posted.get("13103011001"), 0);

        for (int q = 2; q < 4; q++) { // 原文 opens once every question is answered
            pager.setCurrentItem(q);
            shadowOf(Looper.getMainLooper()).idle();
            choose(pager, 0);
            AppFlow.tap(activity.findViewById(R.id.recommend_sure));
        }
        AppFlow.tap(activity.findViewById(R.id.recommend_original)); // 原文: its explanation first, for a result
        ExplainActivity explain = AppFlow.next(ExplainActivity.class);
        assertEquals("原文说明", ((TextView) explain.findViewById(R.id.explain_title)).getText().toString());
        AppFlow.tap(explain.findViewById(R.id.explain_sure));
        AppFlow.result(activity, explain);
        SpotReadActivity original = AppFlow.next(SpotReadActivity.class);
        assertEquals(7, ((ListView) original.findViewById(R.id.spot_read_list)).getAdapter().getCount());
    }

    /**
     * The fill part of recommended practice (lesson 132, 填空): blanks typed on the app's keyboard, the done key moving
     * to the next; an alternative answer counts, one wrong blank scores the question 0 and files it with the errors.
     */
    @Test
    public void recommendedFill() {
        StandInServer server = Backend.start();
        RecommendActivity activity = recommendedPractice(server, "132");
        AppFlow.tap(((CommonTabLayout) activity.findViewById(R.id.recommend_common_table)).getChildAt(2)); // 填空
        View fill = null;
        for (Fragment part : activity.getSupportFragmentManager().getFragments()) {
            fill = part instanceof QuestionFillFragment ? part.getView() : fill;
        }
        List<View> views = new ArrayList<>();
        find(fill, views);
        views.stream().filter(v -> v instanceof EditText).findFirst().get().requestFocus(); // the first blank
        type("early", true);
        type("third", true); // "third/3rd"
        type("monday", true); // wrong: "Friday"
        type("yuan", true);
        AppFlow.tap(activity.findViewById(R.id.recommend_sure));
        assertEquals(0.0, ScoreDaoHelper.getInstance(activity).load("132030210010").getScore(), 0); // the fill question is "001"
        assertTrue(SentenceDataHelperUtil.getErrorQuestionFillEntity(activity, "10001", "0302", "132") != null);
    }

    /** The study practice of a lesson with speaking (学习, lesson 137: 听义, 听写, 填空, 读背, 朗读, 开口) after its word choice. */
    private static RecommendActivity studyPractice(StandInServer server) {
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        AppFlow.tap(tapLesson(courseList(server), "137").findViewById(R.id.new_class_list_free)); // 学习
        AppFlow.until("the word chooser", () -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
        AppFlow.tap(AppFlow.next(WordChoiceActivity.class).findViewById(R.id.word_choice_start));
        RecommendActivity practice = AppFlow.next(RecommendActivity.class);
        AppFlow.until("the practice", () -> ((ViewGroup) practice.findViewById(R.id.recommend_common_table)).getChildCount() > 0);
        return practice;
    }

    /** The study practice with speaking shows its score card (nothing answered yet) and closes. */
    @Test
    public void aStudyPracticeWithSpeakingShowsItsScoreCardAndCloses() {
        RecommendActivity practice = studyPractice(Backend.start());
        AppFlow.tap(practice.findViewById(R.id.recommend_mart));
        assertEquals("0.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.new_score_total)).getText().toString());
        practice.onBackPressed();
        AppFlow.closed(practice);
    }

    /**
     * The study practice with speaking turned on its side: the system makes the screen again; on 继续 its parts show
     * their questions again (an option to hear, the sentence to fill, the topic to speak on).
     */
    @Test
    public void aRotatedStudyPracticeShowsItsPartsAgain() {
        RecommendActivity practice = studyPractice(Backend.start());
        showPart(practice, 2); // 填空 laid out, so its sentence page is made
        RecommendActivity again = AppFlow.recreate(practice);
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure)); // 是否继续学习
        assertTrue(showPart(again, 0).contains("A、v.放弃；抛弃"));
        assertTrue(showPart(again, 2).contains("1370002"));
        assertTrue(showPart(again, 5).contains("Talk about your favourite place on campus."));
    }

    /** The choice part (选择) of lesson 131's recommended practice shows its first question again once turned. */
    @Test
    public void aRotatedRecommendedPracticeShowsItsQuestionsAgain() {
        StandInServer server = Backend.start();
        RecommendActivity practice = recommendedPractice(server, "131");
        showPart(practice, 2); // 选择
        RecommendActivity again = AppFlow.recreate(practice);
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure)); // 是否继续学习
        assertTrue(showPart(again, 2).contains("What is the radio talk mainly about?"));
    }

    /** Taps the practice's part tab, lays the screen out; what it shows. */
    private static List<String> showPart(RecommendActivity practice, int tab) {
        AppFlow.until("the practice", () -> ((ViewGroup) practice.findViewById(R.id.recommend_common_table)).getChildCount() > 0);
        AppFlow.tap(((CommonTabLayout) practice.findViewById(R.id.recommend_common_table)).getChildAt(tab));
        AppFlow.layout(practice, 800);
        return AppFlow.texts(practice);
    }

    /** Recommended practice of a lesson whose audio can't be read (lesson 131): the practice closes. */
    @Test
    public void recommendedPracticeOfAnUnreadableLessonCloses() {
        StandInServer server = Backend.start();
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        View row = tapLesson(courseList(server), "131");
        AppFlow.tap(row.findViewById(R.id.new_class_list_recommend)); // 答题练习
        AppFlow.until("the practice starts", () -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
        String audio = shadowOf(AppFlow.app()).peekNextStartedActivity().getStringExtra("musicPath");
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio), new IOException("unreadable"));
        AppFlow.closed(AppFlow.next(RecommendActivity.class));
    }

    /** The course list's 答题练习 of a lesson: the lesson downloads (on the downloader's threads), then the practice opens. */
    private static RecommendActivity recommendedPractice(StandInServer server, String lessonId) {
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        View row = tapLesson(courseList(server), lessonId);
        AppFlow.tap(row.findViewById(R.id.new_class_list_recommend)); // 答题练习
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(AppFlow.app()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AppFlow.settle();
        }
        return AppFlow.next(RecommendActivity.class);
    }

    private static void choose(ViewPager pager, int option) {
        ((ListView) page(pager).findViewById(R.id.recommend_question_child_fragment_list)).performItemClick(null, option, option);
        AppFlow.settle();
    }

    /** Choice questions (lesson 133, type "2"): only the first tap of a question counts, the counter follows the submits. */
    @Test
    public void choiceQuestions() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "133");
        QuestionActivity activity = AppFlow.next(QuestionActivity.class);
        TextView num = activity.findViewById(R.id.question_num);
        assertEquals("5", num.getText().toString());
        assertEquals("2", server.lastRequest("api_product/question").param("type"));

        ViewPager pager = activity.findViewById(R.id.question_viewpager);
        ListView options = page(pager).findViewById(R.id.choice_question_fragment_list);
        options.performItemClick(null, 1, 1); // question 1: "B" is right
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", num.getText().toString());
        options.performItemClick(null, 0, 0); // a second tap on the same question is ignored
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", num.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a right answer moves on
        assertEquals(1, pager.getCurrentItem());
        ((ListView) page(pager).findViewById(R.id.choice_question_fragment_list)).performItemClick(null, 3, 3); // question 2: "A" is right, "D" is wrong
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a wrong one stays
        assertEquals(1, pager.getCurrentItem());
        assertEquals("3", num.getText().toString());
    }

    /** Choice questions (lesson 133) turned on their side: made again, the first one shows its options. */
    @Test
    public void turnedChoiceQuestionsShowTheirOptionsAgain() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "133");
        QuestionActivity again = AppFlow.recreate(AppFlow.next(QuestionActivity.class));
        ViewPager pager = again.findViewById(R.id.question_viewpager);
        assertEquals(4, ((ListView) page(pager).findViewById(R.id.choice_question_fragment_list)).getCount());
    }

    /** A right answer given while the last right answer's animation still runs moves on one question, not two. */
    @Test
    public void aQuickRightAnswerMovesOnOneQuestion() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "133");
        QuestionActivity activity = AppFlow.next(QuestionActivity.class);
        ViewPager pager = activity.findViewById(R.id.question_viewpager);
        ((ListView) page(pager).findViewById(R.id.choice_question_fragment_list)).performItemClick(null, 1, 1); // question 1: "B" is right
        pager.setCurrentItem(1, false); // swiped on at once
        ((ListView) page(pager).findViewById(R.id.choice_question_fragment_list)).performItemClick(null, 0, 0); // question 2: "A" is right
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, pager.getCurrentItem());
    }

    /**
     * Silent fill (lesson 134, type "3"): a blank typed on the app's keyboard is judged (case counts) on its done key;
     * the first judgement of each question is stored as its score, a redone question earns nothing more; the scores
     * are posted when the screen closes.
     */
    @Test
    public void silentFill() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "134");
        SilentFillActivity activity = AppFlow.next(SilentFillActivity.class);
        ViewPager pager = activity.findViewById(R.id.silent_fill_view_pager);

        blank(pager).requestFocus();
        type("power", true); // right
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        blank(pager).requestFocus();
        type("Perfect", true); // wrong: the answer is "perfect"
        AppFlow.tap(page(pager).findViewById(R.id.silent_fill_fragment_tag_sure)); // 重做
        blank(pager).requestFocus();
        type("perfect", true); // right now, but a redone question earns nothing
        assertEquals("1", ((TextView) activity.findViewById(R.id.silent_fill_score)).getText().toString());
        ScoreDaoHelper scores = ScoreDaoHelper.getInstance(activity);
        assertEquals(1.0, scores.load("134030310000").getScore(), 0);
        assertEquals(0.0, scores.load("134030310010").getScore(), 0);

        AppFlow.tap(activity.findViewById(R.id.silent_fill_title_type));
        AppFlow.closed(activity);
        Map<String, Double> posted = server.area(QuestionsApi.class).results("10001");
        assertEquals(1.0, posted.get("13403031000"), 0);
        assertEquals(0.0, posted.get("13403031001"), 0);
    }

    /** Silent fill made again by the system (a rotation): on 继续学习 its questions show again. */
    @Test
    public void silentFillMadeAgain() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "134");
        SilentFillActivity fill = AppFlow.next(SilentFillActivity.class);
        AppFlow.layout(fill, 800);
        SilentFillActivity again = AppFlow.recreate(fill); // a rotation
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure)); // 是否继续学习
        AppFlow.layout(again, 800);
        assertTrue(AppFlow.texts(again).contains("Knowledge"));
    }

    /**
     * Cloze with options per blank (lesson 135, type "4"): a tapped blank shows its options, a pick fills it and moves
     * to the next; a submit with a wrong blank is confirmed first; each blank is stored as a score, the score card
     * shows their sum and posts them.
     */
    @Test
    public void clozeTest() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "135");
        ClozeTestActivity activity = AppFlow.next(ClozeTestActivity.class);
        tapBlank(activity.findViewById(R.id.cloze_test_question_title), 0);
        ViewPager pager = activity.findViewById(R.id.cloze_test_view_pager);
        pickOption(pager, "spend"); // right
        assertEquals(1, pager.getCurrentItem());
        pickOption(pager, "relax"); // wrong: "study"
        AppFlow.tap(activity.findViewById(R.id.cloze_test_submit));
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure)); // 您的答案有误,是否继续提交
        ScoreDaoHelper scores = ScoreDaoHelper.getInstance(activity);
        assertEquals(1.0, scores.load("135030410000").getScore(), 0);
        assertEquals(0.0, scores.load("135030410010").getScore(), 0);
        assertEquals(0.0, scores.load("135030410020").getScore(), 0);

        Map<String, Double> posted = gradeCard(activity.findViewById(R.id.cloze_test_mart), "1.0", server);
        assertEquals(1.0, posted.get("13503041000"), 0);
        assertEquals(0.0, posted.get("13503041001"), 0);
        assertEquals(3, posted.size());
    }

    /** Cloze made again by the system (a rotation): on 继续学习 its blanks offer their options again. */
    @Test
    public void clozeTestMadeAgain() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "135");
        ClozeTestActivity cloze = AppFlow.next(ClozeTestActivity.class);
        tapBlank(cloze.findViewById(R.id.cloze_test_question_title), 0);
        AppFlow.layout(cloze, 800);
        ClozeTestActivity again = AppFlow.recreate(cloze); // a rotation
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure)); // 是否继续学习
        tapBlank(again.findViewById(R.id.cloze_test_question_title), 0);
        AppFlow.layout(again, 800);
        pickOption(again.findViewById(R.id.cloze_test_view_pager), "spend");
    }

    /** Cloze on a word bank (lesson 136, type "5"): a word fills one blank only, picking it again moves it; scored as qId 05. */
    @Test
    public void bankedCloze() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "136");
        ClozeTestActivity activity = AppFlow.next(ClozeTestActivity.class);
        TextView passage = activity.findViewById(R.id.cloze_test_question_title);
        GridView bank = activity.findViewById(R.id.cloze_test_option_xgrid);
        tapBlank(passage, 0);
        pick(bank, "affect"); // blank 1, then the next blank is selected
        pick(bank, "affect"); // moves to blank 2 (right), blank 1 empty again
        tapBlank(passage, 0);
        pick(bank, "serious"); // right
        AppFlow.tap(activity.findViewById(R.id.cloze_test_submit));
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure)); // blank 3 is empty
        ScoreDaoHelper scores = ScoreDaoHelper.getInstance(activity);
        assertEquals(1.0, scores.load("136030510000").getScore(), 0);
        assertEquals(1.0, scores.load("136030510010").getScore(), 0);
        assertEquals(0.0, scores.load("136030510020").getScore(), 0);
    }

    /**
     * The course list's help button: 文字说明 opens the study-flow explanation for a result, its "不再提示" turns that
     * tip off; 视频说明 hands the player the address of the explanation's video, which the backend serves.
     */
    @Test
    public void explanations() throws Exception {
        StandInServer server = Backend.start();
        NewClassActivity list = courseList(server);
        AppFlow.tap(list.findViewById(R.id.new_class_study));
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure)); // 文字说明
        ExplainActivity explain = AppFlow.next(ExplainActivity.class);
        assertEquals("学习流程说明", ((TextView) explain.findViewById(R.id.explain_title)).getText().toString());
        ((CheckBox) explain.findViewById(R.id.explain_no_tips)).setChecked(true);
        AppFlow.tap(explain.findViewById(R.id.explain_sure));
        assertTrue(explain.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(explain).getResultCode());
        assertEquals("-102", shadowOf(explain).getResultIntent().getStringExtra("type"));
        assertFalse(SharedPreferencesUtil.getTips(explain, "10001", "ExplainActivity-102"));

        AppFlow.tap(list.findViewById(R.id.new_class_study));
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_cancel)); // 视频说明
        VideoExplainActivity video = AppFlow.next(VideoExplainActivity.class);
        assertEquals("学习流程说明", ((TextView) video.findViewById(R.id.video_explain_title)).getText().toString());
        String address = shadowOf((VideoView) video.findViewById(R.id.video_explain_video)).getVideoPath();
        assertEquals("/explain/学习流程说明.mp4", Uri.parse(address).getPath());
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(address).build()).execute()) {
            assertEquals(200, served.code());
        }
    }

    /**
     * Spot reading of a lesson with lyrics and no audio (lesson 138): its lyrics downloaded and listed; a marked word
     * double-tapped is looked up alone and its meaning shown; the questions under 理解, the first answer of each stored
     * as its score; the score card shows and posts them.
     */
    @Test
    public void spotReading() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "138");
        SpotReadActivity activity = AppFlow.next(SpotReadActivity.class);
        assertTrue(AppFlow.texts(activity).toString(), AppFlow.texts(activity).contains("Morning Exercise(138)"));
        assertEquals(5, ((ListView) activity.findViewById(R.id.spot_read_list)).getAdapter().getCount());
        AppFlow.layout(activity, 800);
        View word = (View) AppFlow.withText(activity, "playground(操场)").getParent().getParent(); // a marked word of the notes
        word.performClick();
        AppFlow.tap(word); // double tap: the word alone looked up, its meaning shown
        assertEquals("playground", server.lastRequest("api_word/get").param("word"));
        assertTrue(AppFlow.texts(activity).contains("n. 操场"));
        AppFlow.tap(activity.findViewById(R.id.spot_read_question_bg)); // 理解
        ViewPager pager = activity.findViewById(R.id.spot_read_view_pager);
        spotAnswer(pager, 1); // question 1: "B" is right
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        spotAnswer(pager, 0); // question 2: "A" is wrong
        ScoreDaoHelper scores = ScoreDaoHelper.getInstance(activity);
        assertEquals(1.0, scores.load("138030610000").getScore(), 0);
        assertEquals(0.0, scores.load("138030610010").getScore(), 0);

        Map<String, Double> posted = gradeCard(activity.findViewById(R.id.spot_read_mart), "1.0", server);
        assertEquals(1.0, posted.get("13803061000"), 0);
        assertEquals(0.0, posted.get("13803061001"), 0);
    }

    /** Spot reading made again by the system (a rotation) with its questions open: it asks them again. */
    @Test
    public void spotReadingMadeAgain() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "138");
        SpotReadActivity reading = AppFlow.next(SpotReadActivity.class);
        AppFlow.tap(reading.findViewById(R.id.spot_read_question_bg)); // 理解
        AppFlow.layout(reading, 800);
        SpotReadActivity again = AppFlow.recreate(reading); // a rotation
        AppFlow.tap(again.findViewById(R.id.spot_read_question_bg));
        AppFlow.layout(again, 800);
        assertTrue(AppFlow.texts(again).contains("Where do many students run every morning?"));
    }

    /**
     * Sentence study of a spot reading (句义, lesson 138): its cloze tab fills a sentence's blank from the options;
     * 确定 judges the sentence, the first judgement of each stored as its score; the score card shows and posts them.
     */
    @Test
    public void spotReadingSentences() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "138");
        AppFlow.tap(AppFlow.next(SpotReadActivity.class).findViewById(R.id.spot_read_sentence_bg)); // 句义
        SpotReadSentenceActivity activity = AppFlow.next(SpotReadSentenceActivity.class);
        ViewPager pager = activity.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        pick(page(pager).findViewById(R.id.spot_read_sentence_word_child_fragment_list), "playground"); // right
        AppFlow.tap(activity.findViewById(R.id.spot_read_sentence_sure));
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = page(pager).findViewById(R.id.spot_read_sentence_word_child_fragment_list);
        int wrong = "healthy".equals(options.getItemAtPosition(0)) ? 1 : 0; // the answer is "healthy"
        options.performItemClick(null, wrong, wrong);
        AppFlow.tap(activity.findViewById(R.id.spot_read_sentence_sure));
        ScoreDaoHelper scores = ScoreDaoHelper.getInstance(activity);
        assertEquals(0.5, scores.load("138020720000").getScore(), 0);
        assertEquals(0.0, scores.load("138020720010").getScore(), 0);

        Map<String, Double> posted = gradeCard(activity.findViewById(R.id.spot_read_sentence_mart), "0.5", server);
        assertEquals(0.5, posted.get("13802072000"), 0);
        assertEquals(0.0, posted.get("13802072001"), 0);
    }

    /** Sentence study of a spot reading made again by the system (a rotation): its cloze tab asks its sentences again. */
    @Test
    public void spotReadingSentencesMadeAgain() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "138");
        AppFlow.tap(AppFlow.next(SpotReadActivity.class).findViewById(R.id.spot_read_sentence_bg)); // 句义
        SpotReadSentenceActivity sentences = AppFlow.next(SpotReadSentenceActivity.class);
        AppFlow.layout(sentences, 800);
        SpotReadSentenceActivity again = AppFlow.recreate(sentences); // a rotation
        AppFlow.layout(again, 800);
        ViewPager pager = again.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        pick(page(pager).findViewById(R.id.spot_read_sentence_word_child_fragment_list), "playground");
    }

    /**
     * Custom cloze of a spot reading (篇章, lesson 138): a page per marked word, a pick moves to the next; 提交
     * scores each answered blank, the score card shows and posts them.
     */
    @Test
    public void customCloze() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "138");
        AppFlow.tap(AppFlow.next(SpotReadActivity.class).findViewById(R.id.spot_read_pian_bg)); // 篇章
        CustomClozeActivity activity = AppFlow.next(CustomClozeActivity.class);
        ViewPager pager = activity.findViewById(R.id.custom_cloze_view_pager);
        pick(page(pager).findViewById(R.id.custom_cloze_option_fragment_grid), "playground"); // right
        assertEquals(1, pager.getCurrentItem());
        ListView options = page(pager).findViewById(R.id.custom_cloze_option_fragment_grid);
        int wrong = "healthy".equals(options.getItemAtPosition(0)) ? 1 : 0; // the answer is "healthy"
        options.performItemClick(null, wrong, wrong);
        AppFlow.tap(activity.findViewById(R.id.custom_cloze_submit));
        ScoreDaoHelper scores = ScoreDaoHelper.getInstance(activity);
        assertEquals(0.5, scores.load("138020620000").getScore(), 0);
        assertEquals(0.0, scores.load("138020620010").getScore(), 0);
        assertEquals(null, scores.load("138020620020")); // not answered, not submitted

        Map<String, Double> posted = gradeCard(activity.findViewById(R.id.custom_cloze_mart), "0.5", server);
        assertEquals(0.5, posted.get("13802062000"), 0);
        assertEquals(0.0, posted.get("13802062001"), 0);
    }

    /** Custom cloze made again by the system (a rotation): on 继续学习 its blanks are asked again. */
    @Test
    public void customClozeMadeAgain() {
        StandInServer server = Backend.start();
        tapLesson(courseList(server), "138");
        AppFlow.tap(AppFlow.next(SpotReadActivity.class).findViewById(R.id.spot_read_pian_bg)); // 篇章
        CustomClozeActivity cloze = AppFlow.next(CustomClozeActivity.class);
        AppFlow.layout(cloze, 800);
        CustomClozeActivity again = AppFlow.recreate(cloze); // a rotation
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure)); // 是否继续学习
        AppFlow.layout(again, 800);
        ViewPager pager = again.findViewById(R.id.custom_cloze_view_pager);
        pick(page(pager).findViewById(R.id.custom_cloze_option_fragment_grid), "playground");
    }

    /** Taps an option of the question the pager shows. */
    private static void spotAnswer(ViewPager pager, int option) {
        ((ListView) page(pager).findViewById(R.id.spot_read_question_fragment_list)).performItemClick(null, option, option);
        AppFlow.settle();
    }

    /** Taps the drill's score button: its score card shows the total; its submit posts the scores (returned). */
    private static Map<String, Double> gradeCard(View button, String total, StandInServer server) {
        AppFlow.tap(button);
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals(total, ((TextView) card.findViewById(R.id.new_score_total)).getText().toString());
        AppFlow.tap(card.findViewById(R.id.new_score_submit));
        assertTrue(!card.isShowing());
        return server.area(QuestionsApi.class).results("10001");
    }

    /** Taps the n-th blank of a passage (as its link movement does on a touch). */
    private static void tapBlank(TextView passage, int n) {
        Spanned text = (Spanned) passage.getText();
        ClickableSpan[] blanks = text.getSpans(0, text.length(), ClickableSpan.class);
        Arrays.sort(blanks, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        blanks[n].onClick(passage);
        AppFlow.settle();
    }

    /** Picks the option on the option page of the blank the pager shows. */
    private static void pickOption(ViewPager pager, String option) {
        pick(page(pager).findViewById(R.id.cloze_test_option_fragment_grid), option);
    }

    /** Taps the item of the list or grid that reads text (trimmed). */
    private static void pick(AbsListView list, String text) {
        for (int k = 0; k < list.getCount(); k++) {
            if (text.equals(((String) list.getItemAtPosition(k)).trim())) {
                list.performItemClick(null, k, k);
                AppFlow.settle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The page a view pager shows. */
    private static View page(ViewPager pager) {
        try {
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (position.getInt(child.getLayoutParams()) == pager.getCurrentItem()) {
                    return child;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    /** The first blank of the question the pager shows. */
    private static EditText blank(ViewPager pager) {
        List<View> found = new ArrayList<>();
        find(page(pager), found);
        for (View v : found) {
            if (v instanceof EditText) {
                return (EditText) v;
            }
        }
        throw new AssertionError("no blank on page " + pager.getCurrentItem());
    }

    private static void find(View v, List<View> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Presses the keys of the app's popup keyboard (the one showing), one per character, then its done key. */
    private static void type(String text, boolean done) {
        PopupWindow popup = shadowOf(AppFlow.app()).getLatestPopupWindow();
        assertTrue("the app's keyboard shows", popup != null && popup.isShowing());
        KeyboardView keys = popup.getContentView().findViewById(R.id.popup_keyboard_view);
        KeyboardView.OnKeyboardActionListener listener;
        try {
            Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
            m.setAccessible(true);
            listener = (KeyboardView.OnKeyboardActionListener) m.invoke(keys);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        List<Integer> codes = new ArrayList<>();
        for (char c : text.toCharArray()) {
            if (Character.isUpperCase(c)) {
                codes.add(Keyboard.KEYCODE_SHIFT);
            }
            codes.add((int) Character.toLowerCase(c));
            if (Character.isUpperCase(c)) {
                codes.add(Keyboard.KEYCODE_SHIFT);
            }
        }
        if (done) {
            codes.add(Keyboard.KEYCODE_DONE);
        }
        for (int code : codes) {
            boolean onKeyboard = false;
            for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
                onKeyboard |= key.codes[0] == code;
            }
            assertTrue("no key " + code, onKeyboard);
            listener.onPress(code);
            listener.onKey(code, new int[]{code});
            listener.onRelease(code);
        }
        AppFlow.settle();
    }
}

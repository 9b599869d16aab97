package com.jalriren.cet6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.activitys.EditActivity;
import com.jalriren.cet6.activitys.ImageEditorActivity;
import com.jalriren.cet6.dao.DownloadEntity;
import com.jalriren.cet6.note.TakeNotesActivity;
import com.jalriren.cet6.record.NewRecordActivity;
import com.jalriren.cet6.record.XFRecordActivity;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.support.MainScreen;
import com.jalriren.cet6.utils.Mp3Frames;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.RecordMusicDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Exchange;
import standin.LessonApi;
import standin.StandInServer;

/**
 * The lesson player from the program's start: the signed-in user opens lesson 101 from the course list (句段自测),
 * which downloads it from the stand-in and opens the player (MainActivity), which plays it with its lyric.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonPlayerTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        AppFlow.end();
    }

    @Test
    public void lessonShowsTheLineOfThePlaybackTimeRepeatsAMarkedLineAndTakesANoteOnIt() throws Exception {
        MainActivity main = openLesson101();
        File audio = new File(MusicUtil.getUserDir() + "down/10/101/L101-Campus.mp3");
        assertArrayEquals(Files.readAllBytes(server.data("course/files/101/L101-Campus.mp3").toPath()),
                Files.readAllBytes(audio.toPath()));
        DownloadEntity entity = MusicApplication.instance.getDaoSession().getDownloadEntityDao().queryBuilder().list().get(0);
        assertEquals(audio.getPath(), entity.getFileurl());

        // The new-word lyric, line by line as the lesson plays: 00:02.00 semester..., 00:05.33 freshman...
        playTo(3000);
        assertEquals("1010002", text(main, R.id.main_lrc_id));
        assertTrue(lyric(main), lyric(main).startsWith("semester [sɪˈmestə(r)] n.学期"));
        playTo(6000);
        assertEquals("1010003", text(main, R.id.main_lrc_id));
        assertTrue(lyric(main), lyric(main).startsWith("freshman [ˈfreʃmən] n.新生"));

        // A tap on the wave at 7 s marks that line (05.33-09.02) for repeat: played to its end, it starts again.
        View repeatView = main.findViewById(R.id.repeat_view);
        tap(main, repeatView, 7000 * repeatView.getWidth() / 20000f, repeatView.getHeight() / 2f);
        assertTrue(MusicPlayService.getIsRepeat());
        assertEquals(5330, MusicPlayService.getRepeatStartTime());
        assertEquals(9020, MusicPlayService.getRepeatEndTime());
        playTo(9020);
        until(() -> player().isPlaying() && player().getCurrentPosition() < 9020);
        assertTrue(player().getCurrentPosition() >= 5330);
        assertEquals("1010003", text(main, R.id.main_lrc_id));

        // The NOT in the middle of the marked line opens the notes, which keep a note at the line's time; the user's
        // own lyric (我的字幕) then shows it.
        float middle = (5330 + 9020) / 2f * repeatView.getWidth() / 20000f;
        tap(main, repeatView, middle, Utils.dp2px(main, 4f) + 2);
        TakeNotesActivity notes = AppFlow.next(TakeNotesActivity.class);
        ((EditText) notes.findViewById(R.id.take_notes_ed)).setText("register 注册");
        AppFlow.tap(notes.findViewById(R.id.take_notes_save));
        assertTrue(notes.isFinishing());
        File noteFile = new File(MusicUtil.getUserDir() + "lrc/10001/lrc/101L101-Campus.lrc");
        assertEquals("[00:05.33] register 注册\r\n", new String(Files.readAllBytes(noteFile.toPath()), StandardCharsets.UTF_8));
        AppFlow.tap(main.findViewById(R.id.ci_zi));
        playTo(player().getCurrentPosition() + 300);
        assertEquals("register 注册", lyric(main));
    }

    @Test
    public void aRepeatWidenedPastItsBlockLetsItsEndHandleMoveOn() throws Exception {
        MainActivity main = openLesson101();
        View repeatView = main.findViewById(R.id.repeat_view);
        float perMs = repeatView.getWidth() / 20000f;
        // The line 05.33-09.02 marked for repeat, its start handle dragged past its end to 21 s: 09.02-21.00.
        tap(main, repeatView, 7000 * perMs, repeatView.getHeight() / 2f);
        drag(main, repeatView, 5330 * perMs, 21000 * perMs);
        assertEquals(9020, MusicPlayService.getRepeatStartTime());
        assertEquals(21000, MusicPlayService.getRepeatEndTime(), 50);
        // The end handle dragged a second on ends the repeat there.
        drag(main, repeatView, 21000 * perMs, 22000 * perMs);
        assertEquals(22000, MusicPlayService.getRepeatEndTime(), 50);
    }

    @Test
    public void theQuestionsOpenedOnATurnedPlayerShowTheLessonsQuestions() {
        MainActivity main = openLesson101();
        AppFlow.tap(main.findViewById(R.id.main_question)); // 做题
        AppFlow.layout(main, 1600);
        MainActivity again = AppFlow.recreate(main);
        AppFlow.tap(again.findViewById(R.id.main_question));
        AppFlow.layout(again, 1600);
        assertTrue(AppFlow.texts(again).contains("What is the talk mainly about?"));
    }

    @Test
    public void previousOnTheFirstLessonKeepsItPlaying() {
        MainActivity main = openLesson101();
        String first = MusicPlayService.getCurrentMusic(main).getId();
        AppFlow.tap(main.findViewById(R.id.play_privious));
        assertEquals("已经是第一首歌", ShadowToast.getTextOfLatestToast());
        playTo(player().getCurrentPosition() + 1000);
        assertEquals(first, MusicPlayService.getCurrentMusic(main).getId());
        assertTrue(player().isPlaying());
    }

    @Test
    public void followReadingRecordsEachLineAndTheRecordingsAreListedAndSaved() throws Exception {
        MainActivity main = openLesson101();
        // From the second-last line (18.74-21.98 s), 跟读: each line is played, then recorded and scored while the
        // player waits; after the last line the scores are shown.
        playTo(19000);
        AppFlow.tap(main.findViewById(R.id.play_gen));
        assertTrue(MusicPlayService.getIsUserRepeat());
        assertEquals(18740, MusicPlayService.getRepeatStartTime());
        assertEquals(21980, MusicPlayService.getRepeatEndTime());
        until(() -> ShadowDialog.getLatestDialog() instanceof RecordMusicDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog scores = ShadowDialog.getLatestDialog();
        assertEquals("100", ((TextView) scores.findViewById(R.id.record_score)).getText().toString());

        // 播放: the recordings of the two lines, named by the line's start and its English text.
        AppFlow.tap(scores.findViewById(R.id.record_play));
        XFRecordActivity recordings = AppFlow.next(XFRecordActivity.class);
        ListView list = recordings.findViewById(R.id.xfrecord_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(new File((String) list.getAdapter().getItem(i)).getName());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("18740@We hope you enjoy your first year here..wav", "21980@End.wav"), names);
        recordings.finish();

        // 保存: kept under Record/<lesson id>.
        AppFlow.tap(scores.findViewById(R.id.record_save));
        File saved = new File(MusicUtil.getUserDir() + "Record/101");
        String[] kept = saved.list();
        Arrays.sort(kept);
        assertArrayEquals(names.toArray(), kept);
        assertEquals(0, new File(MusicUtil.getUserDir() + "Record/temp").list().length);
    }

    @Test
    public void aLineReportedWithAMarkedScreenshotIsCorrectedInTheEditorAndThePlayerShowsIt() throws Exception {
        MainActivity main = openLesson101();
        // 精讲 (the teaching lyric), at the third line.
        AppFlow.tap(main.findViewById(R.id.temp_lrc));
        playTo(6000);
        until(() -> lyric(main).startsWith("Freshmen"));

        // 报错: the screen, marked in the image editor (a text on it) and saved, goes with the report of this line.
        AppFlow.tap(main.findViewById(R.id.gengduo));
        AppFlow.tap(main.findViewById(R.id.lrc_error));
        ImageEditorActivity editor = AppFlow.next(ImageEditorActivity.class);
        AppFlow.tap(editor.findViewById(R.id.edit_text));
        Dialog textDialog = ShadowDialog.getLatestDialog();
        ((EditText) textDialog.findViewById(R.id.image_text_edit)).setText("拼写");
        AppFlow.tap(textDialog.findViewById(R.id.image_text_sure));
        AppFlow.tap(editor.findViewById(R.id.edit_save));
        assertEquals("已提交,谢谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        Exchange report = server.lastRequest("api_product/error");
        assertEquals("101", report.param("courseid"));
        assertEquals("temp_url", report.param("type"));
        assertEquals("00:05.33", report.param("times"));
        assertEquals("图片", report.param("content"));
        byte[] picture = server.area(LessonApi.class).uploads().get(report.param("picture")).bytes;
        assertEquals("PNG", new String(picture, 1, 3, StandardCharsets.US_ASCII));
        // Back in the player, which reads the lyric again.
        MainScreen.shownLine(main).set("");
        AppFlow.backTo(main);
        until(() -> lyric(main).startsWith("Freshmen"));

        // 编辑: the teacher corrects the line and submits it.
        AppFlow.tap(main.findViewById(R.id.main_edit));
        EditActivity edit = AppFlow.next(EditActivity.class);
        until(() -> ((ListView) edit.findViewById(R.id.user_edit)).getAdapter() != null);
        ListView lines = edit.findViewById(R.id.user_edit);
        View row = lines.getAdapter().getView(3, null, lines);
        EditText content = row.findViewById(R.id.edit_content);
        assertTrue(content.getText().toString(), content.getText().toString().startsWith("[00:05.33]Freshmen {"));
        content.setText(content.getText().toString().replace("Freshmen {", "New students {"));
        AppFlow.tap(edit.findViewById(R.id.edit_submit));
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        AppFlow.tap(AppFlow.withText(edit, "返回"));
        AppFlow.closed(edit);

        // Back in the player, the lyric read again from the lesson's URL shows the line corrected.
        AppFlow.backTo(main);
        until(() -> lyric(main).startsWith("New students"));
    }

    @Test
    public void aNewWordIsRecordedScoredAndItsRecordingSubmitted() throws Exception {
        MainActivity main = openLesson101();
        // 录音: the words with no British recording yet, the first of them (0007 center) on the first page.
        AppFlow.tap(main.findViewById(R.id.gengduo));
        AppFlow.tap(main.findViewById(R.id.main_record));
        NewRecordActivity words = AppFlow.next(NewRecordActivity.class);
        assertEquals("56", text(words, R.id.new_record_num));
        ViewPager pages = words.findViewById(R.id.new_record_view_pager);
        View page = pages.getChildAt(0);
        assertEquals("center", ((TextView) page.findViewById(R.id.new_record_fragment_word_name)).getText().toString());

        // Recorded for two seconds and scored, it is converted to MP3, uploaded and set as the word's recording.
        AppFlow.tap(page.findViewById(R.id.new_record_fragment_record));
        until(() -> "55".equals(text(words, R.id.new_record_num)));
        Exchange update = server.lastRequest("api_word/update");
        assertEquals("center", update.param("word"));
        assertEquals("en", update.param("type"));
        assertEquals("1", update.param("state"));
        byte[] mp3 = server.area(LessonApi.class).uploads().get(update.param("mp3_url")).bytes;
        assertTrue(Mp3Frames.scan(mp3).size() > 0);
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void theNewWordsMadeAgainByTheSystemShowTheFirstWord() {
        MainActivity main = openLesson101();
        AppFlow.tap(main.findViewById(R.id.gengduo));
        AppFlow.tap(main.findViewById(R.id.main_record));
        NewRecordActivity again = AppFlow.recreate(AppFlow.next(NewRecordActivity.class)); // a rotation
        ViewPager pages = again.findViewById(R.id.new_record_view_pager);
        assertEquals("center", ((TextView) pages.getChildAt(0).findViewById(R.id.new_record_fragment_word_name)).getText().toString());
    }

    @Test
    public void aRangeWithNoWordsKeepsTheWordsShown() {
        MainActivity main = openLesson101();
        AppFlow.tap(main.findViewById(R.id.gengduo));
        AppFlow.tap(main.findViewById(R.id.main_record));
        NewRecordActivity words = AppFlow.next(NewRecordActivity.class);
        ViewPager pages = words.findViewById(R.id.new_record_view_pager);
        AppFlow.tap(pages.getChildAt(0).findViewById(R.id.new_record_fragment_range_selection));

        // Words 9000 to 9001: none. The list and its count stay as they were, and the next word can be turned to.
        Dialog section = ShadowDialog.getLatestDialog();
        ((EditText) section.findViewById(R.id.new_record_dialog_ed_1)).setText("9000");
        ((EditText) section.findViewById(R.id.new_record_dialog_ed_2)).setText("9001");
        AppFlow.tap(section.findViewById(R.id.new_record_dialog_sure));
        until(() -> "该区间没有单词".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("56", text(words, R.id.new_record_num));
        pages.setCurrentItem(1);
        AppFlow.settle();
        assertEquals(1, pages.getCurrentItem());
    }

    /** From the start to the player (MainScreen), which plays lesson 101 with its new-word lyric. */
    private MainActivity openLesson101() {
        MainActivity main = MainScreen.open(server);
        until(() -> lyric(main).length() > 0);
        return main;
    }

    private static MediaPlayer player() {
        return MusicPlayService.getMediaPlayer();
    }

    /** Lets the lesson play until its position reaches ms. */
    private static void playTo(int ms) {
        until(() -> player().getCurrentPosition() >= ms);
        AppFlow.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String lyric(MainActivity main) {
        return MainScreen.shownLine(main).get();
    }

    /** A tap on the view at (x, y) of the screen as it is drawn. */
    private static void tap(MainActivity main, View view, float x, float y) {
        View root = main.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        AppFlow.settle();
    }

    /** A drag on the view from x to x2 at its middle, of the screen as it is drawn. */
    private static void drag(MainActivity main, View view, float x, float x2) throws InterruptedException {
        View root = main.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x2, y, 0));
        Thread.sleep(250); // the view tells a tap from a drag by the wall clock
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, x2, y, 0));
        AppFlow.settle();
    }

    private static void until(BooleanSupplier done) {
        AppFlow.until("done", done);
    }
}

package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.MusicUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import standin.StandInServer;

/**
 * The word screens nothing in the app starts (TranslateActivity is opened only by WordActivity, and none of
 * WordActivity, ReciteActivity and OverAllActivity is started anywhere), opened with the extras their starters would
 * give, on course 1's lesson 111 ("Unit 1 Climate and Cities") as the stand-in serves it: the lesson's new-word lyric
 * downloaded and kept encrypted where the main screen keeps it. The reachable drills run from the start in
 * WordJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class WordScreensTest {
    private static final String LESSON = "111";
    private static final String TITLE = "Unit 1 Climate and Cities";
    private static final String FILES = "http://www.app.example/course/files/111/";

    private StandInServer server;
    private String path;

    @Before
    public void setUp() {
        server = Backend.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        path = MusicUtil.getUserDir() + "lrc/" + TITLE + LESSON + ".lrc";
        // the words the drills speak are synthesized to this file and played
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MusicUtil.getUserDir() + "iflytek/tts.wav"),
                new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    /** Downloads a lesson lyric as the app does: into the lyric folder, then encrypted in place. */
    private void download(String url, final String file) {
        final String dir = MusicUtil.getUserDir() + "lrc/";
        final List<File> done = new ArrayList<>();
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dir, file) {
            @Override
            public void onResponse(File f, int id) {
                LrcParser.encodeLrc(dir + file);
                done.add(f);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                throw new AssertionError(e);
            }
        });
        Backend.await(() -> done.size() == 1);
    }

    /** The text views with this id shown on screen (every ancestor visible), in tree order. */
    private static List<TextView> shown(View v, int id, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v.getId() == id && v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /** Taps the first shown option reading "X、text" (right) or not (wrong) of the first shown question. */
    private static void answer(View root, String text, boolean right) {
        for (int id : new int[]{R.id.question_a, R.id.question_b, R.id.question_c, R.id.question_d}) {
            TextView option = shown(root, id, new ArrayList<>()).get(0);
            if (option.getText().toString().substring(2).equals(text) == right) {
                assertTrue(option.performClick());
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    private NewWordDao newWords() {
        return MusicApplication.instance.getDaoSession().getNewWordDao();
    }

    @Test
    public void translationFlipsToTheNextWordOnARightAnswerAndKeepsAWrongOne() {
        download(FILES + "111.lrc", TITLE + LESSON + ".lrc");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslateActivity.class)
                .putExtra("path", path).putExtra("mId", LESSON);
        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class, intent).setup().get();
        AppFlow.layout(activity, 800);
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.translate_view_pager);
        assertEquals(12, pager.getAdapter().getCount());
        assertEquals("1/12", ((TextView) activity.findViewById(R.id.translate_num)).getText().toString());
        answer(page(pager, "abandon"), "v.放弃；抛弃", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/12", ((TextView) activity.findViewById(R.id.translate_num)).getText().toString());
        assertNull(newWords().load("abandon"));

        AppFlow.layout(activity, 800);
        answer(page(pager, "absorb"), "v.吸收；使专心", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("absorb", newWords().load("absorb").getWordName());
    }

    @Test
    public void translationMadeAgainByTheSystemAsksItsWords() {
        TranslateActivity again = madeAgain(TranslateActivity.class);
        answer(page(again.findViewById(R.id.translate_view_pager), "abandon"), "v.放弃；抛弃", true);
    }

    @Test
    public void overallPracticeMadeAgainByTheSystemShowsItsWords() {
        OverAllActivity again = madeAgain(OverAllActivity.class);
        assertTrue(AppFlow.texts(again).containsAll(Arrays.asList("abandon", "v.放弃；抛弃")));
    }

    /** The lesson's word screen opened with its lyric, then made again by the system as on a rotation. */
    private <T extends Activity> T madeAgain(Class<T> screen) {
        download(FILES + "111.lrc", TITLE + LESSON + ".lrc");
        T shown = screen.cast(AppFlow.start(new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("path", path).putExtra("mId", LESSON)));
        AppFlow.layout(shown, 800);
        T again = AppFlow.recreate(shown);
        AppFlow.layout(again, 800);
        return again;
    }

    @Test
    public void recitingMarksTheWordsRecitedInTheLessonText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReciteActivity.class)
                .putExtra("mId", LESSON).putExtra("musicTitle", TITLE)
                .putExtra("newWordUrl", FILES + "111.lrc").putExtra("enUrl", FILES + "111_en.lrc")
                .putExtra("cnUrl", FILES + "111_ch.lrc").putExtra("notesUrl", FILES + "111_tip.lrc");
        ReciteActivity activity = Robolectric.buildActivity(ReciteActivity.class, intent).setup().get();
        TextView answer = activity.findViewById(R.id.recite_answer_tv);
        // the four lyrics come down one after the other, then the text shows with every word hidden
        Backend.await(() -> answer.getText().toString().startsWith("xxxx"));
        assertTrue(answer.getText().toString().contains("xxxxxxx xxxxxx xxxxxx xxx")); // Forests absorb carbon and
        assertTrue(new File(MusicUtil.getUserDir() + "lrc/" + TITLE + "_tip" + LESSON + ".lrc").exists());

        ((EditText) activity.findViewById(R.id.recite_ed)).setText("many farmers had to abandon their land");
        activity.findViewById(R.id.recite_submit).performClick();
        Backend.await(() -> answer.getText().toString().startsWith("Many farmers"));
        assertEquals("many farmers had to abandon their land", server.lastRequest("api_product/recite").param("content"));
        Spanned text = (Spanned) answer.getText();
        String s = text.toString();
        assertTrue(colored(text, s.indexOf("abandon")));
        assertTrue(colored(text, s.indexOf("land")));
        assertFalse(colored(text, s.indexOf("drought")));
        assertFalse(colored(text, s.indexOf("Forests")));
    }

    /** The pager's page asking for word. */
    private static View page(ViewGroup pager, String word) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView name = pager.getChildAt(i).findViewById(R.id.question_name);
            if (word.equals(name.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + word);
    }

    private static boolean colored(Spanned text, int at) {
        return text.getSpans(at, at + 1, ForegroundColorSpan.class).length > 0;
    }
}

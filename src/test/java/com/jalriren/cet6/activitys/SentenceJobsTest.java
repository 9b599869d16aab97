package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.utils.WordUtil;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SentenceJobsTest {
    private MusicBean lesson;

    /** Settles until the app started a screen (downloads and the wave file are written off the main thread). */
    private static void awaitScreen() {
        Backend.await(() -> {
            AppFlow.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(AppFlow.app()).peekNextStartedActivity() != null;
        });
    }

    /** From the launcher to the lesson's main screen: the course list, the lesson's row, its 句段自测. */
    private Intent openLesson(StandInServer server, String lessonId) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(36000, 0));
        AppFlow.signedIn(server, "10001", "1");
        AppFlow.launch();
        NewClassActivity course = AppFlow.next(NewClassActivity.class);
        ExpandableListView list = course.findViewById(R.id.new_class_expand_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((MusicBean) adapter.getChild(g, c)).getId().equals(lessonId)) {
                    lesson = (MusicBean) adapter.getChild(g, c);
                    list.expandGroup(g);
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(null, flat, c);
                    View row = adapter.getChildView(g, c, false, null, list);
                    AppFlow.tap(row.findViewById(R.id.new_class_list_5));
                    awaitScreen();
                    // TODO: MainActivity -> its sentence button
                    Intent main = shadowOf(AppFlow.app()).getNextStartedActivity();
                    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
                    return main;
                }
            }
        }
        throw new AssertionError("no lesson " + lessonId);
    }

    /** Scaffold: the intent MainActivity builds for the sentence screens (jumpSentenceOverallActivity). */
    private Intent sentenceIntent(Class<? extends Activity> type) {
        Intent intent = new Intent(AppFlow.app(), type);
        intent.putExtra("mId", lesson.getId());
        intent.putExtra("musicTitle", lesson.getTitle());
        intent.putExtra("musicPath", lesson.downloadEntity.getFileurl());
        intent.putExtra("newWordUrl", lesson.getSongurl());
        intent.putExtra("enUrl", lesson.getEnsongurl());
        intent.putExtra("cnUrl", lesson.getTran_songurl());
        intent.putExtra("notesUrl", lesson.getMake_songurl());
        intent.putExtra("tempUrl", lesson.getTemp_url());
        return intent;
    }

    private static void layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view (every ancestor visible) with this id, and text if given. */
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

    /** The shown pager page whose view with this id reads the sentence id. */
    private static View page(Activity a, int id, String sentenceId) {
        layout(a);
        View v = shown(a.getWindow().getDecorView(), id, sentenceId);
        while (!(v.getParent() instanceof ViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void tab(Activity a, int position) {
        ViewGroup tabs = a.findViewById(R.id.sentence_over_all_common_table);
        AppFlow.tap(tabs.getChildAt(position));
        layout(a);
    }

    private static void nextPage(Activity a) {
        ViewPager pager = (ViewPager) shown(a.getWindow().getDecorView(), R.id.sentence_overall_word_fragment_view_pager, null);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        layout(a);
    }

    /** Taps, in this order, the options of a list whose row reads the word ("word", "A、word [...] meaning"). */
    private static void choose(AbsListView list, String... words) {
        for (String w : words) {
            int i = 0;
            while (!firstText(list.getChildAt(i)).replaceFirst("^[A-F]、", "").split(" ")[0].equals(w)) {
                i++;
            }
            list.performItemClick(list.getChildAt(i), i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Taps the word tags of a sort page, each word's first tag not yet taken. */
    private static void sort(View page, List<String> words) {
        ViewGroup tags = page.findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        Set<Integer> taken = new HashSet<>();
        for (String w : words) {
            for (int i = 0; i < tags.getChildCount(); i++) {
                TextView tv = tags.getChildAt(i).findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                if (!taken.contains(i) && tv.getText().toString().equals(w)) {
                    taken.add(i);
                    tags.getChildAt(i).performClick();
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types on the app's popup keyboard (shift around capitals; '\n' is its done key). */
    private static void type(String text) throws Exception {
        PopupWindow popup = shadowOf(AppFlow.app()).getLatestPopupWindow();
        KeyboardView keys = popup.getContentView().findViewById(R.id.popup_keyboard_view);
        Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        m.setAccessible(true);
        KeyboardView.OnKeyboardActionListener listener = (KeyboardView.OnKeyboardActionListener) m.invoke(keys);
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                listener.onKey(Keyboard.KEYCODE_DONE, null);
            } else if (Character.isUpperCase(c)) {
                listener.onKey(Keyboard.KEYCODE_SHIFT, null);
                listener.onKey(Character.toLowerCase(c), null);
                listener.onKey(Keyboard.KEYCODE_SHIFT, null);
            } else {
                listener.onKey(c, null);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static final String S1 = "The committee decided to postpone the meeting until all the evidence had been carefully examined.";
    private static final String S2 = "Although the new policy was widely criticized, it proved to be effective in reducing pollution.";

    private void sure(Activity a, int times) {
        for (int k = 0; k < times; k++) {
            AppFlow.tap(a.findViewById(R.id.sentence_overall_sure));
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
        layout(a);
    }

    /** The view of the pager's shown page (its fragment is the one the user sees). */
    private static View current(FragmentActivity a) {
        layout(a);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() instanceof ViewPager) {
                return f.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void exploreHorizontal() throws Exception {
        StandInServer server = Backend.start();
        openLesson(server, "121");
        FragmentActivity h = (FragmentActivity) AppFlow.start(sentenceIntent(HorizontalScreenSentenceActivity.class));
        layout(h);
        System.out.println("H " + AppFlow.texts(h) + " toast " + ShadowToast.getTextOfLatestToast() + " fin " + h.isFinishing());
        View p = current(h);
        GridView grid = p.findViewById(R.id.horizontal_screen_sentence_word_fragment_grid);
        choose(grid, "committee", "postpone", "evidence");
        AppFlow.tap(p.findViewById(R.id.horizontal_screen_sentence_word_fragment_submit));
        System.out.println("H " + AppFlow.texts(h) + " toast " + ShadowToast.getTextOfLatestToast());
        ((ViewPager) h.findViewById(R.id.horizontal_screen_sentence_view_pager)).setCurrentItem(1);
        p = current(h);
        grid = p.findViewById(R.id.horizontal_screen_sentence_word_fragment_grid);
        for (int k = 0; k < 3; k++) {
            choose(grid, "pollution", "effective", "criticize");
            AppFlow.tap(p.findViewById(R.id.horizontal_screen_sentence_word_fragment_submit));
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("H " + AppFlow.texts(h));
        AppFlow.tap(h.findViewById(R.id.horizontal_screen_sentence_type));
        PopupWindow menu = shadowOf(AppFlow.app()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(android.R.id.list) != null ? menu.getContentView().findViewById(android.R.id.list) : findList(menu.getContentView());
        items.performItemClick(null, 2, 2);
        AppFlow.settle();
        p = current(h);
        System.out.println("HS " + AppFlow.texts(h));
        List<String> words = Arrays.asList(S1.split(" "));
        sortTags(p.findViewById(R.id.horizontal_screen_sentence_sort_fragment_answer), words);
        AppFlow.tap(p.findViewById(R.id.horizontal_screen_sentence_sort_fragment_submit));
        System.out.println("HS " + AppFlow.texts(h) + " toast " + ShadowToast.getTextOfLatestToast());
        ((ViewPager) h.findViewById(R.id.horizontal_screen_sentence_view_pager)).setCurrentItem(1);
        p = current(h);
        words = new ArrayList<>(Arrays.asList(S2.split(" ")));
        Collections.swap(words, 3, 4);
        for (int k = 0; k < 3; k++) {
            sortTags(p.findViewById(R.id.horizontal_screen_sentence_sort_fragment_answer), words);
            AppFlow.tap(p.findViewById(R.id.horizontal_screen_sentence_sort_fragment_submit));
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("HS " + AppFlow.texts(h));
        for (ScoreEntity e : MusicApplication.instance.getDaoSession().getScoreEntityDao().loadAll()) {
            System.out.println("SCORE " + e.getCId() + " " + e.getScore());
        }
        AppFlow.tap(h.findViewById(R.id.horizontal_screen_sentence_score));
        Dialog grade = ShadowDialog.getLatestDialog();
        AppFlow.tap(grade.findViewById(R.id.new_score_submit));
        System.out.println("POSTED " + server.lastRequest("api_question/addresult").param("data"));
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static void sortTags(ViewGroup tags, List<String> words) {
        Set<Integer> taken = new HashSet<>();
        for (String w : words) {
            for (int i = 0; i < tags.getChildCount(); i++) {
                TextView tv = tags.getChildAt(i).findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                if (!taken.contains(i) && tv.getText().toString().equals(w)) {
                    taken.add(i);
                    tags.getChildAt(i).performClick();
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exploreError() throws Exception {
        StandInServer server = Backend.start();
        openLesson(server, "121");
        Activity overall = AppFlow.start(sentenceIntent(SentenceOverallActivity.class));
        layout(overall);
        choose((AbsListView) page(overall, R.id.sentence_fragment_sentence_id, "1210002").findViewById(R.id.sentence_fragment_list), "committee", "postpone", "evidence");
        sure(overall, 1);
        nextPage(overall);
        View p = page(overall, R.id.sentence_fragment_sentence_id, "1210003");
        for (int k = 0; k < 3; k++) {
            choose((AbsListView) p.findViewById(R.id.sentence_fragment_list), "pollution", "effective", "criticize");
            sure(overall, 1);
        }
        nextPage(overall);
        p = page(overall, R.id.sentence_fragment_sentence_id, "1210004");
        for (int k = 0; k < 3; k++) {
            choose((AbsListView) p.findViewById(R.id.sentence_fragment_list), "ahead", "challenge");
            sure(overall, 1);
        }
        AppFlow.tap(overall.findViewById(R.id.sentence_overall_error));
        Activity error = AppFlow.next(SentenceOverallErrorActivity.class);
        layout(error);
        System.out.println("ERR " + AppFlow.texts(error) + " toast " + ShadowToast.getTextOfLatestToast());
        AppFlow.tap(error.findViewById(R.id.sentence_overall_redo));
        layout(error);
        System.out.println("ERR " + AppFlow.texts(error));
        p = page(error, R.id.sentence_fragment_sentence_id, "1210003");
        choose((AbsListView) p.findViewById(R.id.sentence_fragment_list), "criticize", "effective", "pollution");
        sure(error, 1);
        System.out.println("ERR " + AppFlow.texts(error) + " bg " + shadowOf(p.findViewById(R.id.answer_bg).getBackground()).getCreatedFromResId() + " true " + R.drawable.answer_true);
        nextPage(error);
        AppFlow.tap(error.findViewById(R.id.sentence_overall_redo));
        p = page(error, R.id.sentence_fragment_sentence_id, "1210004");
        for (int k = 0; k < 3; k++) {
            choose((AbsListView) p.findViewById(R.id.sentence_fragment_list), "ahead", "challenge");
            sure(error, 1);
        }
        System.out.println("ERR " + AppFlow.texts(error) + " bg " + shadowOf(p.findViewById(R.id.answer_bg).getBackground()).getCreatedFromResId() + " err " + R.drawable.answer_error);
        error.finish();
        AppFlow.settle();
        System.out.println("BOOK " + com.jalriren.cet6.utils.Utils.getSentenceOverallUtilError(AppFlow.app(), "121").getWordSentenceOverallWordUtil().getSentenceQuestionUtils().size());
    }

    @Test
    public void explore() throws Exception {
        StandInServer server = Backend.start();
        openLesson(server, "121");
        Activity overall = AppFlow.start(sentenceIntent(SentenceOverallActivity.class));
        layout(overall);
        // 选词
        choose((AbsListView) page(overall, R.id.sentence_fragment_sentence_id, "1210002").findViewById(R.id.sentence_fragment_list), "committee", "postpone", "evidence");
        sure(overall, 1);
        nextPage(overall);
        View p = page(overall, R.id.sentence_fragment_sentence_id, "1210003");
        for (int k = 0; k < 3; k++) {
            choose((AbsListView) p.findViewById(R.id.sentence_fragment_list), "pollution", "effective", "criticize");
            sure(overall, 1);
        }
        // 排序
        tab(overall, 2);
        System.out.println("SORT " + AppFlow.texts(overall));
        List<String> words = Arrays.asList(S1.split(" "));
        sort(page(overall, R.id.sentence_sore_fragment_sentence_id, "1210002"), words.subList(3, words.size()));
        sure(overall, 1);
        System.out.println("SORT " + AppFlow.texts(overall));
        nextPage(overall);
        words = new ArrayList<>(Arrays.asList(S2.split(" ")));
        Collections.swap(words, 3, 4);
        for (int k = 0; k < 3; k++) {
            sort(page(overall, R.id.sentence_sore_fragment_sentence_id, "1210003"), words.subList(3, words.size()));
            sure(overall, 1);
        }
        System.out.println("SORT " + AppFlow.texts(overall));
        // 听写
        tab(overall, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        layout(overall);
        System.out.println("DICT " + AppFlow.texts(overall) + " popup " + shadowOf(AppFlow.app()).getLatestPopupWindow());
        words = Arrays.asList(S1.split(" "));
        for (String w : words.subList(3, words.size())) {
            type(w.replaceAll("[^A-Za-z]", "") + "\n");
        }
        layout(overall);
        System.out.println("DICT " + AppFlow.texts(overall));
        sure(overall, 1);
        nextPage(overall);
        sure(overall, 3);
        System.out.println("DICT " + AppFlow.texts(overall));
        // 填空
        tab(overall, 4);
        System.out.println("FILL " + AppFlow.texts(overall));
        View fill = page(overall, R.id.sentence_overall_fill_fragment_sentence_id, "1210002");
        shown(fill, R.id.silent_fill_fragment_tag_fill, null).requestFocus();
        type("postpone");
        sure(overall, 1);
        System.out.println("FILL " + AppFlow.texts(overall));
        nextPage(overall);
        fill = page(overall, R.id.sentence_overall_fill_fragment_sentence_id, "1210003");
        shown(fill, R.id.silent_fill_fragment_tag_fill, null).requestFocus();
        type("affective");
        sure(overall, 3);
        System.out.println("FILL " + AppFlow.texts(overall));
        // 读背
        tab(overall, 5);
        System.out.println("READ " + AppFlow.texts(overall));
        View read = page(overall, R.id.sentence_read_child_fragment_sentence_id, "1210002").findViewById(R.id.sentence_read_child_fragment_sentence_read_evaluate);
        read.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        read.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppFlow.settle();
        System.out.println("READ " + AppFlow.texts(overall));

        for (ScoreEntity e : MusicApplication.instance.getDaoSession().getScoreEntityDao().loadAll()) {
            System.out.println("SCORE " + e.getCId() + " " + e.getScore());
        }
        AppFlow.tap(overall.findViewById(R.id.sentence_overall_mart));
        Dialog grade = ShadowDialog.getLatestDialog();
        AppFlow.tap(grade.findViewById(R.id.new_score_submit));
        System.out.println("POSTED " + server.lastRequest("api_question/addresult").param("data"));
    }
}

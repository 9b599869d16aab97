/*
 * Opens each dialog of the views package on a plain Robolectric activity and drives its widgets as
 * a user would. It checks the dialog's texts, the callbacks it makes, the settings it stores
 * through Utils and SharedPreferencesUtil, and the broadcasts it sends. Every dialog goes through
 * shown(), which shows it and runs the main looper's pending work before any assertion. Settings
 * one dialog writes are read back later in the same test, so the order of the steps matters.
 */
package com.jalriren.cet6.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dialogs of views/ opened from an activity as the screens open them, with their layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsDialogsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity,
     * built and set up (created, started and resumed), to serve as the dialogs' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Shows the dialog and runs the work that showing posts to the main looper, then checks that
     * the dialog is really up. It returns the same dialog so that a test can build, show and keep
     * it in one expression.
     */
    private static <T extends Dialog> T shown(T dialog) {
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Reads the text of the view with that id in the dialog's layout; the test fails with an
     * exception if the id is missing or the view is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogsOpenWithTheirLayoutsAndAnswerTheirButtons() {
        // MessageDialog: the message, then 确定 closes it and calls back.
        final List<String> calls = new ArrayList<>();
        // The calls list is shared by every listener in this test, so later checks read only its
        // last entry.
        MessageDialog message = new MessageDialog(activity, "您的答案有误,是否继续提交", 0);
        message.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
            @Override
            public void onSureClick() {
                calls.add("sure");
            }

            @Override
            public void onCancelClick(int type) {
                // The cancel type is appended, so a cancel of a dialog built with type 0 would
                // record "cancel0".
                calls.add("cancel" + type);
            }
        });
        shown(message);
        assertEquals("您的答案有误,是否继续提交", text(message, R.id.message_content));
        // A sure tap must both close the dialog and record exactly one "sure", with no cancel.
        message.findViewById(R.id.message_sure).performClick();
        assertFalse(message.isShowing());
        assertEquals(Arrays.asList("sure"), calls);

        // NewRecordSectionDialog: an empty end keeps it open; both ends go to the listener.
        NewRecordSectionDialog section = shown(new NewRecordSectionDialog(activity));
        // The listener is set after showing, so the dialog must look it up when a button is
        // tapped, not when it is shown.
        section.setOnSectionListener(new NewRecordSectionDialog.OnSectionListener() {
            @Override
            public void onCancle() {
                calls.add("section cancel");
            }

            @Override
            public void onSure(String start, String end) {
                calls.add(start + "-" + end);
            }
        });
        ((EditText) section.findViewById(R.id.new_record_dialog_ed_1)).setText("3");
        // Only the first end is filled in here, so the dialog shows the empty-range toast and
        // stays open.
        section.findViewById(R.id.new_record_dialog_sure).performClick();
        assertTrue(section.isShowing());
        assertEquals("区间不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) section.findViewById(R.id.new_record_dialog_ed_2)).setText("8");
        section.findViewById(R.id.new_record_dialog_sure).performClick();
        assertFalse(section.isShowing());
        // Once both fields are filled in, onSure gets the two texts as typed, so "3" and "8" are
        // recorded as "3-8".
        assertEquals("3-8", calls.get(calls.size() - 1));

        // ScoreDialog and RecordMusicDialog: the score and the comment of its band.
        ScoreDialog score = shown(new ScoreDialog(activity, 85));
        // A score of 85 is expected to fall in the band with the highest praise text.
        assertEquals("85", text(score, R.id.record_score));
        assertEquals("哇,太棒了,已经能够轻松驾驭高难度了！！！", text(score, R.id.record_content));
        assertNotNull(((Button) score.findViewById(R.id.record_again)).getText());
        RecordMusicDialog record = new RecordMusicDialog(activity, new ArrayList<>(Arrays.asList(70, 75, 76)));
        shown(record);
        // The mean of 70, 75 and 76 is 221 / 3 ≈ 73.67, and the dialog is expected to show it as
        // "73", with the fraction dropped.
        assertEquals("73", text(record, R.id.record_score));
        assertEquals("真厉害,获得良好成就！！", text(record, R.id.record_content));

        // WordModelDialog: the choices and 取消; a choice calls back with its row.
        WordModelDialog model = new WordModelDialog(activity, Arrays.asList("英译汉", "汉译英"));
        model.setOnTypeClickListener(new WordModelDialog.OnTypeClickListener() {
            @Override
            public void onTypeClick(int position) {
                calls.add("model" + position);
            }
        });
        shown(model);
        ListView list = (ListView) model.findViewById(R.id.word_model_list);
        // Two choices give three rows, because a last 取消 row follows them.
        assertEquals(3, list.getAdapter().getCount());
        // Tapping row 1 reports position 1 and closes the dialog.
        list.performItemClick(null, 1, 0);
        assertEquals("model1", calls.get(calls.size() - 1));
        assertFalse(model.isShowing());

        // LoadingDialog as the screens build it: its message, not cancelable.
        LoadingDialog loading = new LoadingDialog.Builder(activity).setMessage("加载中...")
                .setCancelable(false).setCancelOutside(false).create();
        shown(loading);
        assertEquals("加载中...", text(loading, R.id.loading_dialog_tip));
        // The builder set the dialog as not cancelable, so back leaves it showing.
        loading.onBackPressed();
        assertTrue(loading.isShowing());
    }

    private static String lastBroadcast() {
        // Returns the action of the last broadcast the application sent, or null if it has sent
        // none.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void settingSheetsOpenWithTheirLayoutsAndSaveWhatTheUserSets() {
        // DictateSetDialog: the model switch is saved and announced, and relabels the model.
        DictateSetDialog dictate = shown(new DictateSetDialog(activity));
        dictate.initData();
        ToggleButton model = (ToggleButton) dictate.findViewById(R.id.dictate_model_toggle);
        // Flipping the toggle fires its listener, so the new state is saved, broadcast and shown
        // as the model label without any further tap.
        model.setChecked(!model.isChecked());
        assertEquals(model.isChecked(), Utils.getDictateDifficultModel(activity));
        assertEquals(DictateSetDialog.DICTATE_SET, lastBroadcast());
        assertEquals(model.isChecked() ? "顺序模式" : "随机模式", text(dictate, R.id.dictate_model));

        // SortSetDialog: the difficulty bar is saved and explained under it.
        SortSetDialog sort = shown(new SortSetDialog(activity));
        sort.initData();
        SeekBar sortModel = (SeekBar) sort.findViewById(R.id.sort_model_seek_bar);
        assertEquals(3, sortModel.getMax());
        sortModel.setProgress(3);
        // The bar's listener is called by hand, because setProgress alone does not end a touch.
        // This is the step that saves the value and updates the explanation.
        sort.onStopTrackingTouch(sortModel);
        assertEquals(3, Utils.getSortDifficultModel(activity));
        assertEquals("允许重听，重听清除上次所选单词，需一次全选对，oh my god!", text(sort, R.id.explain));
        assertEquals(SortSetDialog.SORT_SET, lastBroadcast());

        // SentenceSetDialog and SpotReadClozeSetDialog open on the stored values.
        SentenceSetDialog sentence = shown(new SentenceSetDialog(activity));
        sentence.initData();
        assertEquals(Utils.getPlaySentenceNum(activity), ((SeekBar) sentence.findViewById(R.id.sentence_seek_bar)).getProgress());
        SpotReadClozeSetDialog cloze = shown(new SpotReadClozeSetDialog(activity));
        cloze.initData();
        SeekBar speed = (SeekBar) cloze.findViewById(R.id.spot_read_cloze_seek_bar);
        speed.setProgress(0);
        cloze.onStopTrackingTouch(speed);
        // A speed bar at position 0 is expected to be stored as speed 2, so the stored value is
        // not the bar's position itself.
        assertEquals(2, Utils.getSpotReadClozeSpeed(activity));

        // SpotReadSetDialog: the evaluation settings only for the read-aloud type.
        SpotReadSetDialog readAloud = shown(new SpotReadSetDialog(activity, 1));
        readAloud.initData();
        assertEquals(View.VISIBLE, readAloud.findViewById(R.id.spot_read_set_view).getVisibility());
        SpotReadSetDialog listen = shown(new SpotReadSetDialog(activity, 0));
        // Type 0 hides the evaluation group even without initData.
        assertEquals(View.GONE, listen.findViewById(R.id.spot_read_set_view).getVisibility());
        SeekBar size = (SeekBar) listen.findViewById(R.id.seek_bar6);
        size.setProgress(2);
        // The size bar's value is stored as it stands: position 2 is read back as 2.
        listen.onStopTrackingTouch(size);
        assertEquals(2, Utils.getSpotReadTypefaceSize(activity));

        // WordSetDialog: wordType 0 shows only the reading group, -1 everything.
        WordSetDialog reading = shown(new WordSetDialog(activity, 0));
        reading.initData();
        assertEquals(View.VISIBLE, reading.findViewById(R.id.word_set_speak_bg).getVisibility());
        assertEquals(View.GONE, reading.findViewById(R.id.word_set_evaluate_bg).getVisibility());
        assertEquals(View.GONE, reading.findViewById(R.id.word_set_toggle_bt1_bg).getVisibility());
        WordSetDialog all = shown(new WordSetDialog(activity, -1));
        all.initData();
        assertEquals(View.VISIBLE, all.findViewById(R.id.word_set_evaluate_bg).getVisibility());
        // With wordType -1 both the evaluation group and the third toggle's group are shown.
        assertEquals(View.VISIBLE, all.findViewById(R.id.word_set_toggle_bt3_bg).getVisibility());

        // SentenceReciteDialog: a mode tapped is stored and reported.
        final List<Integer> modes = new ArrayList<>();
        SentenceReciteDialog recite = new SentenceReciteDialog(activity);
        recite.setClick(new SentenceReciteDialog.SentenceReciteDialogClick() {
            @Override
            public void onSentenceReciteDialogClick(boolean isShow) {
            }

            @Override
            public void onSentenceReciteDialogClick(int position) {
                modes.add(position);
            }
        });
        shown(recite);
        ListView reciteModes = (ListView) recite.findViewById(R.id.sentence_recite_set_dialog_list);
        assertEquals(6, reciteModes.getAdapter().getCount());
        // Row 2 must be both reported to the listener and stored as the recite mode 2.
        reciteModes.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList(2), modes);
        assertEquals(2, Utils.getSentenceReciteSetModel(activity));

        // PlaySetDialog: a play order chosen is saved for the user and closes the dialog.
        PlaySetDialog play = shown(new PlaySetDialog(activity, "1024"));
        ((RadioButton) play.findViewById(R.id.play_set_3)).setChecked(true);
        // The third radio button of user "1024" is stored as 2, and checking it closes the dialog.
        assertEquals(2, SharedPreferencesUtil.getPlayerSet(activity, "1024"));
        assertFalse(play.isShowing());

        // NewScoreDialog: the total of the types (-1 is unanswered) and a card per question.
        List<List<Double>> scores = new ArrayList<>();
        scores.add(new ArrayList<>(Arrays.asList(2.0, -1.0, 3.5)));
        scores.add(new ArrayList<>(Arrays.asList(1.0)));
        List<List<Integer>> answers = new ArrayList<>();
        answers.add(new ArrayList<>(Arrays.asList(1, -1, 1)));
        answers.add(new ArrayList<>(Arrays.asList(0)));
        NewScoreDialog newScore = shown(new NewScoreDialog(activity, new String[]{"选词", "排序"}, scores, answers, new int[]{0, 1}));
        // The total adds 2.0 + 3.5 + 1.0 = 6.5, leaving out the -1.0 that marks an unanswered
        // question.
        assertEquals("6.5", text(newScore, R.id.new_score_total));
        // Three question cards match the size of the first answer list, while the type grid has
        // one card for each of the two type names.
        assertEquals(3, ((GridView) newScore.findViewById(R.id.new_score_card)).getAdapter().getCount());
        assertEquals(2, ((GridView) newScore.findViewById(R.id.new_score_type_card)).getAdapter().getCount());
    }

    @Test
    public void spotReadSettingsKeepReadingOffOnTheNextVisit() {
        // SpotReadSetDialog: reading turned off on one visit of the screen...
        SpotReadSetDialog first = shown(new SpotReadSetDialog(activity, 1));
        first.initData();
        ((ToggleButton) first.findViewById(R.id.spot_read_set_toggle_bt1)).setChecked(false);
        ((ToggleButton) first.findViewById(R.id.spot_read_set_toggle_bt3)).setChecked(true);
        // Dismissing keeps what the toggles stored, so the next dialog must read it back from
        // storage.
        first.dismiss();
        // ...shows off in the next visit's settings, and stays stored off; quick listening turned on shows on
        SpotReadSetDialog next = shown(new SpotReadSetDialog(activity, 1));
        next.initData();
        // The new dialog's toggles come from the stored values, not from the last dialog's
        // widgets.
        assertFalse(((ToggleButton) next.findViewById(R.id.spot_read_set_toggle_bt1)).isChecked());
        assertFalse(Utils.getSpotReading(activity));
        assertTrue(((ToggleButton) next.findViewById(R.id.spot_read_set_toggle_bt3)).isChecked());
    }

    @Test
    public void wordModelDialogGivenItsChoicesBeforeItIsShownEndsInOneCancel() {
        // WordModelDialog: choices set before the first show, then its last row 取消 only closes it.
        final List<Integer> chosen = new ArrayList<>();
        WordModelDialog options = new WordModelDialog(activity, Arrays.asList("英译汉", "汉译英"), 0);
        options.setOnTypeClickListener(new WordModelDialog.OnTypeClickListener1() {
            @Override
            public void onTypeClick(int position, int position1) {
                chosen.add(position);
            }
        });
        // Three types are given before the first show, with 2 passed along with them, so the list
        // must be built from these types rather than from the two choices given to the
        // constructor.
        options.setTypes(Arrays.asList("abandon", "abroad", "absorb"), 2);
        shown(options);
        ListView list = (ListView) options.findViewById(R.id.word_model_list);
        // Three types plus the 取消 row make four rows.
        assertEquals(4, list.getAdapter().getCount());
        // Position 3 is the 取消 row: it closes the dialog without calling the listener, so chosen
        // stays empty.
        list.performItemClick(null, 3, 0);
        assertFalse(options.isShowing());
        assertTrue(chosen.isEmpty());
    }
}

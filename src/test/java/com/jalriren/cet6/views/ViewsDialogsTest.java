package com.jalriren.cet6.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static <T extends Dialog> T shown(T dialog) {
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogsOpenWithTheirLayoutsAndAnswerTheirButtons() {
        // MessageDialog: the message, then 确定 closes it and calls back.
        final List<String> calls = new ArrayList<>();
        MessageDialog message = new MessageDialog(activity, "您的答案有误,是否继续提交", 0);
        message.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
            @Override
            public void onSureClick() {
                calls.add("sure");
            }

            @Override
            public void onCancelClick(int type) {
                calls.add("cancel" + type);
            }
        });
        shown(message);
        assertEquals("您的答案有误,是否继续提交", text(message, R.id.message_content));
        message.findViewById(R.id.message_sure).performClick();
        assertFalse(message.isShowing());
        assertEquals(Arrays.asList("sure"), calls);

        // NewRecordSectionDialog: an empty end keeps it open; both ends go to the listener.
        NewRecordSectionDialog section = shown(new NewRecordSectionDialog(activity));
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
        section.findViewById(R.id.new_record_dialog_sure).performClick();
        assertTrue(section.isShowing());
        assertEquals("区间不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) section.findViewById(R.id.new_record_dialog_ed_2)).setText("8");
        section.findViewById(R.id.new_record_dialog_sure).performClick();
        assertFalse(section.isShowing());
        assertEquals("3-8", calls.get(calls.size() - 1));

        // ScoreDialog and RecordMusicDialog: the score and the comment of its band.
        ScoreDialog score = shown(new ScoreDialog(activity, 85));
        assertEquals("85", text(score, R.id.record_score));
        assertEquals("哇,太棒了,已经能够轻松驾驭高难度了！！！", text(score, R.id.record_content));
        assertNotNull(((Button) score.findViewById(R.id.record_again)).getText());
        RecordMusicDialog record = new RecordMusicDialog(activity, new ArrayList<>(Arrays.asList(70, 75, 76)));
        shown(record);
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
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        assertEquals("model1", calls.get(calls.size() - 1));
        assertFalse(model.isShowing());

        // LoadingDialog as the screens build it: its message, not cancelable.
        LoadingDialog loading = new LoadingDialog.Builder(activity).setMessage("加载中...")
                .setCancelable(false).setCancelOutside(false).create();
        shown(loading);
        assertEquals("加载中...", text(loading, R.id.loading_dialog_tip));
        loading.onBackPressed();
        assertTrue(loading.isShowing());
    }
}

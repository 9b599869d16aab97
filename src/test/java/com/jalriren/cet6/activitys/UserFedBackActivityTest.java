/*
 * Reports a lyric line while the lesson plays, then takes the report back from the lyric editor.
 * The test plays to 3 s with playTo and opens the report screen from the main screen. It checks an
 * empty submit, a filled submit and the request the server received. It then opens the editor,
 * where the line's report count leads to the sender's reports.
 */
package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.UserFedBackGson;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.support.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** User feedback on a lyric line, from the player (MainActivity) and from the lyric editor (EditActivity). */
@RunWith(RobolectricTestRunner.class)
public class UserFedBackActivityTest {
    /**
     * The text of the lyric line starting at 00:02.00; the editor shows it again with its time tag
     * in front.
     */
    private static final String LINE = "semester [sɪˈmestə(r)] n.学期<>campus [ˈkæmpəs] n.校园";


    /** Lets the lesson play until its position reaches ms. */
    private static void playTo(int ms) {
        // The wait is bounded by 20 s of real time rather than player time, so a lesson that never
        // plays fails with an AssertionError instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        // The player may not exist yet right after the main screen opens, so null counts as not
        // there yet.
        while (MusicPlayService.getMediaPlayer() == null || MusicPlayService.getMediaPlayer().getCurrentPosition() < ms) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the lesson did not play to " + ms + " ms");
            }
            // Each pass moves the main looper 100 ms of virtual time forward so the player's
            // position advances, then settles pending app work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppFlow.settle();
        }
    }

    @Test
    public void aLyricLineIsReportedFromThePlayerAndTakenBackFromTheEditor() {
        StandInServer server = Backend.start();
        MainActivity main = MainScreen.open(server);

        // From the player, at 3 s: the line playing then (00:02.00) of the lesson's new-word lyric.
        playTo(3000);
        AppFlow.tap(main.findViewById(R.id.user_fed_back));
        UserFedBackActivity report = AppFlow.next(UserFedBackActivity.class);
        assertEquals(LINE, ((TextView) report.findViewById(R.id.user_fed_back_lrc)).getText().toString());
        AppFlow.tap(report.findViewById(R.id.user_fed_back_submit));
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.user_fed_back_edit)).setText("campus 拼错了");
        AppFlow.tap(report.findViewById(R.id.user_fed_back_submit));
        assertEquals("提交成功,谢谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) report.findViewById(R.id.user_fed_back_list)).getCount());
        // Course 101 and the time tag 00:02.00 tie the report to the line that was playing at 3 s.
        assertEquals("101", server.lastRequest("api_product/error").param("courseid"));
        assertEquals("00:02.00", server.lastRequest("api_product/error").param("times"));
        AppFlow.tap(AppFlow.withText(report, "返回"));
        AppFlow.closed(report);

        // From the lyric editor: the reported line counts its report; there its sender takes it back.
        AppFlow.tap(main.findViewById(R.id.main_edit));
        EditActivity editor = AppFlow.next(EditActivity.class);
        ListView lines = editor.findViewById(R.id.user_edit);
        // Row 2 is built straight from the adapter, so the check does not depend on how the list
        // is laid out.
        View row = lines.getAdapter().getView(2, null, lines);
        assertEquals("[00:02.00]" + LINE, ((TextView) row.findViewById(R.id.edit_content)).getText().toString());
        assertEquals("1/1", ((TextView) row.findViewById(R.id.user_edit_error)).getText().toString());
        AppFlow.tap(row.findViewById(R.id.user_edit_error_rl));
        UserFedBackActivity reports = AppFlow.next(UserFedBackActivity.class);
        ListView list = reports.findViewById(R.id.user_fed_back_list);
        assertEquals(1, list.getCount());
        UserFedBackGson sent = (UserFedBackGson) list.getItemAtPosition(0);
        assertEquals("campus 拼错了", sent.getContent());
        AppFlow.tap(list.getAdapter().getView(0, null, list).findViewById(R.id.user_fed_back_delete));
        assertEquals(0, list.getCount());
    }
}

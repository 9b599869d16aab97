/*
 * Drives the sentence error report screen through a real sign-in and launch, then checks what its
 * submit sends and how it reacts to the backend's answer. open() needs a server from
 * Backend.start(). It signs user 10001 in on course "1", lets the launcher reach the course list,
 * and starts FeedbackActivity on top with the extras the tests rely on. One test builds the report
 * from the error-type grids and follows it to the server and the closing screen. The other submits
 * nothing and sees the screen stay open.
 */
package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * A sentence's error report (FeedbackActivity), opened over the course list with the extras SentenceActivity gives it:
 * only SentenceActivity and SentenceSortActivity open it, and nothing in the app starts WordActivity, which opens those.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private static FeedbackActivity open(StandInServer server, String mId) {
        AppFlow.signedIn(server, "10001", "1");
        AppFlow.launch();
        AppFlow.next(NewClassActivity.class);
        // The activity is started directly from an Intent rather than by a tap, so these extras
        // are its only input besides the server.
        Intent intent = new Intent(AppFlow.app(), FeedbackActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("lrcType", LrcParser.getLrcType(5));
        intent.putExtra("time", "00:02.00");
        return (FeedbackActivity) AppFlow.start(intent);
    }

    @Test
    public void theErrorTypesTappedMakeTheReportAndASentReportClosesTheScreen() {
        StandInServer server = Backend.start();
        FeedbackActivity feedback = open(server, "121");
        GridView en = feedback.findViewById(R.id.error_type_grid_view_en);
        // Position 0 is tapped twice and 2 once, then the other grid's 0. The text ends up with
        // two types, each followed by 、, so a repeated tap on 0 does not leave that type in twice.
        en.performItemClick(null, 0, 0);
        en.performItemClick(null, 2, 2);
        en.performItemClick(null, 0, 0);
        ((GridView) feedback.findViewById(R.id.error_type_grid_view_wd)).performItemClick(null, 0, 0);
        assertEquals("漏词、词意、", ((EditText) feedback.findViewById(R.id.feedback_edit)).getText().toString());

        AppFlow.tap(feedback.findViewById(R.id.feedback_submit));
        // Both the text built from the grids and the mId extra reach the request, as content and
        // courseid.
        assertEquals("漏词、词意、", server.lastRequest("api_product/error").param("content"));
        assertEquals("121", server.lastRequest("api_product/error").param("courseid"));
        assertEquals("提交成功,谢谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aRejectedReportKeepsTheScreenAndSaysWhy() {
        // An empty mId with nothing picked or typed: the submit is answered with the backend's
        // reason as a toast, and the activity stays open.
        FeedbackActivity feedback = open(Backend.start(), "");
        AppFlow.tap(feedback.findViewById(R.id.feedback_submit));
        assertEquals("反馈信息提交失败,反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }
}

package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.UserFedBackGson;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.AppStatusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserFedBackActivityTest {

    private static UserFedBackActivity open(Intent intent) {
        return Robolectric.buildActivity(UserFedBackActivity.class, intent).setup().get();
    }

    @Test
    public void aLyricLineIsReportedListedAndTakenBack() throws IOException {
        StandInServer server = Backend.start();
        server.signIn("10001");
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        File lrc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lesson101.lrc");
        try (FileOutputStream out = new FileOutputStream(lrc)) {
            out.write("[ti:Lesson]\n[00:01.00]First line\n[00:05.20]Second line\n".getBytes(StandardCharsets.UTF_8));
        }

        // From the player: the line at the playing index of the lyric file.
        Intent fromPlayer = new Intent(RuntimeEnvironment.getApplication(), UserFedBackActivity.class)
                .putExtra("id", "101").putExtra("lrcType", "en").putExtra("path", lrc.getPath())
                .putExtra("index", 1).putExtra("title", "Lesson");
        UserFedBackActivity a = open(fromPlayer);
        assertEquals("Second line", ((TextView) a.findViewById(R.id.user_fed_back_lrc)).getText().toString());
        final ListView list = a.findViewById(R.id.user_fed_back_list);
        a.findViewById(R.id.user_fed_back_submit).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.user_fed_back_edit)).setText("Second 拼错了");
        a.findViewById(R.id.user_fed_back_submit).performClick();
        Backend.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("00:05.20", server.lastRequest("api_product/error").param("times"));

        // From the lyric editor: the line it hands over; the earlier report is listed for the lesson.
        Intent fromEditor = new Intent(RuntimeEnvironment.getApplication(), UserFedBackActivity.class)
                .putExtra("id", "101").putExtra("lrcType", "en").putExtra("fedBackType", 1)
                .putExtra("lrcContent", "[00:01.00]First line");
        UserFedBackActivity b = open(fromEditor);
        final ListView listB = b.findViewById(R.id.user_fed_back_list);
        Backend.await(() -> listB.getAdapter().getCount() == 1);
        UserFedBackGson first = (UserFedBackGson) listB.getAdapter().getItem(0);
        assertEquals("00:05.20", first.getTimes());
        assertEquals("Second 拼错了", first.getContent());

        // Its delete button takes the report back.
        listB.getAdapter().getView(0, null, listB).findViewById(R.id.user_fed_back_delete).performClick();
        Backend.await(() -> listB.getAdapter().getCount() == 0);
    }
}

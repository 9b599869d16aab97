package com.jalriren.cet6.activitys;

import static com.jalriren.cet6.support.AppCalls.as;
import static com.jalriren.cet6.support.AppCalls.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.AppStatusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyScoreActivityTest {

    /** The ranking rows under the head: place, name, score. */
    private static List<String> ranking(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.my_score_sort_oder) + " " + text(row, R.id.my_score_sort_name) + " "
                    + text(row, R.id.my_score_sort_all));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theRankingsOrderTheStoredScoresOfTheUserAndFriends() throws Exception {
        StandInServer server = Backend.start();
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        as(server, "10001", "api_friend/add?uid=10002");
        as(server, "10002", "api_friend/handle?state=1&uid=10001");
        // 小红 scores 5 more on a word today, as a drill posts it.
        as(server, "10002", "api_question/addresult?data=11101011001-5");
        UserEntity me = new UserEntity();
        me.setUid("10001");
        MusicApplication.instance.setUserInfo(me);
        server.signIn("10001");

        MyScoreActivity activity = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        settle();
        ListView list = activity.findViewById(R.id.my_score_list_view);
        // 总榜: 小红 75 + 5, 小明 44 (the seeded results of friends/scores.json).
        assertEquals(List.of("1 小红 80", "2 小明 44"), ranking(list));
        View head = list.getAdapter().getView(0, null, list);
        assertEquals("今日明细", text(head, R.id.score_detail));
        assertEquals("14.0", text(head, R.id.my_score_tv1));
        assertEquals("0.0", text(head, R.id.my_score_tv2));

        // 日榜: today's results only.
        head.findViewById(R.id.my_score_sort).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.my_score_type_list)).performItemClick(null, 2, 0);
        settle();
        assertEquals(List.of("1 小明 14", "2 小红 10"), ranking(list));
    }
}

/*
 * Checks two ranking screens against results put on the server by API calls before any UI opens.
 * The total and daily rankings come from the main screen's my-score entry, with a friendship set
 * up first so both users rank. The lesson ranking is reached from lesson 135's cloze score card.
 * ranking() turns each list row below the header views into "place name score" text, so whole
 * rankings compare as one list.
 */
package com.jalriren.cet6.activitys;

import static com.jalriren.cet6.support.AppCalls.as;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.bean.ShareVo;
import com.jalriren.cet6.share.ShareActivity;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.support.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The rankings: the user's and friends' (my scores, on the main screen) and one lesson's (its score card). */
@RunWith(RobolectricTestRunner.class)
public class MyScoreActivityTest {

    /** The ranking rows under the head: place, name, score. */
    private static List<String> ranking(ListView list) {
        // The loop starts past the header views, and the adapter's count includes them, so it
        // covers every row below.
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            // A fresh view per row, built with no view to reuse.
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
    public void myScoresRankTheStoredScoresOfTheUserAndFriends() throws Exception {
        StandInServer server = Backend.start();
        // The friendship is made through the API, so 10002 is among 10001's friends when the
        // ranking loads.
        as(server, "10001", "api_friend/add?uid=10002");
        as(server, "10002", "api_friend/handle?state=1&uid=10001");
        // 小红 scores 5 more on a word today, as a drill posts it.
        as(server, "10002", "api_question/addresult?data=11101011001-5");
        MainActivity main = MainScreen.open(server);
        AppFlow.tap(main.findViewById(R.id.my_score));
        MyScoreActivity activity = AppFlow.next(MyScoreActivity.class);

        ListView list = activity.findViewById(R.id.my_score_list_view);
        // 总榜: 小红 75 + 5, 小明 44 (the seeded results of friends/scores.json).
        assertEquals(List.of("1 小红 80", "2 小明 44"), ranking(list));
        // Position 0 is the list's head view, which holds the day's details and the sort button.
        View head = list.getAdapter().getView(0, null, list);
        assertEquals("今日明细", text(head, R.id.score_detail));
        // 14.0 is 10001's score for today, the same 14 the daily ranking shows.
        assertEquals("14.0", text(head, R.id.my_score_tv1));
        assertEquals("0.0", text(head, R.id.my_score_tv2));

        // 日榜: today's results only.
        AppFlow.tap(head.findViewById(R.id.my_score_sort));
        View menu = shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.my_score_type_list)).performItemClick(null, 2, 0);
        // Lets the reload the pick starts finish before the rows are read.
        AppFlow.settle();
        assertEquals(List.of("1 小明 14", "2 小红 10"), ranking(list));
    }

    @Test
    public void aLessonsRankingFromItsScoreCardOrdersTheStoredScores() throws Exception {
        StandInServer server = Backend.start();
        // The cloze of lesson 135 (03 04 1) as each one's device posted it: 小红 two right, 小明 one.
        as(server, "10002", "api_question/addresult?data=13503041000-1,13503041001-1");
        // Each data item is a question key followed by its score; 10001 got the second question 0,
        // so 10002 ranks first with 2.
        as(server, "10001", "api_question/addresult?data=13503041000-1,13503041001-0");
        // The lesson is reached through a fresh launch to the course list, as a user would reach
        // it.
        AppFlow.signedIn(server, "10001", "1");
        AppFlow.launch();
        NewClassActivity course = AppFlow.next(NewClassActivity.class);
        ExpandableListView lessons = course.findViewById(R.id.new_class_expand_list);
        // Unit 3 is expanded first. The packed position of its child 4 is then turned into the
        // flat position a click needs.
        lessons.expandGroup(3);
        int flat = lessons.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 4));
        lessons.performItemClick(null, flat, 4);
        ClozeTestActivity cloze = AppFlow.next(ClozeTestActivity.class);

        // The cloze's score button shows the score card, and its sort button opens the lesson's
        // ranking.
        AppFlow.tap(cloze.findViewById(R.id.cloze_test_mart));
        AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.new_score_sort));
        SingleScoreActivity activity = AppFlow.next(SingleScoreActivity.class);
        // The ranking request names the lesson and the question type. Both are parts of the posted
        // keys: 135 and 03041 begin 13503041000.
        assertEquals("135", server.lastRequest("api_question/rank").param("cid"));
        assertEquals("03041", server.lastRequest("api_question/rank").param("type"));
        assertEquals(List.of("1 小红 2", "2 小明 1"), ranking(activity.findViewById(R.id.score_single_list_view)));
        AppFlow.tap(activity.findViewById(R.id.single_all_score_sort)); // 分享: the title names the question type
        ShareVo shared = (ShareVo) AppFlow.next(ShareActivity.class).getIntent().getSerializableExtra("bean");
        assertEquals("Cloze Test-完型填空成绩排行榜", shared.getShareTitle());
    }
}

/*
 * Tests the grade choice screen from a user's side: a new user signs in by SMS code and picks the
 * free grade, a signed-in user reaches the screen from the course list, and each test checks what
 * the app sent to the StandInServer, what it stored on the device and what the next screen shows.
 * Every test starts its own server with Backend.start() and moves through screens with AppFlow.
 * Each tap settles the app's HTTP calls before the asserts that follow it. The local grades helper
 * reads rows as GradeGson items, so list contents are compared as "id name" strings.
 */
package com.jalriren.cet6.onlinemall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.PayActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.LoginActivity;
import com.jalriren.cet6.activitys.NewClassActivity;
import com.jalriren.cet6.activitys.StudyRecordActivity;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.entity.StudyRecordEntity;
import com.jalriren.cet6.gson.GradeGson;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.OnlineUtils;
import com.jalriren.cet6.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AccountApi;
import standin.ShopApi;
import standin.StandInServer;

/** The grade choice (NewGradeActivity): a free grade to its course list, a paid one to the payment, a search, the study record. */
@RunWith(RobolectricTestRunner.class)
public class NewGradeActivityTest {

    /** A signed-in user's way to the grade choice: the course list's back ("选教材"). */
    private static NewGradeActivity gradesOfSignedInUser(StandInServer server) {
        // Course "1" is stored as the user's course before launch, so launching opens the course
        // list directly rather than the login screen.
        AppFlow.signedIn(server, "10001", "1");
        AppFlow.launch();
        NewClassActivity course = AppFlow.next(NewClassActivity.class);
        AppFlow.tap(AppFlow.withText(course, "选教材"));
        return AppFlow.next(NewGradeActivity.class);
    }

    /**
     * Starts at the header count, so any header rows are skipped and only GradeGson items are
     * read, each as "id name", e.g. "1 六级词汇".
     */
    private static List<String> grades(NewGradeActivity activity) {
        ListView list = activity.findViewById(R.id.grade_list_view);
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            GradeGson g = (GradeGson) list.getItemAtPosition(i);
            names.add(g.id + " " + g.name);
        }
        return names;
    }

    @Test
    public void aNewUserChoosesTheFreeGradeAndGetsItsCourseList() throws IOException {
        // No signedIn call here, so the launcher leads to LoginActivity, as the next step
        // requires.
        StandInServer server = Backend.start();
        AppFlow.launch();
        LoginActivity login = AppFlow.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.new_login_phone)).setText("13800000001");
        // The code button must be tapped before the code is read, because AccountApi only has a
        // code for this phone once the app has asked for one.
        AppFlow.tap(login.findViewById(R.id.new_login_verification_code_tv));
        ((EditText) login.findViewById(R.id.new_login_code)).setText(server.area(AccountApi.class).smsCode("13800000001"));
        AppFlow.tap(login.findViewById(R.id.new_login));
        NewGradeActivity grades = AppFlow.next(NewGradeActivity.class);
        assertEquals(Arrays.asList("1 六级词汇", "2 六级听力", "3 六级阅读"), grades(grades));

        ListView list = grades.findViewById(R.id.grade_list_view);
        // Position 1 is the row whose click the test expects to choose 六级词汇 (id 1), the free
        // grade; the view passed is freshly bound from the adapter, not the one on screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        NewClassActivity course = AppFlow.next(NewClassActivity.class);
        // The choice is the user's course, on the server, on the device and in the course list's title.
        assertEquals("1", server.lastRequest("api_user/update").param("freecourseid"));
        assertEquals("六级词汇", server.area(AccountApi.class).user("10001").get("vipcoursename").getAsString());
        UserEntity user = MusicApplication.instance.getDaoSession().getUserEntityDao().load("10001");
        assertEquals("1", user.getFreecourseid());
        assertEquals("1", SharedPreferencesUtil.getUserStartClassId(AppFlow.app(), "10001"));
        assertEquals("六级词汇", AppFlow.texts(course).get(1));

        // The course list holds the course's units and their lessons as the server keeps them.
        assertEquals("1", server.lastRequest("api_product/course").param("id"));
        ExpandableListAdapter units = ((ExpandableListView) course.findViewById(R.id.new_class_expand_list)).getExpandableListAdapter();
        // Sorting by file name gives the unit order the adapter's groups are compared against, one
        // group per .json file.
        File[] files = server.data("course/1").listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(files);
        assertEquals(files.length, units.getGroupCount());
        for (int i = 0; i < files.length; i++) {
            JsonObject unit = server.readJson("course/1/" + files[i].getName(), JsonObject.class);
            // Each unit's name and its lessons' ids must match in order; a lesson list in another
            // order fails the equality on the id lists.
            assertEquals(unit.get("unit_name").getAsString(), ((OnlineUtils) units.getGroup(i)).unit_name);
            List<String> lessons = new ArrayList<>();
            for (JsonElement l : unit.getAsJsonArray("course")) {
                lessons.add(l.getAsJsonObject().get("id").getAsString());
            }
            List<String> shown = new ArrayList<>();
            for (int k = 0; k < units.getChildrenCount(i); k++) {
                shown.add(((MusicBean) units.getChild(i, k)).getId());
            }
            assertEquals(lessons, shown);
        }
    }

    @Test
    public void aPaidGradesRowChangesNothingAndStartAsksForThePayment() {
        StandInServer server = Backend.start();
        NewGradeActivity grades = gradesOfSignedInUser(server);
        ListView list = grades.findViewById(R.id.grade_list_view);
        // 六级听力 (19.90, not bought): its row does not make it the user's course
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // Lets any HTTP call the click might have started finish, so the null checks below see
        // every request the app made.
        AppFlow.settle();
        assertNull(server.lastRequest("api_user/update"));
        // No intent queued means the paid row opened no screen, neither the course list nor the
        // payment.
        assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());

        // With a paid grade selected, the start button opens PayActivity for it rather than the
        // course list.
        AppFlow.tap(grades.findViewById(R.id.new_grade_start));
        PayActivity pay = AppFlow.next(PayActivity.class);
        assertEquals("六级听力", ((TextView) pay.findViewById(R.id.pay_title)).getText().toString());
        pay.findViewById(R.id.pay_submit).performClick();
        // The payment answers unpaid, so the failure toast is awaited; afterwards nothing is owned
        // and no update of the user's course was sent.
        Backend.await(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.area(ShopApi.class).owns("10001", "2"));
        assertNull(server.lastRequest("api_user/update"));
    }

    @Test
    public void aSearchFindsAGradeAndIsKeptInTheHistory() {
        StandInServer server = Backend.start();
        NewGradeActivity grades = gradesOfSignedInUser(server);
        AppFlow.tap(grades.findViewById(R.id.grade_free));
        AppFlow.tap(grades.findViewById(R.id.search_bg));
        SearchGradeActivity search = AppFlow.next(SearchGradeActivity.class);
        AppFlow.tap(search.findViewById(R.id.search));
        // An empty search shows the toast and opens no result, which is why the same
        // SearchGradeActivity is used again below.
        assertEquals("搜索结果不能为空", ShadowToast.getTextOfLatestToast());
        // "!" is the history's separator: it is taken out of what was typed.
        ((EditText) search.findViewById(R.id.search_content)).setText("听!力");
        AppFlow.tap(search.findViewById(R.id.search));
        // The search screen's result goes back to the grade choice, which then requests
        // api_product/list with the cleaned name and lists only the match.
        AppFlow.result(grades, search);
        assertEquals("听力", server.lastRequest("api_product/list").param("name"));
        assertEquals(Arrays.asList("2 六级听力"), grades(grades));

        AppFlow.tap(grades.findViewById(R.id.search_bg));
        SearchGradeActivity again = AppFlow.next(SearchGradeActivity.class);
        ListView records = again.findViewById(R.id.record_list);
        // Opening the search again shows the saved history: one entry, without the "!".
        assertEquals(1, records.getCount());
        assertEquals("听力", records.getItemAtPosition(0));
    }

    @Test
    public void theStudyRecordListsTheUsersRecordsNewestFirst() {
        StandInServer server = Backend.start();
        NewGradeActivity grades = gradesOfSignedInUser(server);
        AppFlow.tap(grades.findViewById(R.id.new_grade_study_record));
        StudyRecordActivity record = AppFlow.next(StudyRecordActivity.class);
        // The study record is requested for the signed-in uid 10001.
        assertEquals("10001", server.lastRequest("api_user/question").param("uid"));
        ListView list = record.findViewById(R.id.study_record_list_view);
        // Four records, newest first, so position 0 is the one with cid 131.
        assertEquals(4, list.getCount());
        StudyRecordEntity newest = (StudyRecordEntity) list.getItemAtPosition(0);
        assertEquals("131", newest.getCid());
        // A lesson not on this device is not reopened.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("该设备未下载此教材数据，请重新选择该教材学习", ShadowToast.getTextOfLatestToast());
        assertTrue(AppFlow.texts(record).contains("学习记录"));
    }
}

/*
 * Opens the teacher choice from a signed-in user's main screen, picks two teachers from the full
 * list and submits. The choice is then checked three ways: what the server stored for user 10001,
 * the my-teachers list on the same screen, and that list after the screen is opened again.
 */
package com.jalriren.cet6.activitys;

import static com.jalriren.cet6.support.AppCalls.pick;
import static com.jalriren.cet6.support.AppCalls.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.support.MainScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.AccountApi;
import standin.StandInServer;

/** The teacher choice, opened from the main screen's side menu (老师). */
@RunWith(RobolectricTestRunner.class)
public class TeacherActivityTest {

    @After
    public void tearDown() {
        AppFlow.end();
    }

    @Test
    public void theTeachersChosenAreSavedAndListedAsMine() {
        StandInServer server = Backend.start();
        MainActivity main = MainScreen.open(server);
        AppFlow.tap(main.findViewById(R.id.teacher));
        TeacherActivity activity = AppFlow.next(TeacherActivity.class);
        assertEquals(List.of("张伟", "王芳", "李静", "王磊"), rows(activity, R.id.all_teacher_list_view));
        assertEquals(List.of(), rows(activity, R.id.my_teacher_list_view));

        // Positions 1 and 2 of the full list are 王芳 and 李静, the two names expected later under my
        // teachers.
        pick(activity, R.id.all_teacher_list_view, 1);
        pick(activity, R.id.all_teacher_list_view, 2);
        AppFlow.tap(activity.findViewById(R.id.teacher_submit));
        String saved = server.area(AccountApi.class).user("10001").get("teacher").getAsString();
        // The server keeps the choice as comma-joined teacher ids, here 2 and 3; their order is
        // not fixed, so both orders pass.
        assertTrue(saved, saved.equals("2,3") || saved.equals("3,2"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_teacher_swipe_refresh).getVisibility());
        assertEquals(List.of("王芳", "李静"), rows(activity, R.id.my_teacher_list_view));

        // Opened again, the screen lists them as the user's teachers.
        AppFlow.tap(main.findViewById(R.id.teacher));
        TeacherActivity again = AppFlow.next(TeacherActivity.class);
        assertEquals(List.of("王芳", "李静"), rows(again, R.id.my_teacher_list_view));
    }
}

package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.jalriren.cet6.R;
import com.jalriren.cet6.onlinemall.NewGradeActivity;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AccountApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserSignsInByPhoneCodeAndChoosesAGrade() {
        StandInServer server = Backend.start();
        AppFlow.launch();
        LoginActivity login = AppFlow.next(LoginActivity.class);
        System.out.println(AppFlow.texts(login));
        ((EditText) login.findViewById(R.id.new_login_phone)).setText("13800000001");
        AppFlow.tap(login.findViewById(R.id.new_login_verification_code_tv));
        String code = server.area(AccountApi.class).smsCode("13800000001");
        ((EditText) login.findViewById(R.id.new_login_code)).setText(code);
        AppFlow.tap(login.findViewById(R.id.new_login));
        Activity grades = AppFlow.next(NewGradeActivity.class);
        System.out.println(AppFlow.texts(grades));
        assertTrue(grades != null);
    }

    @Test
    public void signedInUserGoesToTheCourseList() {
        StandInServer server = Backend.start();
        AppFlow.signedIn(server, "10001", "1");
        AppFlow.launch();
        Activity course = AppFlow.next(NewClassActivity.class);
        System.out.println(AppFlow.texts(course));
    }
}

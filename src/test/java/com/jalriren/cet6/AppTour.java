/*
 * Walks a first-time user from launch to a lesson under Robolectric, prints each screen's texts,
 * then saves an image of the last screen. Backend.start runs before the launch. Its AccountApi
 * area supplies the SMS code for the phone number typed in, so sign-in needs no real message. Each
 * screen is taken from AppFlow.next after the tap that leads to it, so the steps must run in this
 * order.
 */
package com.jalriren.cet6;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalriren.cet6.activitys.LoginActivity;
import com.jalriren.cet6.activitys.NewClassActivity;
import com.jalriren.cet6.onlinemall.NewGradeActivity;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.support.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.AccountApi;
import standin.StandInServer;

/**
 * Not a test: the README's start command. Starts the app from its launcher with the backend stand-in up on its data
 * folder, goes as a new user through sign-in by phone code, the grade choice and the course list to a lesson, prints
 * what each screen shows and writes a screenshot of the last to target/tour/last.png.
 * mvn -q test -Dtest=AppTour -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

    /**
     * Prints the screen's class name as a header, then each text from AppFlow.texts on its own
     * indented line, with newlines turned into spaces so a multi-line label stays on one line.
     */
    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppFlow.texts(screen)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }

    @Test
    public void tour() throws IOException {
        StandInServer server = Backend.start();
        show(AppFlow.launch());
        LoginActivity login = AppFlow.next(LoginActivity.class);
        show(login);
        ((EditText) login.findViewById(R.id.new_login_phone)).setText("13800000001");
        AppFlow.tap(login.findViewById(R.id.new_login_verification_code_tv));
        ((EditText) login.findViewById(R.id.new_login_code)).setText(server.area(AccountApi.class).smsCode("13800000001"));
        AppFlow.tap(login.findViewById(R.id.new_login));

        NewGradeActivity grades = AppFlow.next(NewGradeActivity.class);
        show(grades);
        ListView list = grades.findViewById(R.id.grade_list_view);
        // Clicks position 1, the second grade, with id 1. The row view is built from the adapter
        // rather than taken from a laid-out child.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        NewClassActivity course = AppFlow.next(NewClassActivity.class);
        show(course);

        MainActivity lesson = MainScreen.openLesson(course);
        show(lesson);
        View decor = lesson.getWindow().getDecorView();
        // Math.max keeps both sides at least 1 pixel, because Bitmap.createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/tour/last.png");
        // Creates target/tour on the first run, because FileOutputStream cannot create a file in a
        // folder that does not exist.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot of the last screen: " + out.getAbsolutePath());
    }
}

package com.jalriren.cet6.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.NewClassActivity;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import standin.StandInServer;

/**
 * Test support: the app from its launcher to its main screen, the way a user reaches it: user 10001 signed in on
 * course 1, the course list, lesson 101's 句段自测 (downloads the lesson, draws its wave), the main screen.
 */
public final class MainScreen {
    private MainScreen() {
    }

    public static MainActivity open(StandInServer server) {
        AppFlow.signedIn(server, "10001", "1");
        AppFlow.launch();
        return openLesson(AppFlow.next(NewClassActivity.class));
    }

    /** From the course list: lesson 101's 句段自测, which downloads the lesson and opens it on the main screen. */
    public static MainActivity openLesson(NewClassActivity course) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(23000, 0));
        ExpandableListView list = course.findViewById(R.id.new_class_expand_list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        if (!list.isGroupExpanded(0)) {
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        }
        list.performItemClick(null, flat, 0);
        AppFlow.settle();
        AppFlow.tap(list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.new_class_list_5));
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(AppFlow.app()).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the lesson did not open on the main screen");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AppFlow.settle();
        }
        return AppFlow.next(MainActivity.class);
    }
}

package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.AppStatusManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    @Before
    public void setUp() {
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        // the right and wrong tones (raw resources) play through the platform player
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The choice drill of lesson 133 as StartIntentConfig.startQuestionActivity opens it. */
    @Test
    public void onlyTheFirstTapOfAQuestionCountsAndTheCountdownFollowsTheSubmits() {
        StandInServer server = Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class).putExtra("mId", "133");
        ActivityController<QuestionActivity> controller = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
        QuestionActivity activity = controller.get();
        TextView num = activity.findViewById(R.id.question_num);
        Backend.await(() -> "5".equals(num.getText().toString()));
        assertEquals("2", server.lastRequest("api_product/question").param("type"));

        ViewPager pager = activity.findViewById(R.id.question_viewpager);
        ListView options = currentOptions(pager);
        // question 1: "B" is right
        assertTrue(options.performItemClick(null, 1, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", num.getText().toString());
        // a second tap on the same question is ignored
        options.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", num.getText().toString());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView options2 = currentOptions(pager);
        // question 2: "A" is right, "D" is wrong
        options2.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", num.getText().toString());
        controller.pause().stop().destroy();
    }

    private static ListView currentOptions(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.choice_question_fragment_list);
            TextView title = pager.getChildAt(i).findViewById(R.id.choice_question_fragment_title);
            if (title.getText().toString().startsWith((pager.getCurrentItem() + 1) + ".")) {
                return list;
            }
        }
        throw new AssertionError("no page for question " + (pager.getCurrentItem() + 1));
    }
}

package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.AppStatusManager;
import com.jalriren.cet6.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExplainActivityTest {

    /** The original-text explanation as the recommended practice opens it (pId "-1", qId "01"): "不再提示" turns its tip off and the result names the type. */
    @Test
    public void explanationReturnsItsTypeAndKeepsTheNoTipsChoice() {
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExplainActivity.class)
                .putExtra("uId", "10001").putExtra("pId", "-1").putExtra("qId", "01");
        ExplainActivity activity = Robolectric.buildActivity(ExplainActivity.class, intent).setup().get();
        assertEquals("原文说明", ((TextView) activity.findViewById(R.id.explain_title)).getText().toString());
        assertTrue(SharedPreferencesUtil.getTips(activity, "10001", "ExplainActivity-101"));

        ((CheckBox) activity.findViewById(R.id.explain_no_tips)).setChecked(true);
        activity.findViewById(R.id.explain_sure).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("-101", shadowOf(activity).getResultIntent().getStringExtra("type"));
        assertFalse(SharedPreferencesUtil.getTips(activity, "10001", "ExplainActivity-101"));
    }
}

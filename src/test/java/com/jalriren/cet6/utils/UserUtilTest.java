/*
 * Checks UserUtil's stored user id: it is empty before anything is saved, the saved id can be read
 * through a separately created package context, and saving an empty id is ignored, so the earlier
 * id stays.
 */
package com.jalriren.cet6.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserUtilTest {

    @Test
    public void signedInUserIdIsKeptAndAnEmptyIdLeavesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", UserUtil.getCurrentUserId(context));
        UserUtil.saveCurrentUser(context, "1001");
        // A fresh package context reads the same app storage, so getting "1001" through it shows
        // the id was written to storage, not only held by the first context.
        Context again = context.getApplicationContext().createPackageContext(context.getPackageName(), 0);
        assertEquals("1001", UserUtil.getCurrentUserId(again));
        UserUtil.saveCurrentUser(context, "");
        assertEquals("1001", UserUtil.getCurrentUserId(context));
    }
}

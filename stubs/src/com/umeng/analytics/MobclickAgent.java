package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for the Umeng analytics agent (an analytics service that can't be had here): the
 * profile signed in is only logged.
 */
public class MobclickAgent {
    public static void onProfileSignIn(String id) {
        Log.d("MobclickAgent", "profile sign-in " + id);
    }
}

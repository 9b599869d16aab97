package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the iFlytek usage-statistics collector (an analytics service): events are only
 * logged.
 */
public class FlowerCollector {
    public static void onEvent(Context context, String eventId) {
        Log.d("FlowerCollector", "event " + eventId);
    }
}

/*
 * Wraps a single LiveDetailsUtil object under the field name live.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.LiveDetailsUtil;

public class LiveDetailsGson {
    public LiveDetailsUtil live;
}

/*
 * Request codes used to start activities and match their results.
 */
package com.jalriren.cet6.utils;

public class ActivityResultCodeUtil {

    public static int RECOMMEND_REQUEST_CODE = 17;
    public static int EXPLAIN = 18;
}

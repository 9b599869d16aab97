/*
 * Wraps a single MyScoreUtil object under the field name user.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.MyScoreUtil;

public class MyScoreUtilGson {
    public MyScoreUtil user;
}

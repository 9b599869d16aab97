/*
 * Joins the w values of a dictation result into one space-separated line.
 */
package com.jalriren.cet6.utils.result.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写结果json解析：取出 ws 中每个词的 w，以空格连接；读不出时为空串。
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // A separator goes only between words, so [{w:a},{w:b}] gives "a b".
                if (text.length() > 0) text.append(' ');
                text.append(words.getJSONObject(i).getString("w"));
            }
        } catch (JSONException e) {
            // Any missing key or bad JSON discards the words already joined and returns an empty
            // string.
            return "";
        }
        return text.toString();
    }
}

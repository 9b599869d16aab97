/*
 * Serializable per-item detail of a result, holding scores, type and pause fields.
 */
package com.jalriren.cet6.utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SSoundDetailUtil implements Serializable {
    public int score;
    public int dp_type;
    public int tonescore;
    /**
     * "char" is a Java keyword, so Gson maps the JSON key "char" onto myChar.
     */
    @SerializedName("char")
    public String myChar;

    public int is_pause;
}

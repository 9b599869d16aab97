/*
 * Serializable phone entry: "char" mapped onto myChar, a phid string and an integer score.
 */
package com.jalriren.cet6.utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SSoundWordPhoneUtil implements Serializable{
    @SerializedName("char")
    public String myChar;
    public String phid;
    public int score;
}

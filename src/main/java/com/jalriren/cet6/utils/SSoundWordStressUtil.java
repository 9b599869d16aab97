/*
 * Serializable stress entry: a score, "char" mapped onto myChar, and a ref value.
 */
package com.jalriren.cet6.utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SSoundWordStressUtil implements Serializable{
    public int score;
    @SerializedName("char")
    public String myChar;
    public int ref;
}

/*
 * Serializable detail for one item of a word result. Gson maps the JSON key "char" onto myChar,
 * and the item holds lists of phone and stress entries.
 */
package com.jalriren.cet6.utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SSoundWordDetailUtil implements Serializable{
    @SerializedName("char")
    public String myChar;
    public List<SSoundWordPhoneUtil> phone;
    public List<SSoundWordStressUtil> stress;
}

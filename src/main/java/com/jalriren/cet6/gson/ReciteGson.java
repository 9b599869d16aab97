/*
 * Holds a single content string as a public field for one recite result.
 */
package com.jalriren.cet6.gson;

public class ReciteGson {
    public  String content;
}

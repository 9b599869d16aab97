/*
 * Pairs a list of Mp3Util entries with an int count field.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.Mp3Util;

import java.util.List;

public class Mp3UtilGson {
    public List<Mp3Util> list;
    public int count;
}

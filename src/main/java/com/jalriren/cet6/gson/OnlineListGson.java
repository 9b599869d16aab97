/*
 * Pairs an ArrayList of OnlineUtils entries with a MusicCount object under the field name count.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.MusicCount;
import com.jalriren.cet6.utils.OnlineUtils;

import java.util.ArrayList;

public class OnlineListGson {
    public ArrayList<OnlineUtils> list;
    public MusicCount count;
}

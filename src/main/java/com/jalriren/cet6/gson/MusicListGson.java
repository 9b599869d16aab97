/*
 * Carries a public ArrayList of MusicBean items under the field name list.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.dao.MusicBean;

import java.util.ArrayList;

public class MusicListGson {
    public ArrayList<MusicBean> list;
}

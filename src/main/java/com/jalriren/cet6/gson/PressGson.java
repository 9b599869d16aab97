/*
 * Holds a cid, a catname and a child list of PressUtils entries.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.PressUtils;

import java.util.ArrayList;

public class PressGson {
    public String cid;
    public String catname;
    public ArrayList<PressUtils> child;
}

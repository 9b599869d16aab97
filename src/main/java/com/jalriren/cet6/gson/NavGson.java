/*
 * Carries a public ArrayList of NavUtils entries under the field name nav.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.NavUtils;

import java.util.ArrayList;

public class NavGson {
    public ArrayList<NavUtils> nav;
}

/*
 * Carries a public ArrayList of CatalogEntity items under the field name list.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.dao.CatalogEntity;

import java.util.ArrayList;

public class CatalogListGson {
    public ArrayList<CatalogEntity> list;
}

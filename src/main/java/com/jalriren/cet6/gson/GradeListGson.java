/*
 * Carries a public ArrayList of GradeGson records under the field name list.
 */
package com.jalriren.cet6.gson;

import java.util.ArrayList;

public class GradeListGson {
    public ArrayList<GradeGson> list;
}

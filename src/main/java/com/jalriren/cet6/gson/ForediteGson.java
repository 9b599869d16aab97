/*
 * Groups two lists: SchoolGson entries under school and GradeGson entries under grade.
 */
package com.jalriren.cet6.gson;

import java.util.ArrayList;

public class ForediteGson {
    public ArrayList<SchoolGson> school;
    public ArrayList<GradeGson> grade;
}

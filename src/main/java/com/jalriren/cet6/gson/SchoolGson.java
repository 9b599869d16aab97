/*
 * Holds two strings, i_id and i_name, for one school entry.
 */
package com.jalriren.cet6.gson;

public class SchoolGson {
    public String i_id;
    public String i_name;
}

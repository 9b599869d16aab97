/*
 * Holds two parallel string lists, one named interfere and one named make.
 */
package com.jalriren.cet6.gson;

import java.util.List;

public class InterfereGson {
    public List<String> interfere;
    public List<String> make;
}

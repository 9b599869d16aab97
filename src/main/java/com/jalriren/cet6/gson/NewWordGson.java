/*
 * Holds the make list of raw word strings that getNewWord turns into WordUtil objects.
 */
package com.jalriren.cet6.gson;

import java.util.List;

public class NewWordGson {
    public List<String> make;
}

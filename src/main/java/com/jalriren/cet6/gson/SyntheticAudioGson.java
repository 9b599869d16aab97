/*
 * Holds a single url string as a public field for synthetic audio.
 */
package com.jalriren.cet6.gson;

public class SyntheticAudioGson {

    public  String url;
}

/*
 * Serializable holder for a music name, kept in the public MusicName field with a getter and
 * setter.
 */
package com.jalriren.cet6.bean;

import java.io.Serializable;

public class MusicExBean implements Serializable {

    public String MusicName ;

    public String getMusicName() {
        return MusicName;
    }

    public void setMusicName(String musicName) {
        MusicName = musicName;
    }
}

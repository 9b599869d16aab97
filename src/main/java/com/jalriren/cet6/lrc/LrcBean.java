/*
 * Holds one parsed lyric file: the ti and ar strings plus timed items. The constructor starts
 * items as an empty list, not null.
 */
package com.jalriren.cet6.lrc;

import java.util.ArrayList;
import java.util.List;

/** lrc歌词内容实体
 */

public class LrcBean {
    public String ti;
    public String ar;
    public List<LrcTimeItem> items;

    public LrcBean(){
        items = new ArrayList<>();
    }
}

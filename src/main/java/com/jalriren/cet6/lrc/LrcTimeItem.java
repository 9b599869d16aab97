/*
 * One timed lyric line; getIndexByTime compares time against playback position.
 */
package com.jalriren.cet6.lrc;

/** lrc一句歌词实体类
 */

public class LrcTimeItem {
    public String content;
    public int time;
}

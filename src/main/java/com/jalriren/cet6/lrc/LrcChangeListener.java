/*
 * Single callback with two flags; LrcPlayManager passes whether lyrics loaded first.
 */
package com.jalriren.cet6.lrc;

/**歌词改变回调接口
 */

public interface  LrcChangeListener {
    void lrcChange(boolean result,boolean istmp);
}

/*
 * Single callback that hands the current MusicBean to its implementer.
 */
package com.jalriren.cet6.interances;

import com.jalriren.cet6.dao.MusicBean;

/** 跟playfragment Activity 通讯回调接口
 */

public interface OnFaceToFaceListener {
    void onClicked(MusicBean currentMusic);
}

/*
 * Read-only live detail holding the start state and the stream address, both as text.
 */
package com.jalriren.cet6.utils;

//直播详情（api_live/view 的 live）
public class LiveDetailsUtil {
    private String state;//0 还未开始
    private String play_url;//播放地址

    public String getState() {
        return state;
    }

    public String getPlay_url() {
        return play_url;
    }
}

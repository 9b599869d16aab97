/*
 * Read-only carousel item that holds only the image address.
 */
package com.jalriren.cet6.utils;

//轮播图（api_main/banner 的一项）
public class LiveBannerUtil {
    private String picture;//图片地址

    public String getPicture() {
        return picture;
    }
}

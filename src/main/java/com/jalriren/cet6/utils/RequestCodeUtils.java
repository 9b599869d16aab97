/*
 * Fixed request codes from 700 to 703, kept distinct so a caller can tell which request a result
 * belongs to.
 */
package com.jalriren.cet6.utils;

public class RequestCodeUtils {
    public static final int UserSetCode = 700;// 已改变设置中的个人信息
    public static final int HotSearchCode = 701; //热搜搜索
    public static final int HotTeacherSearchCode = 702; //热搜搜索老师的索引
    public static final int FriendToScanCode = 703;//已成为好友，需要跳到好友扫码
}

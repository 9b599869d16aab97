/*
 * Adds the shared os=android and version parameters to a GET or POST form request builder. The
 * version comes from Config.version turned into a string.
 */
package com.jalriren.cet6.utils;

import com.jalriren.cet6.Config;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class MusicOkHttpUtil {
    /**
     * 添加get请求通用的参数，系统，版本号
     */
    public static void addCommonParams(GetBuilder builder) {
        builder.addParams("os", "android");
        builder.addParams("version", "" + Config.version);
    }

    public static void addCommonParams(PostFormBuilder builder) {
        builder.addParams("os", "android");
        builder.addParams("version", "" + Config.version);
    }
}

package com.jalriren.cet6.utils;

//视频（VideoGson 的 row）；代码里还没有读它字段的地方
public class VideoUtil {
}

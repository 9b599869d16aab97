/*
 * Holds the version number as a single compile-time constant.
 */
package com.jalriren.cet6;

/**
 * 应用配置。version 是随每个请求发送的版本号（与清单的 versionCode 一致）。
 */
public class Config {
    public static final int version = 1;
}

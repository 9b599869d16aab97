/*
 * Plain mutable holder; getOptions returns the stored list itself, so an edit made through it
 * changes this option.
 */
package com.jalriren.cet6.utils;

import java.util.List;

/**
 * 一个选项: 选项原文(optin)及其可接受的写法列表(options)。
 */
public class OptionUtil {
    private String optin;
    private List<String> options;

    public String getOptin() {
        return optin;
    }

    public void setOptin(String optin) {
        this.optin = optin;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}

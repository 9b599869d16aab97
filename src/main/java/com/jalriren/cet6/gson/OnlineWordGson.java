/*
 * Wraps a single OnlineWordUtil object under the field name word.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.OnlineWordUtil;

public class OnlineWordGson {
    public OnlineWordUtil word;
}

/*
 * Carries a public list of LiveBannerUtil entries under the field name list.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.LiveBannerUtil;

import java.util.List;

public class LiveBannerGson {
    public List<LiveBannerUtil> list;
}

/*
 * Holds the list of Rate items that GetRatesHttps hands to its listener.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.Rate;

import java.util.List;

public class RateGson {
    public List<Rate> list;
}

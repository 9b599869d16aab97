/*
 * Holds two strings, a token and a domain, as public fields.
 */
package com.jalriren.cet6.gson;

public class QiNiuTokenGson {
    public String token;
    public String domain;
}

/*
 * Plain holder for three integer scores: overall, integrity and fluency.
 */
package com.jalriren.cet6.utils;

public class SSoundCantoResult {
    public int overall;
    public int integrity;
    public int fluency;
}

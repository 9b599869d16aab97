/*
 * Serializable result holding overall, accuracy and integrity scores, a nested fluency object, and
 * a list of per-item details.
 */
package com.jalriren.cet6.utils;

import java.io.Serializable;
import java.util.List;

public class SSoundResultUtil implements Serializable{
    public int overall;
    public int accuracy;
    public int integrity;
    public SSoundFluencyUtil fluency;
    public List<SSoundDetailUtil> details;
}

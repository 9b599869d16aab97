/*
 * Serializable word result: an overall score and a list of per-item details.
 */
package com.jalriren.cet6.utils;

import java.io.Serializable;
import java.util.List;

public class SSoundWordResultUtil implements Serializable{
    public int overall;
    public List<SSoundWordDetailUtil> details;
}

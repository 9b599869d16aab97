/*
 * Serializable wrapper around a single SSoundResultUtil object under the field name result.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.SSoundResultUtil;

import java.io.Serializable;

public class SSoundResultGson implements Serializable {
    public SSoundResultUtil result;

}

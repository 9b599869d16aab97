/*
 * Wraps a single SSoundCantoResult object under the field name result.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.utils.SSoundCantoResult;

public class SSoundCantoResultGson {
    public SSoundCantoResult result;
}

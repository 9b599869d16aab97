/*
 * Checked exception with no message, signalling an exhausted stream.
 */
package com.jalriren.cet6.ccp_rest_sdk_java_v27.utils.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}

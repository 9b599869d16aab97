/*
 * Checked exception that carries a message describing a format problem.
 */
package com.jalriren.cet6.ccp_rest_sdk_java_v27.utils.encoder;

import java.io.IOException;

public class CEFormatException extends IOException {
    public CEFormatException(String message) {
        super(message);
    }
}

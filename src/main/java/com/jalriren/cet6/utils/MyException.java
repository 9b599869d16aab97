/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.jalriren.cet6.utils;

public class MyException extends Exception {
    public MyException(String exceptionInfo) {
        super(exceptionInfo);
    }
}

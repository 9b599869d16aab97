/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.jalriren.cet6.auth;

public abstract class AbstractPay {
}

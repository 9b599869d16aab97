/*
 * Empty class that declares no fields or methods.
 */
package com.jalriren.cet6.auth;

public class WXPay   {
}

/*
 * Declares an empty IntentUtils class with no fields or methods.
 */
package com.jalriren.cet6.utils;

public class IntentUtils {
}

/*
 * An empty class that declares no fields or methods of its own.
 */
package com.jalriren.cet6.utils;

public class ShowDialogUtils {
}

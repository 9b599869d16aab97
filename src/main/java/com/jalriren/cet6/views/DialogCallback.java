/*
 * Callback with a success path carrying a date string and a failure path.
 */
package com.jalriren.cet6.views;

public interface DialogCallback {
    void onSucc(String date);

    void onFault();
}

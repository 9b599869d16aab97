/*
 * Callback with one method for a successful payment and one for a failed payment.
 */
package com.jalriren.cet6.auth;

public interface PayResultCallback {

    void paySucc();

    void payFault();
}

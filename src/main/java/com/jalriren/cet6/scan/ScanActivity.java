/*
 * 扫码界面. The camera and its QR decoding are a device this build has no part for: the scanning here is a stand-in
 * that "sees" the code a run gives it (scanCode) and returns it to the caller as the "codedContent" result extra, as
 * a scanner would; with no code it returns nothing (cancelled).
 */
package com.jalriren.cet6.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Finishes inside onCreate without showing anything, so the caller receives its result at once.
 */
public class ScanActivity extends Activity {

    /**
     * Shared by all instances and read at most once, because takeCode clears it.
     */
    private static String nextCode;

    /** The code the next scan reads. */
    public static synchronized void scanCode(String code) {
        nextCode = code;
    }

    /**
     * Synchronized with scanCode, so reading and clearing the code happen as one step across
     * threads.
     */
    private static synchronized String takeCode() {
        String code = nextCode;
        nextCode = null;
        return code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code is cleared once taken, so a second scan with no new scanCode call returns
        // RESULT_CANCELED.
        String code = takeCode();
        if (code != null) {
            Intent data = new Intent();
            // The caller reads the scanned text from the codedContent extra of the returned
            // Intent.
            data.putExtra("codedContent", code);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

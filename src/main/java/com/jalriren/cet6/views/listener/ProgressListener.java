/*
 * Single-method callback that receives a completed fraction as a float.
 */
package com.jalriren.cet6.views.listener;

public interface ProgressListener {
    void updateProgress(float finishedPercent);
}

/*
 * Callback receiving a middle-line X offset and a percent value when moved.
 */
package com.jalriren.cet6.views.listener;

public interface WaveMoveListener {
    void onMove(float middleLineOffsetX, float percent);
}

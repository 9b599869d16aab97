/*
 * Callback for merged-audio playback: a finished MediaPlayer, or an error message.
 */
package com.jalriren.cet6.utils;

import android.media.MediaPlayer;

/**
 * 录音合成
 */

public interface SyntheticAudioListener {
    void onCompleted(MediaPlayer mp);

    void onError(String error);
}

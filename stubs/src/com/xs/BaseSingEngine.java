/*
 * Holds no state or methods of its own; it only declares two nested interfaces.
 */
package com.xs;

import org.json.JSONObject;

/** Stand-in for the xs scoring engine's base: the callbacks the app implements. */
public abstract class BaseSingEngine {

    public interface ResultListener {
        void onBegin();

        void onResult(JSONObject result);

        void onEnd(int errCode, String errTip);

        void onUpdateVolume(int volume);

        void onFrontVadTimeOut();

        void onBackVadTimeOut();

        void onRecordingBuffer(byte[] data, int size);

        void onRecordLengthOut();

        void onReady();

        void onPlayCompeleted();

        void onRecordStop();
    }

    public interface AudioErrorCallback {
        void onAudioError(int errorCode);
    }
}

package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the iFlytek speech stand-ins (no SDK here): what the evaluator, recognizer and
 * synthesizer share. Callbacks go through the main-thread handler; the init listener hears
 * SUCCESS there; setParameter keeps the parameters (a null value removes the key, a null
 * "params" removes them all).
 */
abstract class SpeechModule {
    final Handler handler = new Handler(Looper.getMainLooper());
    final Map<String, String> params = new HashMap<>();

    /** Tells the init listener, if any, on the main thread, that the service is ready. */
    void init(final InitListener initListener) {
        if (initListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** The parameter as a number, or def when it is unset or not a number. */
    int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

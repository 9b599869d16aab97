package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the iFlytek dictation service (cloud speech recognition that can't be had here).
 * What it hears is what the user was last given to read: the text the evaluator was last asked to
 * score (nothing if none). Listening lasts as long as those words take to say plus "vad_eos"; the
 * silent recording goes to "asr_audio_path", and the result, on the main thread, is one JSON
 * piece {"sn":1,"ls":true,"ws":[{"w":word},...]}.
 */
public class SpeechRecognizer extends SpeechModule {

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        recognizer.init(initListener);
        return recognizer;
    }

    public int startListening(final RecognizerListener listener) {
        handler.removeCallbacksAndMessages(null);
        final List<String> heard = SpeechAudio.words(SpeechAudio.lastText);
        final int length = SpeechAudio.millis(heard) + intParam(SpeechConstant.VAD_EOS, 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String audioPath = params.get(SpeechConstant.ASR_AUDIO_PATH);
                if (audioPath != null) {
                    try {
                        SpeechAudio.writeWav(audioPath, SpeechAudio.silence(length));
                    } catch (IOException e) {
                        Log.w("SpeechRecognizer", "recording not saved: " + e);
                    }
                }
                listener.onEndOfSpeech();
                listener.onResult(new RecognizerResult(json(heard)), true);
            }
        }, length);
        return ErrorCode.SUCCESS;
    }

    private static String json(List<String> words) {
        try {
            JSONArray ws = new JSONArray();
            for (String w : words) ws.put(new JSONObject().put("w", w));
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.iflytek.cloud;

import android.content.Context;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the iFlytek speech synthesizer (a cloud text-to-speech service that can't be had
 * here). The speech for a text is a WAV file as long as the text takes to read (400 ms a word, 250
 * ms a Chinese character, scaled by "speed", 50 being normal) with a soft tone for each word.
 * startSpeaking writes it to "tts_audio_path" when set and reports speaking for that time;
 * synthesizeToUri writes it to the path given. Callbacks come on the main thread.
 */
public class SpeechSynthesizer extends SpeechModule {
    private boolean speaking;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        synthesizer.init(initListener);
        return synthesizer;
    }

    /** Speaks the text: begin, then after the speech's length, progress 100 and completion. */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        final List<String> words = SpeechAudio.words(text);
        if (words.isEmpty()) {
            fail(listener);
            return ErrorCode.ERROR_EMPTY_TEXT;
        }
        final short[] pcm = SpeechAudio.voice(words, factor());
        final SpeechError saved = save(params.get("tts_audio_path"), pcm);
        speaking = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, text.length(), null);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                speaking = false;
                if (listener == null) return;
                listener.onSpeakProgress(100, 0, text.length());
                listener.onCompleted(saved);
            }
        }, pcm.length * 1000L / SpeechAudio.SAMPLE_RATE);
        return ErrorCode.SUCCESS;
    }

    /** Writes the speech for the text to the file at uri, without speaking it. */
    public int synthesizeToUri(String text, String uri, final SynthesizerListener listener) {
        stopSpeaking();
        List<String> words = SpeechAudio.words(text);
        if (words.isEmpty()) {
            fail(listener);
            return ErrorCode.ERROR_EMPTY_TEXT;
        }
        final SpeechError saved = save(uri, SpeechAudio.voice(words, factor()));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onBufferProgress(100, 0, 0, null);
                listener.onCompleted(saved);
            }
        });
        return ErrorCode.SUCCESS;
    }

    /** Stops speaking; the request in progress reports nothing more. */
    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    private void fail(final SynthesizerListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onCompleted(new SpeechError(ErrorCode.ERROR_EMPTY_TEXT, "合成文本为空"));
            }
        });
    }

    /** Length factor from "speed" (0-100): 50 reads at normal speed, 100 in half the time, 0 in 1.5 times. */
    private double factor() {
        try {
            return 1.5 - Math.max(0, Math.min(100, Integer.parseInt(params.get("speed")))) / 100.0;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static SpeechError save(String path, short[] pcm) {
        if (path == null) return null;
        try {
            SpeechAudio.writeWav(path, pcm);
            return null;
        } catch (IOException e) {
            return new SpeechError(ErrorCode.ERROR_FILE_ACCESS, "音频文件写入失败:" + e.getMessage());
        }
    }
}

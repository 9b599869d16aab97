/*
 * Turns text into speech in two stages. First the iFlytek synthesizer writes the audio to a fixed
 * file under the user directory. When that finishes without error, a MediaPlayer plays the file.
 * Each instance owns one synthesizer and at most one player, startSpeaking always stops the
 * previous job first, and every run reuses the same path, so each request overwrites the last
 * file.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.io.IOException;

/**
 * 录音合成：讯飞合成单词/句子的语音到 iflytek/tts.wav，再用 MediaPlayer 播放；播完回调 onCompleted，
 * 合成或播放失败回调 onError。The listener may be null.
 */
public class SyntheticAudio {

    private final SpeechSynthesizer speechSynthesizer;
    private MediaPlayer mediaPlayer;

    private SyntheticAudio(Context context) {
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, null);
        // Parameters are applied once, here, and every later synthesis on this instance uses them.
        IflytekUtils.setSpeechSynthesizerParam(speechSynthesizer);
    }

    public static SyntheticAudio createSynthesizer(Context context) {
        return new SyntheticAudio(context);
    }

    /**
     * Stops whatever is playing, then synthesizes the text and plays it.
     */
    public void startSpeaking(String text, final SyntheticAudioListener listener) {
        // Stopping first releases any earlier player before the field is replaced, so one instance
        // never holds two players.
        stopSpeaking();
        // The same file for every call, overwritten by each synthesis.
        final String path = MusicUtil.getUserDir() + "iflytek/tts.wav";
        speechSynthesizer.synthesizeToUri(text, path, new SynthesizerListener() {
            @Override
            public void onCompleted(SpeechError error) {
                // Only onCompleted does anything: an error is passed to onError as the SDK's plain
                // description and nothing is played; otherwise playback starts from the written
                // file.
                if (error != null) {
                    if (listener != null) listener.onError(error.getPlainDescription(true));
                } else {
                    play(path, listener);
                }
            }

            @Override
            public void onSpeakBegin() {
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    private void play(String path, final SyntheticAudioListener listener) {
        // The field is set before prepare, so the catch branch can release this player through
        // stopSpeaking.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare() blocks until the local file is ready; an IOException reports "播放失败" and
            // leaves no player behind.
            mediaPlayer.prepare();
        } catch (IOException e) {
            stopSpeaking();
            if (listener != null) listener.onError("播放失败");
            return;
        }
        // The listener is registered before start(), so the completion callback cannot be missed.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player stays allocated after completion until the next startSpeaking or
                // stopSpeaking releases it.
                if (listener != null) listener.onCompleted(mp);
            }
        });
        mediaPlayer.start();
    }

    /**
     * Stops the synthesis and the playback in progress; neither reports back afterwards.
     */
    public void stopSpeaking() {
        speechSynthesizer.stopSpeaking();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Setting the field to null means a second stopSpeaking does not release the same
            // player twice.
            mediaPlayer = null;
        }
    }
}

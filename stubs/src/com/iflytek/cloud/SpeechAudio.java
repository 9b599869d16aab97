package com.iflytek.cloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the iFlytek speech stand-ins (no SDK here): what they share. A text is read aloud word
 * by word (an English word 400 ms, a Chinese character 250 ms at normal speed), and audio files
 * are 16 kHz mono 16-bit WAV.
 */
final class SpeechAudio {
    static final int SAMPLE_RATE = 16000;
    static final int WORD_MILLIS = 400;
    static final int HAN_MILLIS = 250;

    /** The text the evaluator was last asked to score, which is what the user reads aloud. */
    static String lastText = "";

    private static final Pattern TOKEN = Pattern.compile("[A-Za-z0-9]+(?:['’-][A-Za-z0-9]+)*|\\p{IsHan}");

    private SpeechAudio() {
    }

    /** The words of a text: English words without their punctuation, and single Chinese characters. */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text == null) return words;
        Matcher m = TOKEN.matcher(text);
        while (m.find()) words.add(m.group());
        return words;
    }

    static int millis(String word) {
        return Character.UnicodeScript.of(word.charAt(0)) == Character.UnicodeScript.HAN ? HAN_MILLIS : WORD_MILLIS;
    }

    static int millis(List<String> words) {
        int ms = 0;
        for (String w : words) ms += millis(w);
        return ms;
    }

    /** Silence of the given length, as the microphone gives it when nobody speaks near it. */
    static short[] silence(long millis) {
        return new short[(int) (Math.max(0, millis) * SAMPLE_RATE / 1000)];
    }

    /** A soft tone for each word (three quarters of its time, then a gap), stretched by factor. */
    static short[] voice(List<String> words, double factor) {
        short[] pcm = new short[(int) (millis(words) * factor * SAMPLE_RATE / 1000)];
        int at = 0;
        for (String w : words) {
            int len = (int) (millis(w) * factor * SAMPLE_RATE / 1000);
            int sounding = len * 3 / 4;
            for (int i = 0; i < sounding && at + i < pcm.length; i++) {
                pcm[at + i] = (short) (3000 * Math.sin(2 * Math.PI * 220 * i / SAMPLE_RATE));
            }
            at += len;
        }
        return pcm;
    }

    static void writeWav(String path, short[] pcm) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        int dataLen = pcm.length * 2;
        byte[] out = new byte[44 + dataLen];
        putAscii(out, 0, "RIFF");
        putInt(out, 4, 36 + dataLen);
        putAscii(out, 8, "WAVE");
        putAscii(out, 12, "fmt ");
        putInt(out, 16, 16);
        putShort(out, 20, 1);               // PCM
        putShort(out, 22, 1);               // mono
        putInt(out, 24, SAMPLE_RATE);
        putInt(out, 28, SAMPLE_RATE * 2);   // byte rate
        putShort(out, 32, 2);               // block align
        putShort(out, 34, 16);              // bits per sample
        putAscii(out, 36, "data");
        putInt(out, 40, dataLen);
        for (int i = 0; i < pcm.length; i++) putShort(out, 44 + 2 * i, pcm[i]);
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(out);
        }
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void putInt(byte[] b, int at, int v) {
        putShort(b, at, v);
        putShort(b, at + 2, v >> 16);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}

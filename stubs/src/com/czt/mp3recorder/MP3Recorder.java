package com.czt.mp3recorder;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the MP3 recorder library (the microphone, encoded with LAME on a device). There is
 * no microphone here, so what it records is silence: start() creates the file, stop() writes as
 * many MPEG-1 Layer III frames (48 kHz mono 128 kbit/s, all-zero audio data, 24 ms each) as the
 * time between them takes.
 */
public class MP3Recorder {
    private static final int FRAME_BYTES = 384;     // 144 * 128000 / 48000
    private static final int FRAME_MILLIS = 24;     // 1152 samples at 48 kHz
    private static final byte[] HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x94, (byte) 0xC4};

    private final File file;
    private FileOutputStream out;
    private long startTime;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (out != null) return;
        out = new FileOutputStream(file);
        startTime = SystemClock.uptimeMillis();
    }

    public void stop() {
        if (out == null) return;
        // All frames are written at stop, so the file stays empty while recording. The library
        // encodes and writes as it records.
        long frames = Math.max(1, (SystemClock.uptimeMillis() - startTime + FRAME_MILLIS - 1) / FRAME_MILLIS);
        byte[] frame = new byte[FRAME_BYTES];
        System.arraycopy(HEADER, 0, frame, 0, HEADER.length);
        try {
            for (long i = 0; i < frames; i++) out.write(frame);
        } catch (IOException e) {
            // the file keeps the frames written so far
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }
}

/*
 * Builds its own audio and checks the helpers on it: wav writes a known three-second 16-bit PCM
 * file, mp3 converts it through AndroidAudioConverter, and seconds measures any MP3 by summing its
 * frame durations. The first test checks that per-frame gains follow the tone-silence-tone pattern
 * in both formats, that cancellation and mismatched content are handled, and that the wave cache
 * is written, found and read back per file and id. The second checks clipping by milliseconds,
 * joining with and without overwrite, and the frame list behind the clip dialog. idleUntil runs
 * the main looper so asynchronous callbacks can arrive.
 */
package com.jalriren.cet6.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Looper;

import com.jalriren.cet6.wavefile.IPcmWaveFileReader;
import com.jalriren.cet6.wavefile.IPcmWaveFileWriter;
import com.jalriren.cet6.wavefile.PcmSoundFile;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import static org.robolectric.Shadows.shadowOf;

/**
 * The audio helpers on a recording the test makes (tone, silence, tone, one second each, as a WAV and as the MP3 the
 * app's converter makes of it): the wave data the player draws, the wave cache, and the MP3 cut and join the
 * insert, cut, delete and clip jobs are built on.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonAudioTest {
    private static final int RATE = 44100;
    private File dir;

    @Before
    public void setUp() {
        // Storage is marked mounted before MusicUtil creates the user folder the test files go
        // under.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MusicUtil.createUserDir(RuntimeEnvironment.getApplication());
        dir = new File(MusicUtil.getUserDir(), "test");
        dir.mkdirs();
    }

    /** 16-bit mono: 1 s of 440 Hz, 1 s of silence, 1 s of 440 Hz. */
    private File wav(String name) throws IOException {
        // 3 × 44100 = 132300 samples at 2 bytes each behind a 44-byte header: 264644 bytes in all.
        int n = 3 * RATE;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its first 8 bytes: 36 more header bytes plus
        // 264600 data bytes.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVE".getBytes());
        // PCM format 1, one channel, 44100 Hz, 88200 bytes per second, 2-byte blocks, 16 bits per
        // sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(2 * RATE)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            // Samples 0..44099 and 88200..132299 carry the tone; the middle second is exact zeros,
            // which the gain checks rely on.
            boolean loud = i < RATE || i >= 2 * RATE;
            b.putShort((short) (loud ? 12000 * Math.sin(2 * Math.PI * 440 * i / RATE) : 0));
        }
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f;
    }

    private File mp3(String name) throws IOException {
        // A one-element array lets the anonymous callback hand back the file; it stays null until
        // onSuccess runs.
        final File[] done = new File[1];
        AndroidAudioConverter.with(RuntimeEnvironment.getApplication()).setFile(wav(name + ".wav"))
                .setFormat(AudioFormat.MP3).setCallback(new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        done[0] = convertedFile;
                    }

                    @Override
                    public void onFailure(Exception error) {
                        throw new AssertionError(error);
                    }
                }).convert();
        // Polled through idleUntil so callbacks posted to the main looper get to run.
        idleUntil(() -> done[0] != null);
        return done[0];
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static double seconds(String mp3) throws IOException {
        double ms = 0;
        for (Mp3Frames f : Mp3Frames.scan(Mp3Frames.readFile(mp3))) {
            ms += f.durationMs();
        }
        return ms / 1000;
    }

    @Test
    public void waveDataFollowsTheSoundAndIsCachedPerFileAndId() throws Exception {
        PcmSoundFile wav = PcmSoundFile.create(wav("tone.wav").getPath(), null);
        assertEquals(RATE, wav.getSampleRate());
        assertEquals(1024, wav.getSamplesPerFrame());
        // Rounded up: 132300 samples in 1024-sample frames make (132300 + 1023) / 1024 = 130
        // frames.
        assertEquals((3 * RATE + 1023) / 1024, wav.getNumFrames());
        int[] g = wav.getFrameGains();
        // Frame 10 spans samples 10240..11263, frame 60 spans 61440..62463 and frame 100 starts at
        // 102400, one in each second.
        assertEquals((int) Math.sqrt(12000), g[10], 2);   // inside the first second
        assertEquals(0, g[60]);                           // inside the silent second
        assertTrue(g[100] > 100);                         // inside the last second

        String mp3 = mp3("tone").getPath();
        final double[] progress = {0};
        PcmSoundFile sound = PcmSoundFile.create(mp3, fraction -> {
            progress[0] = fraction;
            return true;
        });
        assertEquals(RATE, sound.getSampleRate());
        assertEquals(1152, sound.getSamplesPerFrame());
        // 3 × 44100 / 1152 ≈ 114.8 frames; the 0.1 s tolerance leaves room for the encoder's
        // rounding to whole frames.
        assertEquals(3.0, sound.getNumFrames() * 1152.0 / RATE, 0.1);
        int[] m = sound.getFrameGains();
        // 44100 / 1152 = 38 frames per second, so the probes are frames 19, 57 and 95.
        int perSecond = RATE / 1152;
        assertTrue(m[perSecond / 2] > 0);                 // 0.5 s
        assertEquals(0, m[perSecond * 3 / 2]);            // 1.5 s
        assertTrue(m[perSecond * 5 / 2] > 0);             // 2.5 s
        // The listener must have seen more than half of the decoding.
        assertTrue(progress[0] > 0.5);
        // Cancelled by the listener: no result; content that is not what the name says: rejected.
        assertNull(PcmSoundFile.create(mp3, fraction -> false));
        try {
            PcmSoundFile.create(wav("not-an-mp3.mp3").getPath(), null);
            throw new AssertionError("a WAV named .mp3 was read as MP3");
        } catch (PcmSoundFile.InvalidInputException expected) {
        }

        // The wave cache: none until written, then read back, kept apart by id.
        assertFalse(PcmWaveFileHelper.canPlay(mp3, "301"));
        final PcmWaveFileInfo[] written = new PcmWaveFileInfo[1];
        PcmWaveFileHelper.write(mp3, "301", new IPcmWaveFileWriter.WriterProgressListener() {
            @Override
            public void reportProgress(double fractionComplete) {
            }

            @Override
            public void onCompelet(PcmWaveFileInfo info) {
                written[0] = info;
            }

            @Override
            public void onFailed() {
                throw new AssertionError("wave not written");
            }
        });
        // Idled until onCompelet has delivered the info.
        idleUntil(() -> written[0] != null);
        assertTrue(PcmWaveFileHelper.canPlay(mp3, "301"));
        assertFalse(PcmWaveFileHelper.canPlay(mp3, "302"));
        final PcmWaveFileInfo[] read = new PcmWaveFileInfo[1];
        PcmWaveFileHelper.read(mp3, "301", new IPcmWaveFileReader.ReaderCallBack() {
            @Override
            public void onCompelet(PcmWaveFileInfo info) {
                read[0] = info;
            }

            @Override
            public void onFaild() {
                throw new AssertionError("wave not read");
            }
        });
        idleUntil(() -> read[0] != null);
        // The cached wave must equal the decoded one frame for frame; Arrays.toString gives a
        // readable difference on failure.
        assertEquals(sound.getNumFrames(), read[0].getNumFrames());
        assertEquals(Arrays.toString(m), Arrays.toString(read[0].getFrameGains()));
    }

    @Test
    public void mp3IsCutAndJoinedByFrameTime() throws Exception {
        String mp3 = mp3("lesson").getPath();
        double total = seconds(mp3);

        // Clip by milliseconds into a folder that does not exist yet; nothing to clip past the end.
        String piece = MusicUtil.getUserDir() + "截断/lesson(1).mp3";
        assertTrue(CaoZuoMp3Utils.clip(mp3, piece, 1000, 2000));
        // The piece is the silent second, so besides lasting 1.0 s within 0.03, over three
        // quarters of its frames must have zero gain.
        assertEquals(1.0, seconds(piece), 0.03);
        PcmSoundFile silent = PcmSoundFile.create(piece, null);
        int zeros = 0;
        for (int gain : silent.getFrameGains()) {
            zeros += gain == 0 ? 1 : 0;
        }
        assertTrue(zeros > silent.getNumFrames() * 3 / 4);
        assertFalse(CaoZuoMp3Utils.clip(mp3, MusicUtil.getUserDir() + "temp/none.mp3", 5000, 6000));

        // Delete 1..2 s: the pieces before and after joined, one second shorter; the same file may come twice.
        String before = MusicUtil.getUserDir() + "temp/a.mp3";
        String after = MusicUtil.getUserDir() + "temp/b.mp3";
        assertTrue(CaoZuoMp3Utils.clip(mp3, before, 0, 1000));
        // The end is the file's own length in ms, truncated, so this piece runs from 2 s to the
        // end.
        assertTrue(CaoZuoMp3Utils.clip(mp3, after, 2000, (int) (total * 1000)));
        String joined = MusicUtil.getUserDir() + "删除/lesson_delete.mp3";
        CaoZuoMp3Utils.heBingMP3(Arrays.asList(before, after), joined, true);
        // 0..1 s plus 2 s..end is total − 1 s; the 0.06 s tolerance allows for frame rounding at
        // both cut points.
        assertEquals(total - 1.0, seconds(joined), 0.06);
        // Joining a twice gives 1 + 1 + (total − 2) = total; true lets this replace the previous
        // join's output.
        CaoZuoMp3Utils.heBingMP3(Arrays.asList(before, before, after), joined, true);
        assertEquals(total, seconds(joined), 0.06);
        try {
            // With false, an existing target makes heBingMP3 throw IOException instead of
            // replacing it.
            CaoZuoMp3Utils.heBingMP3(Arrays.asList(before), joined, false);
            throw new AssertionError("an existing file was overwritten");
        } catch (IOException expected) {
        }

        // The clip dialog: tags split off, frames listed, seconds 1..3 saved under 剪辑/.
        String data = CaoZuoMp3Utils.fenLiData(mp3);
        // initMP3Frame gives one entry per frame of the data fenLiData returns, the first entry
        // being 0.
        List<Integer> frames = CaoZuoMp3Utils.initMP3Frame(data);
        assertNotNull(frames);
        assertEquals(Mp3Frames.scan(Mp3Frames.readFile(mp3)).size(), frames.size());
        assertEquals(0, (int) frames.get(0));
        CaoZuoMp3Utils.CutingMp3(data, "tail", frames, 1, 3);
        assertEquals(2.0, seconds(MusicUtil.getUserDir() + "剪辑/tail.mp3"), 0.06);
        // A WAV has no MP3 frames, so the list comes back null rather than empty.
        assertNull(CaoZuoMp3Utils.initMP3Frame(wav("plain.wav").getPath()));
    }
}

package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;
import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Stand-in for the audio converter library (FFmpeg on a device): it converts a 16-bit PCM WAV file
 * to MP3 with the LAME port jump3r, writing it beside the source under the same name with the
 * format's extension, on a worker thread, and reports the new file (or the failure) on the main
 * thread.
 */
public class AndroidAudioConverter {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    /**
     * The context is ignored in this stub, unlike the library, which keeps it to run FFmpeg.
     */
    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File audioFile) {
        this.audioFile = audioFile;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * This stub needs no FFmpeg load step beforehand, unlike the library, whose convert reports a
     * failure through the callback when FFmpeg was not loaded first.
     */
    public void convert() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File converted = convert(audioFile, format);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(converted);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    static File convert(File source, AudioFormat format) throws IOException {
        if (source == null || !source.canRead()) throw new IOException("File not readable: " + source);
        if (format == null) throw new IOException("No format to convert to");
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(source.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.remaining() < 12 || wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) {
            throw new IOException("Not a WAV file: " + source);
        }
        int channels = 0, sampleRate = 0, bits = 0, dataAt = -1, dataLen = 0;
        for (int at = 12; at + 8 <= wav.limit(); ) {
            int id = wav.getInt(at), len = wav.getInt(at + 4);
            if (id == 0x20746d66 && len >= 16) {            // "fmt "
                if (wav.getShort(at + 8) != 1) throw new IOException("Not PCM audio: " + source);
                channels = wav.getShort(at + 10);
                sampleRate = wav.getInt(at + 12);
                bits = wav.getShort(at + 22);
            } else if (id == 0x61746164) {                  // "data"
                dataAt = at + 8;
                dataLen = Math.min(len, wav.limit() - dataAt);
            }
            at += 8 + len + (len & 1);
        }
        // Only 16-bit mono or stereo PCM WAV input is converted here, and it is encoded with
        // jump3r. The library instead hands any input that FFmpeg can read to FFmpeg.
        if (dataAt < 0 || bits != 16 || channels < 1 || channels > 2) {
            throw new IOException("Unsupported WAV (16-bit mono or stereo PCM only): " + source);
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = new File(source.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + format.getFormat());
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, channels, true, false),
                128, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            for (int at = 0; at < dataLen; ) {
                int n = Math.min(pcm.length, dataLen - at);
                wav.position(dataAt + at);
                wav.get(pcm, 0, n);
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
                at += n;
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } finally {
            encoder.close();
        }
        return target;
    }
}

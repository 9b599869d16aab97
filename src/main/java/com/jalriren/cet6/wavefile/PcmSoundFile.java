/*
 * Reads a WAV or MP3 file and turns it into a per-frame gain array for drawing a waveform. create
 * picks the parser by file extension. If an empty ".tmp" file sits beside the audio, it first
 * decrypts the file into a temporary copy. readMp3 takes one gain per MPEG frame from Mp3Frames.
 * readWav walks the RIFF chunks to find the format and sample data, then reduces each block of
 * samples to one gain. Either parser can be stopped by the ProgressListener, and create then
 * returns null.
 */
package com.jalriren.cet6.wavefile;

import com.jalriren.cet6.crypt.CryptAES;
import com.jalriren.cet6.utils.Mp3Frames;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 声音文件的波形数据：把文件分成帧，算出每帧的增益（0..255 左右），供 PcmWaveFileInfo 缓存、波形控件绘制。
 * WAV（PCM 8/16 位）按 1024 个采样一帧，增益取帧内各采样（声道平均后）绝对值最大值的平方根；
 * MP3 按 MPEG 音频帧，增益取帧边信息里的 global_gain。其他格式返回 null。
 */
public class PcmSoundFile {

    /** 解析进度；返回 false 取消解析 */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /** 文件内容与扩展名说的格式不符 */
    public static class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }

    private int mSampleRate;
    private int mSamplesPerFrame;
    /**
     * The length of mFrameGains, set by whichever parser ran.
     */
    private int mNumFrames;
    private int[] mFrameGains;

    private PcmSoundFile() {
    }

    /**
     * @return 解析结果；扩展名不支持或被监听器取消时为 null
     */
    public static PcmSoundFile create(String fileName, ProgressListener progressListener)
            throws IOException, InvalidInputException {
        // A missing path or a directory throws FileNotFoundException before anything is read.
        File file = new File(fileName);
        if (!file.isFile()) {
            throw new FileNotFoundException(fileName);
        }
        String name = file.getName();
        // The extension is lower-cased after the last dot, or "" when there is none; for example,
        // "Unit1.MP3" gives "mp3".
        String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        byte[] data;
        File mark = new File(fileName + ".tmp");
        if (mark.isFile() && mark.length() == 0) {
            // 下载的课程加密保存（旁边空的 .tmp 为标记，见 MusicPlayService），先解密再读
            File plain = File.createTempFile("wave", "." + ext);
            CryptAES.decodeFile(file, plain, "PcmSoundFile");
            data = Mp3Frames.readFile(plain.getPath());
            plain.delete();
        } else {
            data = Mp3Frames.readFile(fileName);
        }
        PcmSoundFile soundFile = new PcmSoundFile();
        boolean done;
        if ("mp3".equals(ext)) {
            done = soundFile.readMp3(data, progressListener);
        } else if ("wav".equals(ext)) {
            done = soundFile.readWav(data, progressListener);
        } else {
            // Any extension other than mp3 or wav gives null, even though the file has already
            // been read.
            return null;
        }
        return done ? soundFile : null;
    }

    private boolean readMp3(byte[] data, ProgressListener listener) throws InvalidInputException {
        List<Mp3Frames> frames = Mp3Frames.scan(data);
        // A file named .mp3 that holds no frames is reported as invalid input, not as null.
        if (frames.isEmpty()) {
            throw new InvalidInputException("no MPEG audio frame");
        }
        // Sample rate and samples per frame come from the first frame only.
        mSampleRate = frames.get(0).sampleRate;
        mSamplesPerFrame = frames.get(0).samples;
        mNumFrames = frames.size();
        mFrameGains = new int[mNumFrames];
        for (int i = 0; i < mNumFrames; i++) {
            mFrameGains[i] = frames.get(i).gain(data);
            // Progress is reported every 64 frames (i & 63 == 0); a false reply stops parsing and
            // create returns null.
            if (listener != null && (i & 63) == 0 && !listener.reportProgress((double) i / mNumFrames)) {
                return false;
            }
        }
        return true;
    }

    private boolean readWav(byte[] data, ProgressListener listener) throws InvalidInputException {
        // Needs "RIFF" at byte 0 and "WAVE" at byte 8; shorter data fails the same check.
        if (data.length < 12 || !"RIFF".equals(ascii(data, 0)) || !"WAVE".equals(ascii(data, 8))) {
            throw new InvalidInputException("not a RIFF/WAVE file");
        }
        int channels = 0, bits = 0, format = 0;
        int dataStart = -1, dataLength = 0;
        // Chunks begin right after the 12-byte RIFF header, each with a 4-byte id and a 4-byte
        // little-endian size.
        int pos = 12;
        while (pos + 8 <= data.length) {
            String id = ascii(data, pos);
            int size = le32(data, pos + 4);
            int body = pos + 8;
            // Fields are read only from a fmt chunk of at least 16 bytes; the bit depth sits at
            // offset 14 of its body.
            if ("fmt ".equals(id) && size >= 16) {
                format = le16(data, body);
                channels = le16(data, body + 2);
                mSampleRate = le32(data, body + 4);
                bits = le16(data, body + 14);
            } else if ("data".equals(id)) {
                dataStart = body;
                // A negative size (top bit set) means "to the end"; either way the length is
                // clipped to the bytes present.
                dataLength = Math.min(size < 0 ? Integer.MAX_VALUE : size, data.length - body);
                break;
            }
            if (size < 0) {
                break;
            }
            // Odd-sized chunks are followed by one pad byte; for example, size 5 puts the next
            // chunk at body + 6.
            pos = body + size + (size & 1);
        }
        // Format 1 (PCM) and 0xFFFE (extensible) are accepted, with 8- or 16-bit samples and a
        // data chunk present.
        if ((format != 1 && format != 0xFFFE) || channels < 1 || (bits != 8 && bits != 16) || mSampleRate < 1 || dataStart < 0) {
            throw new InvalidInputException("unsupported WAV: format " + format + ", " + bits + " bits");
        }
        int bytesPerSample = bits / 8;
        // The bytes in one sample of all channels; for example, 16-bit stereo gives 4.
        int frameBytes = bytesPerSample * channels;
        // Trailing bytes that do not fill a whole sample are ignored.
        int samples = dataLength / frameBytes;
        mSamplesPerFrame = Utils.getSamplesPerFrame("wav");
        // Rounds up, so a partial last frame still counts; for example, 2500 samples at 1024 per
        // frame gives 3 frames.
        mNumFrames = (samples + mSamplesPerFrame - 1) / mSamplesPerFrame;
        mFrameGains = new int[mNumFrames];
        for (int f = 0; f < mNumFrames; f++) {
            int max = 0;
            int last = Math.min(samples, (f + 1) * mSamplesPerFrame);
            for (int s = f * mSamplesPerFrame; s < last; s++) {
                int sum = 0;
                int p = dataStart + s * frameBytes;
                for (int c = 0; c < channels; c++, p += bytesPerSample) {
                    // 16-bit values are read signed. 8-bit values are unsigned around 128, so they
                    // are centred and shifted into the same range: byte 0 becomes -32768.
                    int v = bits == 16 ? (short) le16(data, p) : ((data[p] & 0xFF) - 128) << 8;
                    sum += Math.abs(v);
                }
                // The channels' absolute values are averaged, and the loudest such average in the
                // frame is kept.
                max = Math.max(max, sum / channels);
            }
            // The square root compresses the range: a peak of 32768 gives 181, and silence gives
            // 0.
            mFrameGains[f] = (int) Math.sqrt(max);
            // As in readMp3, a false reply from the listener makes create return null.
            if (listener != null && (f & 63) == 0 && !listener.reportProgress((double) f / mNumFrames)) {
                return false;
            }
        }
        return true;
    }

    private static String ascii(byte[] b, int off) {
        // ISO-8859-1 maps each byte to one char. With fewer than 4 bytes left it returns "", which
        // matches no chunk id.
        return off + 4 <= b.length ? new String(b, off, 4, java.nio.charset.Charset.forName("ISO-8859-1")) : "";
    }

    private static int le16(byte[] b, int off) {
        // Gives an unsigned 0..65535 value; callers cast to short when they need the sign.
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    private static int le32(byte[] b, int off) {
        // The result is negative when the top byte's high bit is set; readWav checks for that
        // case.
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    public int getNumFrames() {
        return mNumFrames;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }
}

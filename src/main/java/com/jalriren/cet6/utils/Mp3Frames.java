/*
 * Splits raw MPEG audio bytes into frames: scan strips the ID3 tags, parses one header after
 * another with header, and moves byte by byte to find sync again. Each instance is an immutable
 * view of one frame inside the caller's array, so gain needs that same array passed back.
 */
package com.jalriren.cet6.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * MPEG 音频帧：跳过 ID3v2 头和 ID3v1 尾，逐帧读出帧头（长度、采样率、每帧采样数），
 * Layer III 帧还能读出边信息里的全局增益。CaoZuoMp3Utils 按帧剪切合并，PcmSoundFile 用它画波形。
 */
public final class Mp3Frames {

    /**
     * Bitrates in kbit/s: the row is layer minus one and the column is the 4-bit bitrate index,
     * where header rejects index 0 (free format) and index 15.
     */
    private static final int[][] BITRATE_V1 = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},   // Layer I
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},      // Layer II
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}};      // Layer III
    private static final int[][] BITRATE_V2 = {
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /**
     * header divides these by 2 for MPEG2 and by 4 for MPEG2.5, so index 0 gives 22050 Hz or 11025
     * Hz.
     */
    private static final int[] SAMPLE_RATE_V1 = {44100, 48000, 32000};

    /** 帧在数据中的起点 */
    public final int offset;
    /** 整帧字节数（含帧头） */
    public final int length;
    public final int sampleRate;
    /** 每帧采样数：Layer I 384，Layer II 1152，Layer III 1152（MPEG1）或 576 */
    public final int samples;
    public final int channels;
    /** 1 = MPEG1，2 = MPEG2，25 = MPEG2.5 */
    final int version;
    /** 1、2、3 */
    final int layer;
    final boolean crc;

    private Mp3Frames(int offset, int length, int sampleRate, int samples, int channels, int version, int layer, boolean crc) {
        this.offset = offset;
        this.length = length;
        this.sampleRate = sampleRate;
        this.samples = samples;
        this.channels = channels;
        this.version = version;
        this.layer = layer;
        this.crc = crc;
    }

    /** 帧时长，毫秒 */
    public double durationMs() {
        // For example, 1152 samples at 44100 Hz last about 26.12 ms.
        return samples * 1000.0 / sampleRate;
    }

    /** 在 data[off] 处解析帧头；不是合法帧头或帧超出 end 时返回 null */
    public static Mp3Frames header(byte[] data, int off, int end) {
        if (off + 4 > end) {
            return null;
        }
        int b1 = data[off] & 0xFF, b2 = data[off + 1] & 0xFF, b3 = data[off + 2] & 0xFF, b4 = data[off + 3] & 0xFF;
        // All eleven sync bits must be set: the whole first byte and the top three bits of the
        // second.
        if (b1 != 0xFF || (b2 & 0xE0) != 0xE0) {
            return null;
        }
        int versionBits = (b2 >> 3) & 3;
        int layerBits = (b2 >> 1) & 3;
        int bitrateIndex = (b3 >> 4) & 15;
        int rateIndex = (b3 >> 2) & 3;
        // Rejects the reserved version and layer codes, the free-format and invalid bitrate
        // indexes and the reserved rate code, so every table lookup below stays in range.
        if (versionBits == 1 || layerBits == 0 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        // Version bits 3, 2 and 0 map to MPEG1, MPEG2 and MPEG2.5; layer bits 3, 2 and 1 map to
        // Layers I, II and III.
        int version = versionBits == 3 ? 1 : versionBits == 2 ? 2 : 25;
        int layer = 4 - layerBits;
        int bitrate = (version == 1 ? BITRATE_V1 : BITRATE_V2)[layer - 1][bitrateIndex] * 1000;
        int sampleRate = SAMPLE_RATE_V1[rateIndex] / (version == 1 ? 1 : version == 2 ? 2 : 4);
        int padding = (b3 >> 1) & 1;
        int channels = ((b4 >> 6) & 3) == 3 ? 1 : 2;
        int samples;
        int length;
        if (layer == 1) {
            samples = 384;
            length = (12 * bitrate / sampleRate + padding) * 4;
        } else if (layer == 2 || version == 1) {
            samples = 1152;
            // MPEG1 Layer III at 128 kbit/s and 44100 Hz gives 144*128000/44100 = 417 after
            // integer division, or 418 with padding.
            length = 144 * bitrate / sampleRate + padding;
        } else {
            samples = 576;
            length = 72 * bitrate / sampleRate + padding;
        }
        // A frame that runs past end, including into an ID3v1 tag that scan cut off, is refused.
        if (length < 4 || off + length > end) {
            return null;
        }
        return new Mp3Frames(off, length, sampleRate, samples, channels, version, layer, (b2 & 1) == 0);
    }

    /**
     * 文件里所有的音频帧，按顺序。跳过 ID3v2、ID3v1 和 Xing/Info 信息帧；
     * 找到第一帧时要求其后紧跟另一帧（或文件结束），免得把数据里偶然的 0xFFF 当成帧头。
     */
    public static List<Mp3Frames> scan(byte[] data) {
        List<Mp3Frames> frames = new ArrayList<>();
        int end = data.length;
        // A trailing 128-byte block that starts with TAG is an ID3v1 tag, so it is left out of the
        // search.
        if (end >= 128 && data[end - 128] == 'T' && data[end - 127] == 'A' && data[end - 126] == 'G') {
            end -= 128;
        }
        int pos = id3v2Size(data);
        boolean synced = false;
        while (pos < end) {
            Mp3Frames f = header(data, pos, end);
            // The lookahead runs only while unsynced: a candidate is accepted if the next header
            // parses or if it ends exactly at end. Once synced, later frames are taken without a
            // check, and any bad header drops sync again.
            if (f != null && !synced) {
                int next = pos + f.length;
                synced = next == end || header(data, next, end) != null;
            }
            if (f == null || !synced) {
                synced = false;
                pos++;
                continue;
            }
            // Only the first accepted frame is tested for a Xing or Info tag; that frame is
            // skipped, but pos still moves past it.
            if (!(frames.isEmpty() && f.isInfoFrame(data))) {
                frames.add(f);
            }
            pos += f.length;
        }
        return frames;
    }

    public static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 16));
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** 文件开头 ID3v2 标签的字节数，没有则为 0 */
    static int id3v2Size(byte[] data) {
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // The size bytes are syncsafe with 7 bits each, so 00 00 02 01 gives (2<<7)|1 = 257,
            // and with the 10-byte header the tag spans 267 bytes.
            int size = ((data[6] & 0x7F) << 21) | ((data[7] & 0x7F) << 14) | ((data[8] & 0x7F) << 7) | (data[9] & 0x7F);
            int total = 10 + size + ((data[5] & 0x10) != 0 ? 10 : 0);
            return Math.min(total, data.length);
        }
        return 0;
    }

    private int sideInfoStart() {
        return offset + 4 + (crc ? 2 : 0);
    }

    private int sideInfoLength() {
        if (version == 1) {
            // These lengths match the bit layout that gain reads: MPEG1 stereo has 20 leading bits
            // plus 4 × 59 bits, which is 256 bits or 32 bytes.
            return channels == 1 ? 17 : 32;
        }
        return channels == 1 ? 9 : 17;
    }

    /** LAME/Xing 写在第一帧的信息帧，不含声音 */
    private boolean isInfoFrame(byte[] data) {
        if (layer != 3) {
            return false;
        }
        int p = sideInfoStart() + sideInfoLength();
        if (p + 4 > offset + length) {
            return false;
        }
        String tag = new String(data, p, 4, java.nio.charset.Charset.forName("ISO-8859-1"));
        return "Xing".equals(tag) || "Info".equals(tag);
    }

    /**
     * 帧的增益：Layer III 各颗粒、各声道里有编码数据（part2_3_length > 0）的最大 global_gain，
     * 0..255；全是静音颗粒时为 0。其他层没有这个字段，返回 0。
     */
    public int gain(byte[] data) {
        if (layer != 3) {
            return 0;
        }
        Bits bits = new Bits(data, sideInfoStart());
        int granules;
        if (version == 1) {
            // Skips main_data_begin, the private bits and 4 scfsi bits per channel; MPEG2 has an
            // 8-bit main_data_begin, 1 or 2 private bits, no scfsi and one granule.
            bits.skip(9);
            bits.skip(channels == 1 ? 5 : 3);
            bits.skip(4 * channels);
            granules = 2;
        } else {
            bits.skip(8);
            bits.skip(channels == 1 ? 1 : 2);
            granules = 1;
        }
        int gain = 0;
        for (int gr = 0; gr < granules; gr++) {
            for (int ch = 0; ch < channels; ch++) {
                // Per granule and channel, part2_3_length is followed by big_values, global_gain,
                // scalefac_compress (4 or 9 bits), the window-switching flag plus 22 bits of equal
                // length on both branches, and 3 or 2 flag bits.
                int part23 = bits.read(12);
                bits.skip(9);
                int globalGain = bits.read(8);
                bits.skip(version == 1 ? 4 : 9);
                bits.skip(1 + 22);
                bits.skip(version == 1 ? 3 : 2);
                if (part23 > 0 && globalGain > gain) {
                    gain = globalGain;
                }
            }
        }
        return gain;
    }

    private static final class Bits {
        private final byte[] data;
        private int bit;

        Bits(byte[] data, int byteOffset) {
            this.data = data;
            this.bit = byteOffset * 8;
        }

        void skip(int n) {
            bit += n;
        }

        int read(int n) {
            int v = 0;
            for (int i = 0; i < n; i++, bit++) {
                int b = bit >> 3;
                // Bits are read most significant first, and reads past the end of the array give
                // zeros instead of failing.
                int value = b < data.length ? (data[b] >> (7 - (bit & 7))) & 1 : 0;
                v = (v << 1) | value;
            }
            return v;
        }
    }
}

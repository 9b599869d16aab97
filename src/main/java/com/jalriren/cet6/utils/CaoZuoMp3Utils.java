/*
 * Works on MP3 data by finding frames with Mp3Frames.scan or header and copying their bytes
 * unchanged into new files. fenLiData writes a frames-only copy, and initMP3Frame lists that
 * copy's frame offsets. CutingMp3 needs both, the data file and its offset list, to cut by
 * seconds. clip and heBingMP3 read source files directly. Time is the running sum of each frame's
 * durationMs, so select picks frames by their position in the stream.
 */
package com.jalriren.cet6.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * MP3 操作：按 MPEG 音频帧截取一段、把几段接成一个文件。帧原样拷贝，不重新编码；
 * 截取按帧的起始时间落在 [开始, 结束) 内取帧。ID3 标签不带到结果里。
 */
public class CaoZuoMp3Utils {

    /**
     * 把音频帧从标签里分离出来，写到 temp/ 下的数据文件
     *
     * @return 数据文件路径
     */
    public static String fenLiData(String path) throws IOException {
        // The whole file is read into memory before it is scanned.
        byte[] data = Mp3Frames.readFile(path);
        String name = new File(path).getName();
        // Example: /music/a.mp3 becomes temp/a.mp3.data under the user directory, or
        // /music/a.mp3.data when MusicUtil.getUserDir returns null.
        File dataFile = new File(tempDir(path), name + ".data");
        write(data, Mp3Frames.scan(data), dataFile);
        return dataFile.getPath();
    }

    /**
     * 数据文件里每一帧的起始位置
     *
     * @return 没有音频帧时为 null
     */
    public static List<Integer> initMP3Frame(String fenLiData) throws IOException {
        List<Mp3Frames> frames = Mp3Frames.scan(Mp3Frames.readFile(fenLiData));
        // Returns null rather than an empty list, so callers must check for null before passing
        // the result to CutingMp3.
        if (frames.isEmpty()) {
            return null;
        }
        List<Integer> offsets = new ArrayList<>();
        for (Mp3Frames f : frames) {
            offsets.add(f.offset);
        }
        return offsets;
    }

    /**
     * 从分离出的数据里剪出 startTime 秒到 endTime 秒，存为 剪辑/name.mp3
     */
    public static void CutingMp3(String fenLiData, String name, List<Integer> frameOffsets, int startTime, int endTime) throws IOException {
        byte[] data = Mp3Frames.readFile(fenLiData);
        List<Mp3Frames> frames = new ArrayList<>();
        // Offsets must come from initMP3Frame on this same data file; any offset where header
        // finds no frame is skipped.
        for (int offset : frameOffsets) {
            Mp3Frames f = Mp3Frames.header(data, offset, data.length);
            if (f != null) {
                frames.add(f);
            }
        }
        // Seconds become milliseconds here, so 5 to 10 selects frames starting from 5000 up to but
        // not including 10000.
        write(data, select(frames, startTime * 1000, endTime * 1000), new File(MusicUtil.getUserDir() + "剪辑/" + name + ".mp3"));
    }

    /**
     * 截取 in 中 startTime 到 endTime（毫秒）的音频写到 out
     *
     * @return 截到了至少一帧
     */
    public static boolean clip(String in, String out, int startTime, int endTime) throws IOException {
        byte[] data = Mp3Frames.readFile(in);
        List<Mp3Frames> frames = select(Mp3Frames.scan(data), startTime, endTime);
        // No frame starts inside the range, so no output file is written.
        if (frames.isEmpty()) {
            return false;
        }
        write(data, frames, new File(out));
        return true;
    }

    /**
     * 按顺序把 paths 的音频帧接成 outPath（同一文件可出现多次）
     *
     * @param cover 已有 outPath 时是否覆盖；不覆盖则报错
     */
    public static void heBingMP3(List<String> paths, String outPath, boolean cover) throws IOException {
        File outFile = new File(outPath);
        // Checked before opening; with cover true, FileOutputStream truncates the existing file.
        if (outFile.exists() && !cover) {
            throw new IOException(outPath + " 已存在");
        }
        OutputStream out = open(outFile);
        try {
            for (String path : paths) {
                byte[] data = Mp3Frames.readFile(path);
                for (Mp3Frames f : Mp3Frames.scan(data)) {
                    // Only frame bytes are copied, so each source's ID3 tag is left out of the
                    // joined file.
                    out.write(data, f.offset, f.length);
                }
            }
        } finally {
            out.close();
        }
    }

    private static List<Mp3Frames> select(List<Mp3Frames> frames, int startMs, int endMs) {
        List<Mp3Frames> result = new ArrayList<>();
        double time = 0;
        for (Mp3Frames f : frames) {
            // Example with 26 ms frames and range 50 to 100: frames starting at 0 and 26 are
            // skipped, 52 and 78 are kept, and the frame at 104 ends the loop.
            if (time >= endMs) {
                break;
            }
            if (time >= startMs) {
                result.add(f);
            }
            time += f.durationMs();
        }
        return result;
    }

    private static void write(byte[] data, List<Mp3Frames> frames, File file) throws IOException {
        OutputStream out = open(file);
        try {
            for (Mp3Frames f : frames) {
                out.write(data, f.offset, f.length);
            }
        } finally {
            out.close();
        }
    }

    private static OutputStream open(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        // Creates missing parent folders and fails only when a folder is absent and can't be made.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new FileOutputStream(file);
    }

    private static File tempDir(String source) {
        String userDir = MusicUtil.getUserDir();
        // Falls back to the source file's own folder when there is no user directory.
        return userDir != null ? new File(userDir + "temp/") : new File(source).getAbsoluteFile().getParentFile();
    }
}

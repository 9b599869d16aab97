/*
 * Extracts one zip archive on a background thread into an output folder and refuses any entry
 * whose resolved path leaves that folder. unzip walks the entries once. It passes each file
 * through lyricTarget to choose where it lands, copies it there, and hands it to
 * LrcParser.encodeLrc when needsEncode says so. doInBackground turns an IOException into -1, and
 * onPostExecute uses the sign of the count to pick the toast and decide whether to broadcast.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jalriren.cet6.lrc.LrcParser;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 在后台解压下载的课程包。encode 时解出的文件按播放器读取的方式加密保存（旁边放 .tmp 标记）：
 * 字幕（.lrc）全部加密，音频只在 download/ 下加密，因为播放服务只解密那里的音频。
 * 与音频同名的字幕按播放器读取本地课程的方式放进 lrc/（见 lyricTarget）。
 * 完成后提示，并发 "refash" 广播让本地列表刷新。
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

    private final File mInput;
    private final File mOutput;
    private final Context mContext;
    private final boolean mReplaceAll;
    private final boolean mEncode;

    /**
     * @param in         zip 文件
     * @param out        解压目录
     * @param replaceAll 已有同名文件时覆盖
     * @param encode     解出的字幕和音频加密保存
     */
    public ZipExtractorTask(String in, String out, Context context, boolean replaceAll, boolean encode) {
        mInput = new File(in);
        mOutput = new File(out);
        // Only the application context is kept, so the task holds no activity while it runs and
        // can still toast and broadcast after that screen is gone.
        mContext = context.getApplicationContext();
        mReplaceAll = replaceAll;
        mEncode = encode;
    }

    /**
     * Any IOException aborts the whole run, including an entry that points outside the folder;
     * files already written stay on disk.
     */
    @Override
    protected Long doInBackground(Void... params) {
        try {
            return unzip();
        } catch (IOException e) {
            Log.e("ZipExtractorTask", "unzip " + mInput + ": " + e);
            return -1L;
        }
    }

    @Override
    protected void onPostExecute(Long count) {
        // A count of 0 still counts as success and sends the refresh broadcast; this happens when
        // every entry was skipped because it already existed.
        if (count < 0) {
            Toast.makeText(mContext, "解压失败", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "解压完成", Toast.LENGTH_SHORT).show();
            mContext.sendBroadcast(new Intent().setAction("refash"));
        }
    }

    /**
     * @return 解出的文件数
     */
    private long unzip() throws IOException {
        if (!mOutput.isDirectory() && !mOutput.mkdirs()) {
            throw new IOException("cannot create " + mOutput);
        }
        // The trailing separator stops a sibling folder such as out2 from passing the prefix check
        // for out. An entry named ../x.mp3 resolves to the parent folder and is refused.
        String base = mOutput.getCanonicalPath() + File.separator;
        long count = 0;
        ZipFile zip = new ZipFile(mInput);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(mOutput, entry.getName());
                if (!target.getCanonicalPath().startsWith(base)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                // Directories are created but not counted.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target = lyricTarget(zip, target);
                // This check runs after lyricTarget, so a lyric that already exists in the lrc
                // folder is skipped, not the path it has inside the zip.
                if (target.exists() && !mReplaceAll) {
                    continue;
                }
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // This runs after both streams are closed, so encodeLrc works on the complete
                // file.
                if (mEncode && needsEncode(target)) {
                    LrcParser.encodeLrc(target.getPath());
                }
                // Only files actually written are counted and reported as progress.
                count++;
                publishProgress((int) count);
            }
        } finally {
            zip.close();
        }
        return count;
    }

    /**
     * 课程包里与音频同目录、名为 音频名+类型+.lrc 的字幕，解到播放器读取本地课程字幕的地方：
     * lrc/ 下 音频名+类型+音频 id（音频路径的 MD5 名，同本地列表）+.lrc。其他文件不变。
     */
    private File lyricTarget(ZipFile zip, File target) {
        // Every file rescans all entries, so the matching audio may sit anywhere in the archive,
        // before or after the lyric. The audio path is built under mOutput, so its id matches
        // where the audio will be extracted even if it has not been written yet.
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            File audio = new File(mOutput, entries.nextElement().getName());
            if (!MusicUtil.isMusic(audio) || !audio.getParentFile().equals(target.getParentFile())) {
                continue;
            }
            String title = audio.getName().substring(0, audio.getName().lastIndexOf("."));
            // Example: audio unit1.mp3 and a lyric named unit1 + getLrcTypeName(2) + .lrc in the
            // same folder map to getLrcName(unit1, id, 2) in the lrc folder. The first matching
            // audio and type wins.
            for (int type = 0; type <= 5; type++) {
                if (target.getName().equals(title + LrcParser.getLrcTypeName(type) + ".lrc")) {
                    String id = new Md5FileNameGenerator().generate(audio.getAbsolutePath());
                    return new File(LrcParser.getLrcDir(), LrcParser.getLrcName(title, id, type));
                }
            }
        }
        return target;
    }

    private static boolean needsEncode(File file) {
        if (file.getName().toLowerCase().endsWith(".lrc")) {
            return true;
        }
        // Lyrics match by extension in any letter case. Audio matches only when its path contains
        // /download/, so audio extracted anywhere else stays plain.
        return MusicUtil.isMusic(file) && file.getPath().contains("/download/");
    }
}

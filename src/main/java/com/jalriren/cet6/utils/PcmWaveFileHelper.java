/*
 * Static facade over one shared wave-file reader and writer; generation jobs go to a single-thread
 * executor, so several writes queue up and run one after another off the caller's thread.
 */
package com.jalriren.cet6.utils;

import com.jalriren.cet6.wavefile.IPcmWaveFileReader;
import com.jalriren.cet6.wavefile.IPcmWaveFileWriter;
import com.jalriren.cet6.wavefile.PcmWaveFileReader;
import com.jalriren.cet6.wavefile.PcmWaveFileWriter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 音频的波形缓存（wav/ 目录下的 .wavf 文件，按音频文件名和 id 命名）：有没有、异步读、异步生成。
 */
public class PcmWaveFileHelper {

    private static final PcmWaveFileReader READER = new PcmWaveFileReader();
    private static final PcmWaveFileWriter WRITER = new PcmWaveFileWriter();
    /** 波形生成一次一个，按提交顺序 */
    private static final ExecutorService WRITE_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 该音频已有可用的波形缓存，可以直接播放并显示波形
     */
    public static boolean canPlay(String fileName, String id) {
        // Performs the synchronous read on the calling thread and throws away the data, so it
        // costs a full read just to answer yes or no.
        return READER.read(fileName, id) != null;
    }

    public static void read(String fileName, String id, IPcmWaveFileReader.ReaderCallBack callBack) {
        READER.read(fileName, id, callBack);
    }

    /**
     * 解析音频生成波形缓存，结果和进度从工作线程回调
     */
    public static void write(String fileName, String id, IPcmWaveFileWriter.WriterProgressListener listener) {
        WRITER.write(fileName, id, listener, WRITE_EXECUTOR);
    }
}

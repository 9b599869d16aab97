package com.jalriren.cet6.wavefile;

import java.util.concurrent.ExecutorService;

/**
 * Decodes a sound file and stores its waveform info on a caller-supplied executor.
 */
public interface IPcmWaveFileWriter {
    public interface WriterProgressListener {

        /**
         * Reports the fraction done; a successful write ends with 1.0.
         */
        public void reportProgress(double fractionComplete);

        public void onCompelet(PcmWaveFileInfo info);

        public void onFailed();
    }

    /**
     * @param fileName 文件名称
     * @param id       文件id
     * @param listener 写入状态监听器
     * @param threadExecutorService 写入线程池
     */
    public void write(String fileName, String id,
                      WriterProgressListener listener, ExecutorService threadExecutorService);

}

/*
 * Asynchronous reader contract: read reports a parsed PcmWaveFileInfo through onCompelet or
 * signals failure through onFaild.
 */
package com.jalriren.cet6.wavefile;

public interface IPcmWaveFileReader {

    public interface ReaderCallBack {
        public void onCompelet(PcmWaveFileInfo info);

        public void onFaild();
    }

    /**
     * 异步解析
     */
    public void read(String fileName, String id, ReaderCallBack callBack);
}

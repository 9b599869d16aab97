/*
 * Serializable summary of a decoded audio file: sample rate, samples per frame, frame count and
 * one gain value per frame, copied from a PcmSoundFile by create. The writer serializes it to a
 * cache file and the reader deserializes it, so the field set and serialVersionUID must stay
 * compatible with files already written.
 */
package com.jalriren.cet6.wavefile;

import java.io.Serializable;

public class PcmWaveFileInfo implements Serializable {

    /**
     * Changing this value makes existing cache files fail to deserialize, and the reader then
     * deletes them.
     */
    private static final long serialVersionUID = 12547819;

    /**
     * 采样频率（采样率）
     */
    private int mSampleRate;

    /**
     * 一个音频帧包含的采样数
     */
    private int mSamplesPerFrame;

    /**
     * 音频帧个数
     */
    private int mFrameNumbers;

    /**
     * 每一帧的PCM数据增益
     */
    private int[] mframeGain;

    public int getNumFrames() {
        return this.mFrameNumbers;
    }

    /**
     * Returns the audio sampling rate, in samples/second.
     */
    public int getSampleRate() {
        return this.mSampleRate;
    }

    /**
     * Returns the number of audio samples contained in one frame.
     */
    public int getSamplesPerFrame() {
        return this.mSamplesPerFrame;
    }

    /**
     * Returns the gain values for all the frames.
     */
    public int[] getFrameGains() {
        return this.mframeGain;
    }

    public int getmSampleRate() {
        return mSampleRate;
    }

    public int getmSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    public int getmFrameNumbers() {
        return mFrameNumbers;
    }

    public int[] getMframeGain() {
        return mframeGain;
    }

    /**
     * With a null soundFile it returns an instance with zero counts and null gains, which the
     * reader's validity check rejects.
     */
    public static PcmWaveFileInfo create(PcmSoundFile soundFile) {
        PcmWaveFileInfo waveFormInfo = new PcmWaveFileInfo();
        if (soundFile != null) {
            waveFormInfo.mframeGain = soundFile.getFrameGains();
            waveFormInfo.mSampleRate = soundFile.getSampleRate();
            waveFormInfo.mFrameNumbers = soundFile.getNumFrames();
            waveFormInfo.mSamplesPerFrame = soundFile.getSamplesPerFrame();
        }
        return waveFormInfo;
    }

    @Override
    public String toString() {
        return "sampleRate=" + mSampleRate + "," + "frameNumber=" + mFrameNumbers;
    }
}

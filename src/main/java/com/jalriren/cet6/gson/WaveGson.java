/*
 * Wraps a single PcmWaveFileInfo object under the field name wave_pic.
 */
package com.jalriren.cet6.gson;

import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

public class WaveGson {
    public PcmWaveFileInfo wave_pic;
}

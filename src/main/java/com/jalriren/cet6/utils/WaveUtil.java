/*
 * Deletes a cached merged-audio file whose path is built from the song title, the lyric type and
 * an MD5-derived name of the merged audio path.
 */
package com.jalriren.cet6.utils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.jalriren.cet6.dao.MusicBean;

import java.io.File;

/**
 * wave 工具
 */

public class WaveUtil {
    /**
     * 删除对应的合成文件
     */
    public static void deleteWave(MusicBean musicBean, String lrcType, String heBingMusicPath) {
        Md5FileNameGenerator  md5FileNameGenerator = new Md5FileNameGenerator();
        // For title "Unit1" and lrcType "en", the path is the wavf directory, then "Unit1en.wavf",
        // then the MD5 name of heBingMusicPath.
        String waveFilePathJz = com.jalriren.cet6.wavefile.Utils.getWavfDir() + musicBean.getTitle() + lrcType + ".wavf" + md5FileNameGenerator.generate(heBingMusicPath);
        File waveJzFile = new File(waveFilePathJz);
        if (waveJzFile.exists()) {
            // The boolean result of delete() is ignored, so a failed delete passes silently.
            waveJzFile.delete();
        }
    }
}

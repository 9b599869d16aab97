/*
 * Maps audio file names to their .wavf cache paths under the user directory's wav/ folder,
 * creating that folder when missing. It also keeps a table of samples per frame for each supported
 * extension.
 */
package com.jalriren.cet6.wavefile;

import com.jalriren.cet6.utils.MusicUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Utils {
	private static final String SUFFIX = ".wavf";

	private static Map<String, Integer> mSupportFormats = new HashMap<String, Integer>();
	static {
		mSupportFormats.put("mp3", 1152);
		mSupportFormats.put("aac", 1024);
		mSupportFormats.put("m4a", 1024);
		mSupportFormats.put("3gp", 40);
		mSupportFormats.put("3gpp", 40);
		mSupportFormats.put("amr", 40);
		mSupportFormats.put("wav", 1024);
	}

	/**
	 * 将文件名修改成后缀 .wavf
	 */
	public static String convertSoundFileNameToWaveFileName(String soundFileName) {
		int lastSep = soundFileName.lastIndexOf(File.separator);
		String name = soundFileName.substring(lastSep + 1);
		// Only the part before the first dot is kept, e.g. /music/a.b.mp3 becomes a plus .wavf;
		// names with no dot or a leading dot keep the full name.
		int index = name.indexOf(".");
		String newName;
		if (index <= 0) {
			newName = name;
		} else {
			newName = name.substring(0, index);
		}
		String path = getWavfDir();
		if (path != null) {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
		}
		return path + newName + SUFFIX;
	}

	/**
	 * 波形数据文件的保存目录
	 */
	public static String getWavfDir() {
		String userDir = MusicUtil.getUserDir();
		String wavDir = "wav/";
		String path = userDir + wavDir;
		return path;
	}

	public static int getSamplesPerFrame(String fromat) {
		return mSupportFormats.get(fromat);
	}
}

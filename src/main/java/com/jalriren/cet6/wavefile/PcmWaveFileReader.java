/*
 * Loads a cached PcmWaveFileInfo serialized under the wave-data directory as the audio base name
 * plus .wavf plus the id. The synchronous read deserializes it and, when reading fails or any
 * count is below 1, deletes the cache file and returns null. The callback form runs that same read
 * on a fixed pool of three threads.
 */
package com.jalriren.cet6.wavefile;

import android.text.TextUtils;

import com.jalriren.cet6.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PcmWaveFileReader implements IPcmWaveFileReader {

	private ExecutorService executorService = Executors.newFixedThreadPool(3);

	private String TAG = "PcmWaveFileReader";

	public PcmWaveFileInfo read(String fileName, String id) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		Log.d(TAG, "read file name is " + fileName);
		String newFileName = Utils.convertSoundFileNameToWaveFileName(fileName);
		Log.d(TAG, "read after file name is " + newFileName);
		File file = new File(newFileName + id);
		if (file.exists()) {
			try {
				PcmWaveFileInfo waveFormInfo = null;
				// Shares the writer's lock only when both are passed the same String instance,
				// since synchronized locks on object identity.
				synchronized (fileName) {
					ObjectInputStream objectInputStream = new ObjectInputStream(
							new FileInputStream(file));
					try {
						waveFormInfo = (PcmWaveFileInfo) objectInputStream
								.readObject();
					} finally {
						objectInputStream.close();
					}
				}
				boolean shouldDelete = shouldDelete(waveFormInfo);
				// 如果音频频数据存在问题，那么删除文件
				if (shouldDelete) {
					file.delete();
					return null;
				} else {
					Log.d(TAG, "read file  compelete " + waveFormInfo);
					return waveFormInfo;
				}
			} catch (Exception e) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
		return null;
	}

	private boolean shouldDelete(PcmWaveFileInfo waveFormInfo) {
		return waveFormInfo == null || waveFormInfo.getmSamplesPerFrame() < 1
				|| waveFormInfo.getmSampleRate() < 1
				|| waveFormInfo.getmFrameNumbers() < 1;
	}

	@Override
	public void read(final String fileName, final String id,
					 final ReaderCallBack callBack) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// Nothing runs when callBack is null; on success read runs a second time to
				// produce the object passed to onCompelet.
				if (callBack != null) {
					PcmWaveFileInfo info = read(fileName, id);
					if (shouldDelete(info)) {
						callBack.onFaild();
					} else {
						callBack.onCompelet(read(fileName, id));
					}
				}
			}
		});
	}
}

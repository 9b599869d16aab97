/*
 * Decodes an audio file into a PcmWaveFileInfo on a caller-supplied executor and caches it as a
 * serialized object, forwarding decode progress to the listener. The async write rejects names
 * ending in .wma and reports onFailed for a null decode result, an IOException or an
 * InvalidInputException; otherwise it calls reportProgress(1.0) and then onCompelet. The static
 * write does the file work and can be called directly.
 */
package com.jalriren.cet6.wavefile;

import android.text.TextUtils;

import com.jalriren.cet6.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.concurrent.ExecutorService;

public class PcmWaveFileWriter implements IPcmWaveFileWriter {

	private static final String TAG = "PcmWaveFileWriter";

	@Override
	public void write(final String name, final String id,
					  final WriterProgressListener listener,
					  ExecutorService threadExecutorService) {
		// The listener is optional: every callback below is guarded by a null check.
		threadExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("fileWriter", "name=" + name);
					if (name.endsWith(".wma")) {
						if (listener != null) {
							listener.onFailed();
						}
						return;
					}
					PcmSoundFile soundFile = PcmSoundFile.create(name,
							new PcmSoundFile.ProgressListener() {
								@Override
								public boolean reportProgress(double fractionComplete) {
									if (listener != null) {
										listener.reportProgress(fractionComplete);
									}
									return true;
								}
							});
					// Only a listener is told about a null soundFile; nothing is written and
					// onCompelet is not called.
					if (soundFile == null) {
						if (listener != null) {
							listener.onFailed();
						}
						return;
					}
					PcmWaveFileInfo waveFormInfo = PcmWaveFileInfo.create(soundFile);
					// The static write catches its own IOException, so onCompelet is still called
					// even when the cache file could not be written.
					PcmWaveFileWriter.write(name, id, waveFormInfo);
					if (listener != null) {
						listener.reportProgress(1.0);
						listener.onCompelet(waveFormInfo);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailed();
					}
				} catch (PcmSoundFile.InvalidInputException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailed();
					}
				}
			}
		});
	}

	/**
	 * Replaces any existing cache file for fileName plus id, then serializes waveFormInfo into it;
	 * on an IOException the partial file is deleted. An empty or null fileName writes nothing.
	 */
	public static void write(String fileName, String id,
							 PcmWaveFileInfo waveFormInfo) {
		if (!TextUtils.isEmpty(fileName)) {
			String newFileName = Utils.convertSoundFileNameToWaveFileName(fileName);
			Log.d(TAG, "after rename file name =" + newFileName);
			synchronized (fileName) {
				File file = new File(newFileName + id);
				if (file.exists()) {
					file.delete();
				}
				// 写入数据
				try {
					ObjectOutputStream objectOutputStream = new ObjectOutputStream(
							new FileOutputStream(file));
					try {
						objectOutputStream.writeObject(waveFormInfo);
					} finally {
						objectOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (file.exists()) {
						file.delete();
					}
				}
				Log.d(TAG, "write compelete");
			}
		}

	}

	private boolean shouldDelete(PcmWaveFileInfo waveFormInfo) {
		return waveFormInfo == null
				|| waveFormInfo.getmSamplesPerFrame() < 1
				|| waveFormInfo.getmSampleRate() < 1
				|| waveFormInfo.getmFrameNumbers() < 1;
	}
}

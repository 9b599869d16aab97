/*
 * Downloads a lyric or archive file through the FileDownloader queue and, when the saved file is a
 * .zip, unpacks it with ZipExtractorTask. downloadZip picks the save path from the URL and passes
 * the context and path to the listener as tags 1 and 2. queueTarget then reports progress as
 * toasts and starts extraction on completion.
 */
package com.jalriren.cet6;

import android.content.Context;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.jalriren.cet6.crypt.CryptAES;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.ZipExtractorTask;

public class DownloadZipManager {
    /**
     * Lazily created single instance; volatile lets the double-checked locking in getInstance
     * publish it fully to other threads.
     */
    private static volatile DownloadZipManager instance;

    public static DownloadZipManager getInstance() {
        if (instance == null) {
            synchronized (DownloadZipManager.class) {
                if (instance == null) {
                    instance = new DownloadZipManager();
                }
            }
        }
        return instance;
    }



    public void downloadZip(String url, FileDownloader fileDownloader, Context context) {
        String newResult = url;
        // A URL not starting with http is decrypted with CryptAES before use, and the folder
        // choice below follows the decrypted address.
        if (!url.startsWith("http")) {
            newResult = CryptAES.AES_Decrypt("YOUR_AES_KEY", url);

        }
        String path = MusicUtil.getUserDir();

        String[] split = url.split("/");
        String fileName = null;
        if (newResult != null) {
            if (newResult.contains(".lrc")) {
                path = path + "lrc/";

            } else if (newResult.contains(".zip")) {
                if (split.length > 0) {
                    String s = split[split.length - 1];
                    if (s.endsWith(".zip")) {
                        fileName = s.replace(".zip", "");

                    }
                    path = path + "download/" + fileName + "/";
                }
            } else if (newResult.contains(".rar")) {
                if (split.length > 0) {
                    String s = split[split.length - 1];
                    if (s.endsWith(".rar")) {
                        fileName = s.replace(".rar", "");
                    }
                    path = path + "download/" + fileName + "/";
                }
            }
        }
        path = path + split[split.length - 1];

        FileDownloader.getImpl().create(newResult).setPath(path).setListener(queueTarget).setTag(1, context).setTag(2, path).asInQueueTask().enqueue();
        // Runs the queued tasks serially.
        FileDownloader.getImpl().start(queueTarget, true);
    }


    final FileDownloadListener queueTarget = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            Context context = (Context) task.getTag(1);
            Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Context context = (Context) task.getTag(1);
            // One toast per progress callback with the integer percentage: 30 of 120 bytes shows
            // 25%.
            Toast.makeText(context, soFarBytes * 100 / totalBytes + "%", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {

        }

        @Override
        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {

            Context context = (Context) task.getTag(1);
            Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
            String path = (String) task.getTag(2);
            String[] split = path.split("/");
            // Only .zip files are unpacked. They go into lrc/ when the path contains lrc, into the
            // user directory when it contains mp3, and otherwise next to the archive:
            // .../download/unit1/unit1.zip extracts into .../download/unit1/.
            if (path != null && path.endsWith(".zip")) {
                String p = "";
                if (path.contains("lrc")) {
                    p = MusicUtil.getUserDir() + "lrc/";
                } else if (path.contains("mp3")) {
                    p = MusicUtil.getUserDir();
                } else {
                    p = path.substring(0, path.length() - split[split.length - 1].length());
                }

                ZipExtractorTask task1 = new ZipExtractorTask(path, p, context, true, true);
                task1.execute();
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {

        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

}

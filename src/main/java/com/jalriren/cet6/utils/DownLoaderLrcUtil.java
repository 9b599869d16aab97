/*
 * Fetches a lyric file for a MusicBean in a given lyric type and passes the parsed LrcBean, or an
 * error message, to a DownLoaderListener. downLoaderLrc reuses an .lrc file already in the user
 * directory's lrc folder. Otherwise it downloads the file with OkHttpUtils, and the success
 * callback re-encodes it and parses it through the same getLrcBean step. Set the listener before
 * calling downLoaderLrc, because with none set, results and errors are dropped.
 */
package com.jalriren.cet6.utils;

import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class DownLoaderLrcUtil {

    private DownLoaderListener downLoaderListener;

    public void downLoaderLrc(MusicBean musicBean, int type) {

        if (musicBean == null) {
            if (downLoaderListener != null) {
                downLoaderListener.onError("没有该音频数据");
            }
            return;
        }

        String type_name = LrcParser.getLrcTypeName(type);

        // The cache name joins title, type name and id, so each song and lyric type gets its own
        // file.
        String filePath = MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + type_name + musicBean.getId() + ".lrc";
        File file = new File(filePath);

        if (file.exists()) {
            getLrcBean(filePath);
        } else {
            String lrcUrl = LrcParser.getLrcUrl(musicBean, type);
            // Directory and name are passed separately for FileCallBack. They must join to the
            // same path as filePath, or the next call would not find the cached file.
            downLrcFile(MusicUtil.getUserDir() + "lrc/", musicBean.getTitle() + type_name + musicBean.getId() + ".lrc", lrcUrl);
        }

    }

    private void getLrcBean(String filePath) {

        File tmpFile = new File(filePath + ".tmp");

        // Whether a ".tmp" file sits beside the lyric file is passed to the parser as a flag.
        LrcBean lrcBean = LrcParser.parserLrcFromFile(filePath, tmpFile.exists(), "DownLoaderLrcUtil");

        if (downLoaderListener != null) {
            downLoaderListener.onComplete(lrcBean);
        }

    }

    public void setDownLoaderListener(DownLoaderListener downLoaderListener) {
        this.downLoaderListener = downLoaderListener;
    }

    public void downLrcFile(final String dir, final String filename, String url) {

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(dir, filename) {
                    @Override
                    public void onResponse(File file, int id) {

                        // The downloaded file goes through encodeLrc before it is parsed.
                        LrcParser.encodeLrc(dir + filename);

                        getLrcBean(dir + filename);

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A download failure reports this fixed message and onComplete is not
                        // called.
                        if (downLoaderListener != null) {
                            downLoaderListener.onError("网络连接错误");
                        }
                    }
                });
    }

    public interface DownLoaderListener {
        void onComplete(LrcBean lrcBean);

        void onError(String msg);
    }

}

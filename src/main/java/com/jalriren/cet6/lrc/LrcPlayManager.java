/*
 * Loads and shows timed lyrics for the current track through one lazily created instance shared by
 * all screens. playLrc is the entry point: it stores the views and position, detects a track or
 * type change, and calls checkSongFile. That either reads the user's own lyric, parses a cached
 * file, or starts a download whose completed callback re-encodes, parses and shows the file.
 * getIndexByTime maps a position to a line index and setGeCi renders it. The loaded LrcBean is
 * pushed to the CustomView, RepeatControllView and MusicPlayService, which must be set through
 * setRepeatLine2 first.
 */
package com.jalriren.cet6.lrc;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.jalriren.cet6.crypt.CryptAES;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.CustomView;
import com.jalriren.cet6.views.RepeatControllView;

import java.io.File;
import java.io.IOException;

/**各个页面歌词管理类, 在这里进行歌词的展示和加载
 */

public class LrcPlayManager {
    /**
     * Created on the first getInstance call and then reused, so every caller shares the same lyric
     * state.
     */
    private static LrcPlayManager instance;
    private TextView geciText2;
    private String lrcUrl;
    private boolean isDownLrc = false;
    private LrcBean lrcBean;
    private MusicBean currentMusic;
    private boolean ischange;
    private String filePath = null;
    /**
     * Line last shown in normal playback, -1 when none; static so getLrcIndex can read it, and
     * playLrc returns early while the computed index equals it.
     */
    private static int index = -1;
    /**
     * Line held on screen in repeat mode; setIsStop compares it with index to decide whether to
     * redraw.
     */
    private int stopIndex;
    private int lrcStartTime;
    /**
     * Becomes true once repeat mode has frozen a line; setLrcType then ignores new positions until
     * user repeat or isMyLrcChange forces a redraw.
     */
    private boolean isStop = false;
    private CustomView customView;
    private TextView mainLrcId;
    private LrcChangeListener callback;
    private RepeatControllView repeatView;
    private Context context;
    /**
     * Type last applied: a different type passed to playLrc forces a reload, and the download
     * callback only shows a file whose type name matches it.
     */
    private int lastType;
    private TextSwitcher textSwitcher;
    private int currentTime;
    private boolean isRepeat;
    private LinearLayout moreGeCi;

    private LrcPlayManager() {
    }


    public static LrcPlayManager getInstance() {

        if (instance == null) {
            instance = new LrcPlayManager();
        }
        return instance;
    }

    public void setLrcChangeListener(LrcChangeListener callback) {
        this.callback = callback;
    }

    //    播放歌词
    public void playLrc(MusicBean musicInfo, TextSwitcher geci, int currentTime, int type, boolean isRepeat,
                        Context context, LinearLayout moreGeCi, TextView mainLrcId) {
        this.textSwitcher = geci;
        this.currentTime = currentTime;
        this.context = context;
        this.isRepeat = isRepeat;
        this.moreGeCi = moreGeCi;
        this.mainLrcId = mainLrcId;
        ischange = false;
        // Tracks are compared by object identity: the same MusicBean keeps the loaded lyrics, any
        // other object clears lrcBean so it is reloaded.
        if (this.currentMusic == null) {    //表明刚开始进入程序
            this.currentMusic = musicInfo;
            ischange = true;
        } else if (this.currentMusic == musicInfo) {    //此时表示不进行切歌操作
            ischange = false;
        } else {                        //表示点击了切歌
            this.ischange = true;
            lrcBean = null;
            this.currentMusic = musicInfo;
        }
        // Reload only when the type or track changed; otherwise only the shown line is updated
        // below. If checkSongFile started a download it returns false, so the listener is not
        // called here.
        if (type != lastType || this.ischange) {
            lastType = type;
            int time;
            if (checkSongFile(type)) {
                if (isRepeat) {
                    setLrcType(currentTime, isRepeat);
                } else {
                    time = getIndexByTime(currentTime);
                    setGeCi(time);
                }
                if (callback != null) {
                    callback.lrcChange(lrcBean == null ? false : true, false);
                }
            }
        }

        // Without lyrics, the views and service get a null bean only on type 0 or 5 or a track
        // change, and setGeCi(-1) clears the text.
        if (lrcBean == null) {
            if (type == 0 || this.ischange || type == 5) {
//              主要是当type==4  且不切歌 不进入
                if (customView != null) {
                    customView.setLrcBean(lrcBean, type);
                }

                if (repeatView != null) {
                    repeatView.setLrcBean(lrcBean, type);
                }
                MusicPlayService.setLrcBean(lrcBean,ischange);
            }
            setGeCi(-1);
        } else {

            // Example: with items at 0 and 4000, positions 1000 and then 2000 both give index 0,
            // so the second call returns early. It redraws only if the user's own lyric was just
            // reloaded.
            int index_tmp = getIndexByTime(currentTime);
            if (index_tmp == index) {
                if (isMyLrcChange) {
                    setGeCi(index);
                    isMyLrcChange = false;
                }
                return;
            }
            index = index_tmp;

            // In repeat mode index is updated but not shown, because the displayed line is left to
            // setLrcType and setIsStop.
            if (!isRepeat) {
                setGeCi(index);
            }
        }
    }
    public void setTempLrcType(boolean isEditLrc){
        repeatView.setTempLrcType(isEditLrc);
    }

    //设置显示哪一句歌词
    public void setGeCi(int time) {
        // Nothing happens until playLrc has supplied a TextSwitcher. -1 clears the text and shows
        // the bare track id. Any other value must be a valid item index; for index 2 the id gets
        // Utils.getFourDigits(3) appended. moreGeCi is shown when the content splits into more
        // than five CRLF parts.
        if(textSwitcher != null) {
            if (time == -1) {
                textSwitcher.setText("");
                mainLrcId.setText(currentMusic.getId());
            } else {
                String geCiText = lrcBean.items.get(time).content;
                mainLrcId.setText(currentMusic.getId() + Utils.getFourDigits(time + 1));
                String[] strings = geCiText.split("\r\n");
                if (strings.length > 5) {
                    moreGeCi.setVisibility(View.VISIBLE);
                } else {
                    moreGeCi.setVisibility(View.GONE);
                }
                textSwitcher.setText(Utils.getSpanned(geCiText));
            }
        }
    }

    /**
     * Set when the user's own lyric is loaded, so the current line is redrawn once even if its
     * index is unchanged; cleared after that redraw.
     */
    private boolean isMyLrcChange;

    /**
     * Looks up the line at startProgress + 300, so a position just before a line already selects
     * it: with items at 0 and 5000, progress 4800 gives index 1. A -1 result changes nothing. In
     * repeat mode without user repeat, the first call freezes stopIndex and later calls are
     * ignored while isStop stays true.
     */
    public void setLrcType(int startProgress, boolean isRepeatLine) {
        int copyStopIndex = getIndexByTime(startProgress + 300);
        if (copyStopIndex == -1) {

        } else {
            if (isRepeatLine) {
                if (MusicPlayService.getIsUserRepeat()) {
                    isStop = false;
                    stopIndex = copyStopIndex;
                    setGeCi(stopIndex);
                } else {
                    if (!isStop || isMyLrcChange) {
                        stopIndex = copyStopIndex;
                        setGeCi(stopIndex);
                        isStop = true;
                        isMyLrcChange = false;
                    }
                }
            } else {
                isStop = false;
                stopIndex = copyStopIndex;
                setGeCi(stopIndex);
            }
        }
    }

    //    设置当前是否暂停状态应该显示的歌词
    public void setIsStop(boolean isStop) {
        this.isStop = isStop;
        // Redraws the normal-play line only when it differs from the frozen repeat line.
        if (lrcBean != null && stopIndex != index) {
            setGeCi(index);
        }
    }


    /**
     * Scans backwards and returns the last item whose time is at or below pro, which assumes items
     * are in ascending time order. It returns -1 with no lyrics or when pro is before the first
     * item, and updates lrcStartTime only on a match.
     */
    private int getIndexByTime(int pro) {
        int copyStopIndex = -1;
        if (lrcBean == null || lrcBean.items.size() == 0) {
            return copyStopIndex;
        }
        for (int i = lrcBean.items.size() - 1; i >= 0; i--) {
            if (lrcBean.items.get(i).time <= pro) {
                lrcStartTime = lrcBean.items.get(i).time;
                copyStopIndex = i;
                break;
            }
        }
        return copyStopIndex;
    }

    public int getLrcStartTime() {
        return lrcStartTime;
    }


    /**
     * Returns true only when lyrics were loaded right away. Type -1 or having no track fails. Type
     * 4 with no track change reads the user's own lyric. Otherwise a remote URL is preferred over
     * the cached file; in that case the download starts, false is returned, and display waits for
     * the completed callback.
     */
    public boolean checkSongFile(int type) {
        boolean result = true;
        if (type == -1) {
            result = false;
        } else if (this.currentMusic == null) {
            result = false;
        } else if (!this.ischange && type == 4) {
            LrcBean myLrcBean = LrcParser.playMyLrc(this.currentMusic.getId(), this.currentMusic.getTitle());
            lrcBean = myLrcBean;
            if (lrcBean != null) {
                isMyLrcChange = true;
            } else {
                result = false;
            }
        } else {
            String type_name = LrcParser.getLrcTypeName(type);
            // The cache path is user dir + lrc/ + title + type name + id + .lrc; downLrcFile2
            // builds the same path, so the two must stay in step.
            filePath = MusicUtil.getUserDir() + "lrc/" + this.currentMusic.getTitle() + type_name + this.currentMusic.getId() + new
                    String(".lrc");
            File file = new File(filePath);
            Log.i("iii", "lrc地址=" + filePath + "是否存在=" + file.exists());
            lrcUrl = LrcParser.getLrcUrl(currentMusic, type);

            // Cleared before a source is chosen, so a bean from another type is not kept when
            // loading fails.
            lrcBean = null;
            if (lrcUrl != null) {
                Log.i("iii", lrcUrl + filePath);
                downLrcFile2(currentMusic.getTitle(), MusicUtil.getUserDir() + "lrc/", lrcUrl, type_name, currentMusic.getId());
                result = false;
            } else if (file.exists()) {
                // Whether a sibling .tmp file exists is passed to the parser as a flag.
                File tmpFile = new File(filePath + ".tmp");
                lrcBean = LrcParser.parserLrcFromFile(filePath, tmpFile.exists(),"LrcPlayManager2");  /*解析歌词文件*/
                // customView and repeatView are used here without a null check, so both must be
                // set before a type 0 or 5 load or a track change.
                if (type == 0 || this.ischange || type == 5) {
                    customView.setLrcBean(lrcBean, type);
                    repeatView.setLrcBean(lrcBean, type);
                    MusicPlayService.setLrcBean(lrcBean,ischange);
                }
                setUserRepeat();
            } else {
                result = false;
            }
        }
        return result;
    }

    /*异步下载歌词*/
    public void downLrcFile2(String filename, String dir, String url, String typeName, String musicId) {
        isDownLrc = true;
        String path = dir + filename + typeName + musicId + ".lrc";
        // Forces a fresh download to the cache path. The type name and path are attached as tags 0
        // and 1, which completed reads back.
        FileDownloader.getImpl().create(url).setPath(path).setForceReDownload(true).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                lrcUrl = null;
                String copyTypeName = (String) task.getTag(0);
                String filePath = (String) task.getTag(1);
                Log.d("lrcDown", copyTypeName + "---" + filePath + "-----" + typeName);
                String temPath = filePath + ".tmp";
                String tmpPath1 = filePath + ".tmp1";
                File encodeFile = new File(tmpPath1);
                File destination = new File(filePath);
                File tempFile = new File(temPath);
                // Stale .tmp and .tmp1 files are deleted and recreated empty. The encoded copy is
                // written to .tmp1 and renamed over the download, and the new .tmp makes the
                // parser flag true for this file.
                if (encodeFile.exists()) {
                    encodeFile.delete();
                }
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                try {
                    tempFile.createNewFile();
                    encodeFile.createNewFile();
                } catch (IOException e) {
                    Log.d("IOExceptionzzz", e.getMessage());
                    e.printStackTrace();
                }

                CryptAES.encodeFile(destination, encodeFile);
                encodeFile.renameTo(destination);
                // The result is applied only if the user has not moved on: the tagged type name
                // must match lastType and musicId the current track. Otherwise the file just stays
                // cached for a later checkSongFile.
                if (copyTypeName.equals(LrcParser.getLrcTypeName(lastType)) && currentMusic != null
                        && musicId.equals(currentMusic.getId())) {
                    File tmpFile = new File(filePath + ".tmp");
                    lrcBean = LrcParser.parserLrcFromFile(filePath, tmpFile.exists(),"LrcPlayManager3");  /*解析歌词文件*/
                    // An empty parse counts as having no lyrics, and repeat state is reconciled
                    // before returning.
                    if (lrcBean.items == null || lrcBean.items.size() == 0) {
                        lrcBean = null;
                        setUserRepeat();
                        return;
                    }
                    if (lastType == 0 || ischange || lastType == 5) {
                        customView.setLrcBean(lrcBean, lastType);
                        repeatView.setLrcBean(lrcBean, lastType);
                        MusicPlayService.setLrcBean(lrcBean,ischange);
                    }
                    setUserRepeat();

                    // Shows the line for the position saved by the last playLrc call, through
                    // stopIndex in repeat mode or index otherwise.
                    if (isRepeat) {
                        stopIndex = getIndexByTime(currentTime);
                        setGeCi(stopIndex);
                    } else {
                        index = getIndexByTime(currentTime);
                        setGeCi(index);
                    }
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Repeat state is reconciled even on failure. An error message containing 412
                // shows a re-login toast using the context from the last playLrc.
                setUserRepeat();
                if (e.getMessage() != null && e.getMessage().contains("412")) {
                    Toast.makeText(context, "登录过时,请重新登录", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        }).setTag(0, typeName).setTag(1, path).start();
    }

    public void setRepeatLine2(CustomView geciTextLine) {
        this.customView = geciTextLine;
    }

    public void setRepeatLine2(RepeatControllView geciTextLine) {
        this.repeatView = geciTextLine;
    }

    public LrcBean getLrcBean() {
        return lrcBean;
    }

    public int getLrcType() {
        return lastType;
    }

    /**
     * Both branches replay 500 before the saved time: a saved 8000 is looked up at 7500.
     * isFormWhere 0 applies the new type and ignores -1. Other sources act only when the type is
     * unchanged. They reload the user's own lyric and flag a redraw, and playLrc then skips
     * checkSongFile unless the track changed.
     */
    public void setLrcType2(int type, int isFormWhere) {
        if (isFormWhere == 0) {
            if (type == -1) {

            } else {
                playLrc(currentMusic, textSwitcher, currentTime - 500, type, isRepeat, context, moreGeCi, mainLrcId);
            }
        } else {
            if (type == lastType) {
                isMyLrcChange = true;
                lrcBean = LrcParser.playMyLrc(currentMusic.getId(), currentMusic.getTitle());
                playLrc(currentMusic, textSwitcher, currentTime - 500, type, isRepeat, context, moreGeCi, mainLrcId);
            }
        }
    }

    /**
     * Acts only while user repeat is on and the track just changed: it leaves repeat when no
     * lyrics were found, otherwise restarts it with -1.
     */
    private void setUserRepeat() {
        if (MusicPlayService.getIsUserRepeat() && ischange) {
            if (lrcBean == null) {
                MusicUtil.exitRepeat(context);
            } else {
                MusicUtil.startUserRepeat(context, -1);
            }
        }
    }

    public static int getLrcIndex() {
        return index;
    }

    /**
     * Reloads the type 5 file from the cache path and pushes it to both views and the service with
     * ischange false. It does nothing when the file is missing, and needs a current track and both
     * views set.
     */
    public void setTempLrcBean() {
        String type_name = LrcParser.getLrcTypeName(5);
        filePath = MusicUtil.getUserDir() + "lrc/" + this.currentMusic.getTitle() + type_name + this.currentMusic.getId() + new String
                (".lrc");
        File file = new File(filePath);
        if (file.exists()) {
            File tmpFile = new File(filePath + ".tmp");
            lrcBean = LrcParser.parserLrcFromFile(filePath, tmpFile.exists(),"LrcPlayManager4");  /*解析歌词文件*/

            customView.setLrcBean(lrcBean, 5);
            repeatView.setLrcBean(lrcBean, 5);
            MusicPlayService.setLrcBean(lrcBean,false);
        }
    }
}

/*
 * Downloads audio files for music entries into a per-entry folder under the user directory,
 * records each finished file as a DownloadEntity through the DAO, and refreshes the list adapters.
 * Single downloads started from a list row (startDownMusic2, startDownOneMusic) first pause every
 * running download and show a percentage in the row's TextView. On success they either play the
 * track or call back. Batch downloads go through downloadAllMusic, which queues only missing or
 * outdated files as a serial, Wi-Fi-only queue handled by queueTarget. Each queued completion
 * pauses everything, prepares the wave file, and then calls downloadAllMusic again with the
 * remembered list. The batch therefore advances one file per round, and files already on disk are
 * skipped.
 */
package com.jalriren.cet6;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.jalriren.cet6.dao.DownloadEntity;
import com.jalriren.cet6.dao.DownloadEntityDao;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.fragments.MusicFragment;
import com.jalriren.cet6.tree.MenuNode;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.PcmWaveFileHelper;
import com.jalriren.cet6.wavefile.IPcmWaveFileWriter;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownMusicManager {
    public int isDownload;
    private Context mContext;
    /**
     * Maps an entry to the TextView that shows its progress. An entry being present means a single
     * download for it is under way. Every end state (completed, paused, error, rejected path)
     * removes it so the entry can be started again.
     */
    private Map<MusicBean, TextView> mProgressView = new HashMap<>();

    private OnlineAdapter onlineAdapter;
    private OnlineAdapter favAdapter;
    private List<String> taskIds = new ArrayList<>();

    /**
     * Set only by the first downloadAllMusic call and never cleared. While it is non-null a batch
     * has been started, which lets stopDownloadMusicAll pause downloads and lets completions
     * resume the batch.
     */
    private FileDownloader fileDownloader;
    /**
     * Downloader and task of the latest startDownOneMusic call, kept so the next call can pause
     * the earlier task first.
     */
    private FileDownloader newFileDownloader;
    /**
     * List and listener of the first batch, reused each time the batch is resumed.
     */
    private List<MusicBean> musicBeanList;
    private MusicFragment.DownListener downListener;
    private BaseDownloadTask task;
    public DownMusicManager(Context mContxt) {
        mContext = mContxt;
    }

    /**
     * Only rebinds an entry that is already downloading, for example when its row view is
     * replaced, so progress goes to the current view. Unknown entries are ignored.
     */
    public void updateDownView(MusicBean key, TextView textView) {
        if (mProgressView.containsKey(key)) {
            mProgressView.put(key, textView);
        }
    }

    /**
     * Does nothing when the entry is already in mProgressView. Otherwise it pauses all downloads
     * and fetches the file to down/<parent_id>/<id>/<title><ext>. On success it saves the record,
     * refreshes the online list, plays the track and resumes any batch. With a null textView no
     * progress is shown and the entry is never tracked, so repeated calls are not blocked.
     */
    public void startDownMusic2(final MusicBean key, String parent_id, final TextView textView) {
        if (!mProgressView.containsKey(key)) {
            stopDownloadMusicAll();
            if (textView != null) {
                mProgressView.put(key, textView);
            }
            final String musicurl = key.getFileurl();
            if (!TextUtils.isEmpty(musicurl)) {
                String houzhui = musicurl.substring(musicurl.lastIndexOf("."));
                final String dir = MusicUtil.getUserDir() + "down/" +  parent_id + "/" + key.getId();
                final String filename = key.getTitle() + houzhui;
                // The canonical path must stay inside the down directory. A title or parent_id
                // that resolves elsewhere is refused like a missing file, and the entry is
                // untracked again.
                if (!isInDownDir(dir + "/" + filename)) {
                    if (textView != null) {
                        mProgressView.remove(key);
                    }
                    Toast.makeText(mContext, "没有该音频", Toast.LENGTH_SHORT).show();
                    return;
                }
                FileDownloader.getImpl().create(musicurl).setPath(dir + "/" + filename).setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (textView != null) {
                            try {
                                TextView tv = mProgressView.get(key);
                                MenuNode node = (MenuNode) tv.getTag();
                                // The row must still be tagged with a MenuNode whose music is this
                                // entry. If the view was reused for another entry, the mapping is
                                // dropped and progress stops showing there.
                                if (tv != null && node.music == key) {
                                    // Integer percentage plus one: 50 of 200 bytes gives 5000 /
                                    // 200 = 25, shown as 26%.
                                    mProgressView.get(key).setText((int) (soFarBytes * 100 / totalBytes) + 1 + "%");
                                }else{
                                    mProgressView.remove(key);
                                }
                            } catch (Exception e) {
                                // Any failure while updating the view, such as a tag of another
                                // type, only drops the mapping; the download itself goes on.
                                e.printStackTrace();
                                mProgressView.remove(key);
                            }
                        }

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Records the finished file with the entry's updatetime as its state;
                        // downloadAllMusic later compares this state to decide whether the file is
                        // outdated.
                        DownloadEntity entity = new DownloadEntity();
                        entity.setMusic_id(key.getId());
                        Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
                        entity.setMd5_name(md5FileNameGenerator.generate(filename));
                        entity.setFileurl(dir + "/" + filename);
                        entity.setState(key.updatetime);
                        // Stored on the bean as well, so later checks in downloadAllMusic see it
                        // without querying the DAO.
                        key.downloadEntity = entity;
                        DownloadEntityDao downloadEntityDao = MusicApplication.instance.getDaoSession().getDownloadEntityDao();
                        downloadEntityDao.insertOrReplace(entity);
                        if (textView != null) {
                            mProgressView.remove(key);
                        }
                        if (onlineAdapter != null) {
                            onlineAdapter.initAdapter();
                            onlineAdapter.sendOnItemListenerBroadcast();
                        }
                        // Playback starts only after the record is written and the list refreshed.
                        MusicUtil.startPlay(mContext, key);
                        MusicUtil.saveLastedMusic(mContext, key);
                        // Resumes the batch that this download paused when it started, if a batch
                        // was ever started.
                        if (fileDownloader != null) {
                            downloadAllMusic(musicBeanList, fileDownloader, downListener);
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (textView != null) {
                            mProgressView.remove(key);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        if (textView != null) {
                            mProgressView.remove(key);
                        }
                        Log.e("iii", String.valueOf(e.getMessage()));
                        Toast.makeText(mContext, "缓存失败，请检查网络是否连接" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                }).start();
            } else {
                if (textView != null) {
                    mProgressView.remove(key);
                }
                Toast.makeText(mContext, "没有该音频", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setOnlineAdapter(OnlineAdapter onlineAdapter) {

        this.onlineAdapter = onlineAdapter;
    }

    public void setFavAdapter(OnlineAdapter favAdapter) {
        this.favAdapter = favAdapter;
    }

    /**
     * Only the first call stores the downloader, list and listener; later calls, including resume
     * calls, keep those stored values. Each entry with a URL and a path inside the down directory
     * is handled by its disk and record state. A missing file is queued. A file without a record
     * gets a record only. An outdated file is deleted and queued again. A null or empty list
     * returns early, after the first-call values are stored.
     */
    public void downloadAllMusic(final List<MusicBean> musicBeens, FileDownloader fileDownloader, MusicFragment.DownListener downListener) {
        if (this.fileDownloader == null) {
            this.fileDownloader = fileDownloader;
            this.musicBeanList = musicBeens;
            this.downListener = downListener;
        }
        DownloadEntityDao downloadEntityDao = MusicApplication.instance.getDaoSession().getDownloadEntityDao();
        if (musicBeens == null || musicBeens.size() <= 0) {
            return;
        }
        for (MusicBean musicBean : musicBeens) {
            String musicurl = musicBean.getFileurl();
            if (!TextUtils.isEmpty(musicurl)) {
                final String houzhui = musicurl.substring(musicurl.lastIndexOf("."));
                final String dir = MusicUtil.getUserDir() + "down/" + musicBean.parent_id + "/" + musicBean.getId();
                final String filename = musicBean.getTitle() + houzhui;
                // Entries whose path leaves the down directory are skipped without notice.
                if (!isInDownDir(dir + "/" + filename)) {
                    continue;
                }
                File file = new File(dir + "/" + filename);
                if (!file.exists()) {

                    // Queued with Wi-Fi required. Tag 0 carries the listener and tag 1 the bean,
                    // and queueTarget reads both back.
                    FileDownloader.getImpl().create(musicBean.getFileurl()).setPath(dir + "/" + filename).setWifiRequired(true).setListener(queueTarget).setTag(0, downListener).setTag(1, musicBean).asInQueueTask().enqueue();
                } else if (musicBean.downloadEntity == null) {
                    DownloadEntity entity = new DownloadEntity();
                    entity.setMusic_id(musicBean.getId());
                    Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
                    entity.setMd5_name(md5FileNameGenerator.generate(filename));
                    entity.setFileurl(dir + "/" + filename);
                    entity.setState(musicBean.updatetime);
                    musicBean.downloadEntity = entity;
                    downloadEntityDao.insertOrReplace(entity);
                    if (onlineAdapter != null) {
                        onlineAdapter.initAdapter();
                    }
                } else if (!TextUtils.isEmpty(musicBean.downloadEntity.getState())) {
                    // A stored state that differs from updatetime marks the file as outdated. The
                    // file is deleted, its record removed, and it is queued with forced
                    // re-download. If the delete fails, nothing changes this round.
                    if (!musicBean.updatetime.equals(musicBean.downloadEntity.getState())) {
                        boolean delete = file.delete();
                        if (delete) {
                            downloadEntityDao.delete(musicBean.downloadEntity);
                            if (onlineAdapter != null) {
                                onlineAdapter.initAdapter();
                            }
                            if (favAdapter != null) {
                                favAdapter.initAdapter();
                            }
                            FileDownloader.getImpl().create(musicBean.getFileurl()).setPath(dir + "/" + filename).setWifiRequired(true).setForceReDownload(true).setListener(queueTarget).setTag(0, downListener).setTag(1, musicBean).asInQueueTask().enqueue();
                        }
                    }

                } else {
                    // no stored state: re-download unless the music has the base update time
                    if (!"1497801600".equals(musicBean.updatetime)) {
                        boolean delete = file.delete();
                        if (delete) {
                            downloadEntityDao.delete(musicBean.downloadEntity);
                            if (onlineAdapter != null) {
                                onlineAdapter.initAdapter();
                            }
                            FileDownloader.getImpl().create(musicBean.getFileurl()).setPath(dir + "/" + filename).setWifiRequired(true).setForceReDownload(true).setListener(queueTarget).setTag(0, downListener).setTag(1, musicBean).asInQueueTask().enqueue();
                        }
                    }
                }
            }
        }
        // Starts every task queued with queueTarget as a serial queue, so files are fetched one
        // after another.
        FileDownloader.getImpl().start(queueTarget, true);
    }

    /**
     * Pauses every task of the shared FileDownloader instance, single downloads included, but only
     * once a batch has been started.
     */
    public void stopDownloadMusicAll() {

        if (fileDownloader != null) {
            FileDownloader.getImpl().pauseAll();
        }

    }

    /**
     * Listener shared by all batch tasks. It reaches the UI only through the DownListener and bean
     * stored as tags 0 and 1.
     */
    final FileDownloadListener queueTarget = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            final MusicFragment.DownListener tag = (MusicFragment.DownListener) task.getTag(0);
            MusicBean musicBean = (MusicBean) task.getTag(1);
            if (tag != null) {
                // Shows the title of the entry now being fetched.
                tag.setMusicTitle(musicBean.getTitle());
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            final MusicFragment.DownListener tag = (MusicFragment.DownListener) task.getTag(0);
            // Skipped while the total size is 0. Otherwise it uses the same percentage-plus-one as
            // the single downloads: 30 of 60 bytes reports 51.
            if (tag != null && totalBytes != 0) {
                tag.setWifiProgress(soFarBytes * 100 / totalBytes + 1);
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {

        }

        @Override
        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {

            MusicBean musicBean = (MusicBean) task.getTag(1);
            // Rebuilds from the bean the same folder and file name that downloadAllMusic used, so
            // the record points at the downloaded file.
            String musicurl = musicBean.getFileurl();
            String houzhui = musicurl.substring(musicurl.lastIndexOf("."));
            String dir = MusicUtil.getUserDir() + "down/" + musicBean.parent_id + "/" + musicBean.getId();
            String filename = musicBean.getTitle() + houzhui;

            DownloadEntity entity = new DownloadEntity();
            entity.setMusic_id(musicBean.getId());
            Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
            entity.setMd5_name(md5FileNameGenerator.generate(filename));
            entity.setFileurl(dir + "/" + filename);
            entity.setState(musicBean.updatetime);
            musicBean.downloadEntity = entity;
            DownloadEntityDao downloadEntityDao = MusicApplication.instance.getDaoSession().getDownloadEntityDao();
            downloadEntityDao.insertOrReplace(entity);

            if (onlineAdapter != null) {
                onlineAdapter.initAdapter();
            }
            if (favAdapter != null) {
                favAdapter.initAdapter();
            }
            // Pauses the rest of the queue, so the next round starts only after the wave file for
            // this track has been handled.
            stopDownloadMusicAll();
            automaticPlotting(dir + "/" + filename, musicBean.getId());
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            final MusicFragment.DownListener tag = (MusicFragment.DownListener) task.getTag(0);
            if (tag != null) {
                tag.setMusicTitle("暂停下载");
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // A failure pauses the whole queue, and no resume is scheduled from here.
            stopDownloadMusicAll();
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }
    };

    /**
     * Created without a Looper argument, so it runs on the thread that built this manager. Message
     * 1 (wave written) and message 2 (writing failed) both resume the batch; the code is only
     * logged.
     */
    private Handler automaticPlottingHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (fileDownloader != null) {
                Log.e("msg", msg.what + "");
                downloadAllMusic(musicBeanList, fileDownloader, downListener);
            }
        }
    };

    /**
     * True only when the canonical form of path lies below the down directory. The trailing
     * separator keeps a sibling such as "downloads" from matching, and an I/O error while
     * resolving counts as outside.
     */
    private static boolean isInDownDir(String path) {
        try {
            String base = new File(MusicUtil.getUserDir() + "down").getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * If PcmWaveFileHelper reports the file is already playable, the batch resumes at once.
     * Otherwise the wave data is written first, and the handler resumes the batch when writing
     * ends, whether it succeeded or not.
     */
    private void automaticPlotting(String path, String musicID) {

        final boolean b = PcmWaveFileHelper.canPlay(path, musicID);
        if (b) {
            if (fileDownloader != null) {
                downloadAllMusic(musicBeanList, fileDownloader, downListener);
            }
        } else {
            PcmWaveFileHelper.write(path, musicID, new IPcmWaveFileWriter.WriterProgressListener() {
                @Override
                public void reportProgress(double progress) {

                }

                @Override
                public void onCompelet(PcmWaveFileInfo waveFormInfo) {

                    automaticPlottingHandle.sendEmptyMessage(1);
                }


                @Override
                public void onFailed() {

                    automaticPlottingHandle.sendEmptyMessage(2);
                }
            });

        }
    }

    /**
     * Uses the same path rules and single-download tracking as startDownMusic2, but the row's tag
     * must be the MusicBean itself. On success it only saves the record and hands the entry to
     * onDownCompletedListener, with no playback and no batch resume.
     */
    public void startDownOneMusic(final MusicBean key, String parent_id, final TextView textView, final InterfaceUtil.OnDownCompletedListener onDownCompletedListener) {
        if (!mProgressView.containsKey(key)) {
            stopDownloadMusicAll();
            if (textView != null) {
                mProgressView.put(key, textView);
            }
            final String musicurl = key.getFileurl();
            if (!TextUtils.isEmpty(musicurl)) {
                String houzhui = musicurl.substring(musicurl.lastIndexOf("."));
                final String dir = MusicUtil.getUserDir() + "down/" + parent_id + "/" + key.getId();
                final String filename = key.getTitle() + houzhui;
                if (!isInDownDir(dir + "/" + filename)) {
                    if (textView != null) {
                        mProgressView.remove(key);
                    }
                    Toast.makeText(mContext, "没有该音频", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Pauses the download started by the previous call of this method before task is
                // replaced.
                if (task != null && newFileDownloader != null) {
                    newFileDownloader.pause(task.getId());
                }
                newFileDownloader = FileDownloader.getImpl();
                task = newFileDownloader.create(musicurl).setPath(dir + "/" + filename).setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (textView != null) {
                            try {
                                TextView tv = mProgressView.get(key);
                                MusicBean musicBean = (MusicBean) tv.getTag();
                                if (tv != null && musicBean == key) {
                                    mProgressView.get(key).setText((int) (soFarBytes * 100 / totalBytes) + 1 + "%");
                                } else {
                                    mProgressView.remove(key);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mProgressView.remove(key);
                            }
                        }

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {

                        DownloadEntity entity = new DownloadEntity();
                        entity.setMusic_id(key.getId());
                        Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
                        entity.setMd5_name(md5FileNameGenerator.generate(filename));
                        // The record takes its path from the task, which is the path set when the
                        // task was created.
                        entity.setFileurl(task.getPath());
                        entity.setState(key.updatetime);
                        key.downloadEntity = entity;
                        DownloadEntityDao downloadEntityDao = MusicApplication.instance.getDaoSession().getDownloadEntityDao();
                        downloadEntityDao.insertOrReplace(entity);
                        if (textView != null) {
                            mProgressView.remove(key);
                        }
                        onDownCompletedListener.onComplete(key);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (textView != null) {
                            mProgressView.remove(key);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        if (textView != null) {
                            mProgressView.remove(key);
                        }
                        Toast.makeText(mContext, "缓存失败，请检查网络是否连接" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {

                    }
                });
                task.start();
            } else {
                if (textView != null) {
                    mProgressView.remove(key);
                }
                Toast.makeText(mContext, "没有该音频", Toast.LENGTH_SHORT).show();
            }
        }
    }

}

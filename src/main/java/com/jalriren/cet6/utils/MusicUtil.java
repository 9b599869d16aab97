/*
 * Static helpers for local audio and the playback service. The yc_cet6 folder on external storage
 * is scanned into a flat list of MenuNode entries linked by pId; file nodes become MusicBean
 * lists, and favorites are marked from the database. Playback commands are not run here: each is
 * an Intent with extras sent to MusicPlayService through startService, while play-mode changes go
 * out as a broadcast. Last progress, last music path and play mode live in the musicTool
 * SharedPreferences file. Favorites, recent plays and seek history live in tables reached through
 * MusicApplication.instance's DAO session.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.bean.FileBean;
import com.jalriren.cet6.dao.DaoSession;
import com.jalriren.cet6.dao.FavoriteEntity;
import com.jalriren.cet6.dao.FavoriteEntityDao;
import com.jalriren.cet6.dao.LastedEntity;
import com.jalriren.cet6.dao.LastedEntityDao;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.MusicBeanDao;
import com.jalriren.cet6.dao.MusicHistory;
import com.jalriren.cet6.dao.MusicHistoryDao;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.tree.MenuNode;
import com.jalriren.cet6.tree.TreeHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放工具类，操作播放服务
 */
public class MusicUtil {

    /**
     * All preference helpers below read and write this one private file under the three keys that
     * follow; renaming a key leaves values saved under the old one unread.
     */
    private static final String SHARED_PREFERENCES_NAME = "musicTool";
    private static final String SHARED_PROGRESS_KEY = "progress";
    private static final String SHARED_MUSIC_KEY = "music";
    private static final String PLAY_MODE_KEY = "play_mode";


    private List<FileBean> mDatas2 = new ArrayList<>();
    private List<FileBean> mDatas3 = new ArrayList<>();
    private List<FileBean> mDatas4 = new ArrayList<>();
    private List<FileBean> mDatas5 = new ArrayList<>();

    int index = 0;


    /**
     * 获取所有本地音乐文件
     */
    public static void getAllMp3(Context context, ArrayList<MusicBean> datalist, List<MenuNode> menuNode) {
        // Both output lists are cleared first, so the caller's lists are refilled rather than
        // appended to.
        menuNode.clear();
        datalist.clear();
        try {
            MusicUtil.createUserDir(context);
            // When external storage is not mounted, getUserDir returns null and new File(null)
            // throws NullPointerException. The catch below then leaves menuNode empty; a failure
            // mid-scan keeps whatever nodes were already added.
            String userDir = MusicUtil.getUserDir();
            File file = new File(userDir);
            // The root gets pid "0". convertFile2Menu does not add the yc_cet6 folder itself, and
            // gives its direct children pId "0".
            convertFile2Menu("0", file, menuNode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty pid makes getMusicFromMenuNode return every file node, in the order the scan
        // added them.
        datalist.addAll(MusicUtil.getMusicFromMenuNode(menuNode, ""));
        MusicUtil.checkMusicFavority(datalist);
    }

    /**
     * Recursively walks path and appends one MenuNode per file ending in lowercase ".mp3"; no
     * directory nodes are added. Each node's pId is the name, not the full path, of its folder.
     * menuNode is not cleared, so repeated calls add to it, and createUserDir runs again on each
     * recursive call.
     */
    public static void getPathMp3(Context context, String path, List<MenuNode> menuNode) {
        MusicUtil.createUserDir(context);
        String userDir = path;
        File file = new File(userDir);
        String fileName = file.getName();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                int count = files.length;
                for (int i = 0; i < count; i++) {
                    if (files[i].isDirectory()) {
                        getPathMp3(context, files[i].getPath(), menuNode);
                    } else {
                        if (files[i].getPath().endsWith(".mp3")) {
                            MusicBean musicBean = new MusicBean();
                            musicBean.setUrl(files[i].getAbsolutePath());
                            musicBean.setFileurl(files[i].getAbsolutePath());
                            musicBean.setSize(files[i].length());
                            musicBean.setIslocal(true);
                            Md5FileNameGenerator generator = new Md5FileNameGenerator();
                            // The id is derived from the absolute path by Md5FileNameGenerator, so
                            // the same file gets the same id on every scan; favorites and recent
                            // plays match on that id.
                            musicBean.setId(generator.generate(files[i].getAbsolutePath()));
                            musicBean.setDuration(0);
                            String title = files[i].getName();
                            // Strips the last extension only when the dot is past index 0:
                            // "unit1.mp3" gives "unit1", while ".mp3" stays ".mp3".
                            if (title.lastIndexOf(".") > 0)
                                title = title.substring(0, title.lastIndexOf("."));
                            musicBean.setTitle(title);
                            musicBean.setSelected(false);
                            MenuNode fileNode = new MenuNode();
                            fileNode.children = false;
                            fileNode.isMenu = false;
                            fileNode.name = title;
                            fileNode.id = files[i].getAbsolutePath();
                            fileNode.music = musicBean;
                            fileNode.pId = fileName;
                            menuNode.add(fileNode);
                        }
                    }
                }
            }
        }
    }

    /**
     * 递归遍历所有的文件目录，转换为树结构
     */
    public static void convertFile2Menu(String pid, File file, List<MenuNode> menuNodes) {
        // Directories become menu nodes with id set to their absolute path and isMenu true;
        // anything reaching the else branch becomes a playable file node.
        if (file.isDirectory()) {
            MenuNode dirNode = new MenuNode();
            dirNode.id = file.getAbsolutePath();
            dirNode.pId = pid;
            dirNode.name = file.getName();
            dirNode.realNode = null;
            dirNode.isMenu = true;
            dirNode.isExpend = false;

            //根目录yc_cet6本身不作为节点加入
            if (!"yc_cet6".equals(dirNode.name)) {
                menuNodes.add(dirNode);
            }

            // The filter rejects empty names and the exact names apk, lrc and down. A name with a
            // dot passes only if the text from its last dot matches the list, ignoring case; a
            // name without a dot passes only if it is a directory. So "Lesson.MP3" passes,
            // "notes.txt" fails, and a folder named "unit.1" is dropped because ".1" is not in the
            // list.
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (!TextUtils.isEmpty(filename) && !"apk".equals(filename) && !"lrc".equals(filename) && !"down".equals(filename)) {//过滤apk、lrc和down
                        if (filename.contains(".")) {
                            String sa[] = new String[]{".MIDI", ".mp3", ".aac", ".m4a", ".ogg", ".wav", ".wma", ".tta", "mpc", ".mp4", ".mac", ".mod", ".mid", ".dts", ".aa"};
                            for (String s : sa) {
                                String substring = filename.substring(filename.lastIndexOf("."));
                                if (s.equalsIgnoreCase(substring))
                                    return true;
                            }
                            return false;
                        }
                    } else {
                        return false;
                    }
                    File f = new File(dir, filename);
                    if (f.isDirectory())
                        return true;

                    //只保留音频文件和目录
                    return false;
                }
            });
            // Any remaining entries are reordered so audio files come first and subdirectories
            // after, each group keeping its listFiles order.
            if (files != null && files.length > 0) {
                dirNode.children = true;
                File[] files1 = new File[files.length];
                File[] files2 = new File[files.length];

                // f1 and f2 hold the last-used index in each array, starting at -1; adding one
                // afterwards turns them into counts.
                int f1 = -1;
                int f2 = -1;

                for (File f : files) {
                    if (f.isDirectory()) {
                        files2[++f2] = f;
                    } else {
                        files1[++f1] = f;
                    }
                }

                f1 = f1 + 1;
                f2 = f2 + 1;

                // Example: [dirA, x.mp3, dirB, y.wav] gives f1 = 2 and f2 = 2, so files becomes
                // [x.mp3, y.wav, dirA, dirB].
                for (int i = 0; i < files.length; i++) {
                    if (i < f1) {
                        files[i] = files1[i];
                    } else if (i - f1 < f2) {
                        files[i] = files2[i - f1];
                    }
                }
            } else {
                dirNode.children = false;
            }

            // Children of the yc_cet6 root get pId "0", so they show as top-level nodes. Children
            // of any other folder get that folder's absolute path, which equals its own node id
            // and links them under it.
            String spid = "0";
            for (File f : files) {
                if (!"yc_cet6".equals(dirNode.name))
                    spid = file.getAbsolutePath();
                // Recursion is depth-first, so each directory node is added before its contents
                // and the list is a pre-order walk of the tree.
                convertFile2Menu(spid, f, menuNodes);
            }
        } else {
            // The file node is built as in getPathMp3, except that pId is the pid passed in rather
            // than the folder name.
            MusicBean musicBean = new MusicBean();
            musicBean.setUrl(file.getAbsolutePath());
            musicBean.setFileurl(file.getAbsolutePath());
            musicBean.setSize(file.length());
            musicBean.setIslocal(true);
            Md5FileNameGenerator generator = new Md5FileNameGenerator();
            musicBean.setId(generator.generate(file.getAbsolutePath()));
            musicBean.setDuration(0);
            String title = file.getName();
            if (title.lastIndexOf(".") > 0)
                title = title.substring(0, title.lastIndexOf("."));
            musicBean.setTitle(title);
            musicBean.setSelected(false);
            MenuNode fileNode = new MenuNode();
            fileNode.children = false;
            fileNode.isMenu = false;
            fileNode.name = title;
            fileNode.id = file.getAbsolutePath();
            fileNode.music = musicBean;
            fileNode.pId = pid;
            menuNodes.add(fileNode);
        }
    }

    public static void createUserDir(Context context) {
        // The folder is created only when external storage reports MEDIA_MOUNTED, and mkdirs also
        // builds missing parents. Otherwise a long toast is shown and nothing is created.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File file = new File(MusicUtil.getUserDir());
            if (!file.exists())
                file.mkdirs();
        } else {
            Toast.makeText(context, "sd不可用", Toast.LENGTH_LONG).show();
        }
    }

    public static String getUserDir() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            // Returns the yc_cet6 folder with a trailing slash, or null when storage is not
            // mounted; callers building a File from it must handle that null.
            return Environment.getExternalStorageDirectory() + "/yc_cet6/";
        } else {
            return null;
        }
    }


    /**
     * 开始播放本地还是网络都是同一个方法
     */
    public static void startPlay(final Context context, final MusicBean bean) {
        // Like the other bean-based commands, this goes through controlPlay with progress 0, so it
        // is dropped while MusicPlayService.isPrepare is true.
        MusicUtil.controlPlay(context, bean, 0, MusicPlayService.PLAY_MSG);
    }

    /**
     * 暂停播放本地还是网络都是同一个方法
     */
    public static void pausePlay(final Context context, final MusicBean bean) {
        MusicUtil.controlPlay(context, bean, 0, MusicPlayService.PAUSE_MSG);
    }

    /**
     * 暂停播放本地还是网络都是同一个方法
     */
    public static void stopPlay(final Context context, final MusicBean bean) {
        MusicUtil.controlPlay(context, bean, 0, MusicPlayService.PAUSE_MSG);
    }

    /**
     * 继续播放本地还是网络都是同一个方法
     */
    public static void continuePlay(final Context context, final MusicBean bean) {
        MusicUtil.controlPlay(context, bean, 0, MusicPlayService.CONTINUE_MSG);
    }

    /**
     * 上一首
     */
    public static void priviousPlay(Context context) {
        // Commands without a bean skip controlPlay's checks: the Intent carries only the MSG code
        // and is sent even while the service is preparing.
        Intent service = new Intent(context, MusicPlayService.class);
        service.putExtra("MSG", MusicPlayService.PRIVIOUS_MSG);
        context.startService(service);
    }

    /**
     * 下一首
     */
    public static void nextPlay(Context context) {
        Intent service = new Intent(context, MusicPlayService.class);
        service.putExtra("MSG", MusicPlayService.NEXT_MSG);
        context.startService(service);
    }

    /**
     * 快进
     */
    public static void kuaiJin(Context context) {
        Intent service = new Intent(context, MusicPlayService.class);
        service.putExtra("MSG", MusicPlayService.KUAIJIN);
        context.startService(service);
    }

    /**
     * 快退
     */
    public static void kuaiTui(Context context) {
        Intent service = new Intent(context, MusicPlayService.class);
        service.putExtra("MSG", MusicPlayService.KUAITUI);
        context.startService(service);
    }

    /**
     * 音乐播放完后的处理
     */
    public static void musicCompletion(Context context, int completion) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("MSG", MusicPlayService.COMPLETION);
        // The completion value goes along under "type" for the service to read.
        intent.putExtra("type", completion);
        context.startService(intent);
    }

    /**
     * 刷新播放时间
     */
    public static void refreshProgress(Context context, MusicBean bean, int currentTime) {
        // Unlike the other controlPlay callers, this passes currentTime on as the "progress"
        // extra.
        MusicUtil.controlPlay(context, bean, currentTime, MusicPlayService.PROGRESS_CHANGE);
    }

    /**
     * 刷新当前播放时间
     */
    public static void currentProgress(Context context, MusicBean bean) {
        MusicUtil.controlPlay(context, bean, 0, MusicPlayService.PLAYING_MSG);
    }

    /**
     * 开始区间复读
     */
    public static void startRepeat(Context context, MusicBean bean, int start, int end) {
        // Repeat commands use a "repeat" extra instead of MSG: 1000 here, together with start and
        // end, and 1001 in exitRepeat.
        Intent service = new Intent(context, MusicPlayService.class);
        service.putExtra("repeat", 1000);
        service.putExtra("start", start);
        service.putExtra("end", end);
        context.startService(service);
    }

    /**
     * 开始用户复读
     */
    public static void startUserRepeat(Context context, int which) {
        // Uses its own "userRepeater" extra, with which passed under "type".
        Intent service = new Intent(context, MusicPlayService.class);
        service.putExtra("userRepeater", 1002);
        service.putExtra("type", which);
        context.startService(service);
    }

    /**
     * 设置填空题播放的起止时间
     */
    public static void setFillQuestionPlay(Context context, int startTime, int endTime) {
        Intent intent = new Intent(context, MusicPlayService.class);
        // The fillQuestionPlay flag marks this Intent as a fill-question time range, separate from
        // the fillQuestion flag used by setFillQuestionModel.
        intent.putExtra("fillQuestionPlay", true);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        context.startService(intent);
    }

    /**
     * 设置填空模式
     */
    public static void setFillQuestionModel(Context context, boolean isFill) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.putExtra("fillQuestion", true);
        intent.putExtra("fillQuestionModel", isFill);
        context.startService(intent);
    }

    /**
     * 退出复读
     */
    public static void exitRepeat(Context context) {
        Intent service = new Intent(context, MusicPlayService.class);
        service.putExtra("repeat", 1001);
        context.startService(service);
    }

    /**
     * 控制播放
     */
    private static void controlPlay(Context context, MusicBean bean, int time, int type) {
        // Nothing is sent when bean or context is null, or while MusicPlayService.isPrepare is
        // true.
        if (bean != null && context != null) {
            if (!MusicPlayService.isPrepare) {
                // Utils.startMusicTime is called first, before the list lookup, each time a
                // command is about to be built.
                Utils.startMusicTime(context);
                int i = 0;
                // The service's track list is searched by id for the position to send. If the bean
                // is not in it, position 0 is sent; if the list is null, no Intent goes out.
                // Example: ids [a, b, c] with bean id c sends listPosition 2.
                List<MusicBean> list = MusicPlayService.getAllMP3(context);
                if (list != null) {
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j) != null) {
                            if (list.get(j).getId().equals(bean.getId())) {
                                i = j;
                                break;
                            }
                        }
                    }
                    Intent service = new Intent(context, MusicPlayService.class);
                    service.putExtra("listPosition", i);
                    service.putExtra("progress", time);
                    service.putExtra("MSG", type);
                    context.startService(service);
                }
            }
        }
    }


    /**
     * 设置为单曲循环
     */
    public static void setPlayModeSigleCycle(Context context) {
        // Mode numbers 1 to 4 map to single cycle, list cycle, order play and shuffle. These
        // setters only broadcast; saving the choice is left to savePlayMode.
        MusicUtil.setPlayMode(context, 1);
    }

    /**
     * 设置为列表循环
     */
    public static void setPlayModeAllCycle(Context context) {
        MusicUtil.setPlayMode(context, 2);
    }

    /**
     * 设置为顺序播放
     */
    public static void setPlayModeOrderPlay(Context context) {
        MusicUtil.setPlayMode(context, 3);
    }

    /**
     * 设置为随机播放
     */
    public static void setPlayModeShufflePlay(Context context) {
        MusicUtil.setPlayMode(context, 4);
    }

    private static void setPlayMode(Context context, int which) {
        // Sent as a broadcast with the CTL_ACTION action, not through startService, so only a
        // receiver registered for that action sees it.
        Intent intent = new Intent("com.jalriren.cet6.action.CTL_ACTION");
        intent.putExtra("control", which);
        context.sendBroadcast(intent);
    }

    /**
     * 存储上一首播放进度
     */
    public static void setLastPlayProgress(Context context, int progress) {
        SharedPreferences share = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is stored when the method returns, at the
        // cost of blocking the calling thread.
        share.edit().putInt(SHARED_PROGRESS_KEY, progress).commit();
    }

    /**
     * 获取上一首播放进度
     */
    public static int getLastPlayProgress(Context context) {
        SharedPreferences share = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet.
        int progress = share.getInt(SHARED_PROGRESS_KEY, 0);
        return progress;
    }

    /**
     * 存储上一首播放音乐的路径
     */
    public static void setLastPlayMusicUri(Context context, String uri) {
        SharedPreferences share = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        share.edit().putString(SHARED_MUSIC_KEY, uri).commit();
    }

    /**
     * 获取上一首播放音乐的路径
     */
    public static String getLastPlayMusicUri(Context context) {
        SharedPreferences share = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns null when no path has been saved.
        String uri = share.getString(SHARED_MUSIC_KEY, null);
        return uri;
    }

    /**
     * 获取播放模式
     *
     * @return 默认为列表循环
     */
    public static int getPlayMode(Context context) {
        SharedPreferences share = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Defaults to 2, the same value setPlayModeAllCycle sends.
        int mode = share.getInt(PLAY_MODE_KEY, 2);
        return mode;
    }

    /**
     * 存储播放模式
     */
    public static void savePlayMode(Context context, int play_mode) {
        SharedPreferences share = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        share.edit().putInt(PLAY_MODE_KEY, play_mode).commit();
    }

    /**
     * 删除一个歌曲
     */
    public static boolean deleteMusicFile(MusicBean musicBean) {
        boolean result = false;
        // Needs a non-null bean with a url; otherwise nothing is touched and false is returned.
        if (musicBean != null && musicBean.getUrl() != null) {
            String filePath = musicBean.getUrl();
            File file = new File(filePath);
            if (file.exists()) {
                // A missing file is not an error: the database cleanup below still runs.
                file.delete();
            }
            DaoSession ds = MusicApplication.instance.getDaoSession();
            FavoriteEntityDao favorityDao = ds.getFavoriteEntityDao();
            // Removes the favorite keyed by the bean's id and, next, every recent-play row whose
            // Mid equals it, so the track leaves both lists.
            favorityDao.deleteByKey(musicBean.getId());

            LastedEntityDao lastedDao = ds.getLastedEntityDao();
            lastedDao.queryBuilder().where(LastedEntityDao.Properties.Mid.eq(musicBean.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
            // true means the bean was usable, not that a file existed.
            result = true;
        }
        return result;
    }

    /**
     * 添加或删除一个收藏
     */
    public static void addOrDeleteLocalFavority(MusicBean musicBean) {
        // The direction comes from the bean's isfav. "1" inserts or replaces a favorite row with
        // id, url and title; any other value, null included, deletes by id. Callers must update
        // isfav before calling.
        if (musicBean != null) {
            DaoSession ds = MusicApplication.instance.getDaoSession();
            FavoriteEntityDao favorityDao = ds.getFavoriteEntityDao();
            FavoriteEntity favority = new FavoriteEntity();
            favority.setId(musicBean.getId());
            favority.setFileurl(musicBean.getUrl());
            favority.setTitle(musicBean.getTitle());
            if ("1".equals(musicBean.getIsfav())) {
                favorityDao.insertOrReplace(favority);
            } else {
                favorityDao.deleteByKey(musicBean.getId());
            }
        }
    }

    /**
     * 根据收藏库检查当前音乐是否被收藏
     */
    public static void checkMusicFavority(List<MusicBean> musicList) {
        // Matches are marked by setting isfav to "1" but never cleared, so beans already marked
        // stay marked even when their favorite row is gone. Because of the break, only the first
        // bean with a given id is marked per favorite.
        if (musicList != null && musicList.size() != 0) {
            DaoSession ds = MusicApplication.instance.getDaoSession();
            FavoriteEntityDao favorityDao = ds.getFavoriteEntityDao();
            List<FavoriteEntity> favoritys = favorityDao.loadAll();
            for (FavoriteEntity fe : favoritys) {
                for (MusicBean mb : musicList) {
                    if (mb.getId() != null) {
                        if (mb.getId().equals(fe.getId())) {
                            mb.setIsfav("1");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the MusicBean of each non-menu node that has one. An empty or null pid takes all of
     * them; otherwise only nodes whose pId equals pid exactly. For a folder from convertFile2Menu,
     * pass its absolute path, or "0" for files directly under yc_cet6.
     */
    public static ArrayList<MusicBean> getMusicFromMenuNode(List<MenuNode> oldMenu, String pid) {
        ArrayList<MusicBean> musicList = new ArrayList<>();
        for (MenuNode m : oldMenu) {
            if (m.music != null && !m.isMenu) {
                if (TextUtils.isEmpty(pid)) {
                    musicList.add(m.music);
                } else if (pid.equals(m.pId)) {
                    musicList.add(m.music);
                }
            }
        }
        return musicList;
    }

    /**
     * 保存最后播放的50个
     */
    public static void saveLastedMusic(Context context, MusicBean music) {
        // Skipped for a null bean or while MusicPlayService.isPrepare is true.
        if (music != null && !MusicPlayService.isPrepare) {
            Utils.setPlayLastMusicBean(context, music);
            MusicBeanDao musicDao = MusicApplication.instance.getDaoSession().getMusicBeanDao();
            // The bean is saved with selected false, then set to true in memory, so the stored
            // copy does not carry the selection flag while the caller's object does.
            music.setSelected(false);
            musicDao.insertOrReplace(music);

            music.setSelected(true);
            LastedEntityDao lastedDao = MusicApplication.instance.getDaoSession().getLastedEntityDao();
            // Recent rows are read in descending Id order, the same order getLastedMusicList uses.
            List<LastedEntity> lastedList = lastedDao.queryBuilder().orderDesc(LastedEntityDao.Properties.Id).build().list();
            // When more than 50 rows exist, the row at index 50 in this order is deleted.
            if (lastedList != null && lastedList.size() > 50) {
                lastedDao.delete(lastedList.get(50));
            }
            // Earlier rows for the same track are removed before the insert, so a replayed track
            // keeps a single row, the one inserted below.
            for (LastedEntity l : lastedList) {
                if (l.getMid().equals(music.getId())) {
                    lastedDao.delete(l);
                }
            }

            LastedEntity lastedEntity = new LastedEntity();
            lastedEntity.setMid(music.getId());
            lastedDao.insert(lastedEntity);
        }
    }

    /**
     * 获取最后一次播放50个
     */
    public static void getLastedMusicList(ArrayList<MusicBean> result, List<FileBean> localList) {
        // Appends to result without clearing it, following the descending Id order of the
        // recent-play rows; rows that match no bean are skipped.
        LastedEntityDao lastedDao = MusicApplication.instance.getDaoSession().getLastedEntityDao();
        List<LastedEntity> lastedList = lastedDao.queryBuilder().orderDesc(LastedEntityDao.Properties.Id).build().list();
        MusicBeanDao musicDao = MusicApplication.instance.getDaoSession().getMusicBeanDao();
        List<MusicBean> musicList = musicDao.loadAll();
        if (result == null) {
            result = new ArrayList<>();
        }
        for (LastedEntity l : lastedList) {
            // Ids made only of digits are looked up among stored MusicBean rows. Any other id is
            // looked up in localList's music, so a local track must be in that list to be
            // returned.
            if (TextUtils.isDigitsOnly(l.getMid())) {
                for (MusicBean m : musicList) {
                    if (m.getId().equals(l.getMid())) {
                        result.add(m);
                        break;
                    }
                }
            } else {
                for (FileBean m : localList) {
                    if (m.music != null) {
                        if (m.music.getId().equals(l.getMid())) {
                            result.add(m.music);
                            break;
                        }
                    }
                }
            }

        }
        // The filled list is then passed to TreeHelper.checkMusicDownload.
        TreeHelper.checkMusicDownload(result);
    }

    /**
     * 获取音乐进度
     */
    public static int getMusicSeek(MusicBean temp) {
        int result = 0;
        // Returns the seek of the first MusicHistory row for the bean's id, or 0 when the bean is
        // null, its id is empty, or no row exists.
        if (temp != null && !TextUtils.isEmpty(temp.getId())) {
            MusicHistoryDao dao = MusicApplication.instance.getDaoSession().getMusicHistoryDao();
            List<MusicHistory> mh = dao.queryBuilder().where(MusicHistoryDao.Properties.Mid.eq(temp.getId())).build().list();
            if (mh != null && mh.size() > 0) {
                result = mh.get(0).getSeek();
            }
        }
        return result;
    }

    /**
     * Same marking as checkMusicFavority, applied to each FileBean's music. Entries without music
     * or id are skipped, and nothing is ever unmarked.
     */
    public static void setFav(List<FileBean> munnode) {
        DaoSession ds = MusicApplication.instance.getDaoSession();
        FavoriteEntityDao favorityDao = ds.getFavoriteEntityDao();
        List<FavoriteEntity> favoritys = favorityDao.loadAll();
        for (FavoriteEntity fe : favoritys) {
            for (FileBean mb : munnode) {
                if (mb.music != null && mb.music.getId() != null) {
                    if (mb.music.getId().equals(fe.getId())) {
                        mb.music.setIsfav("1");
                        break;
                    }
                }
            }
        }
    }

    public boolean isFile(String path) {
        File file = new File(path);
        return file.isDirectory();
    }

    /**
     * 根据扩展名判断是否为音频文件
     */
    public static boolean isMusic(File file) {
        // Compares the text from the last dot, dot included, with the same list as
        // convertFile2Menu's filter, ignoring case. "Talk.MP3" gives ".MP3" and matches,
        // "a.tar.gz" gives ".gz" and does not, and a name without a dot is never music.
        String name = file.getName();
        if (name.contains(".")) {
            String sa[] = new String[]{".MIDI", ".mp3", ".aac", ".m4a", ".ogg", ".wav", ".wma", ".tta", "mpc", ".mp4", ".mac", ".mod", ".mid", ".dts", ".aa"};
            for (String s : sa) {
                String substring = name.substring(name.lastIndexOf("."));
                if (s.equalsIgnoreCase(substring))
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Flattens the course list of each OnlineUtils into one new list, in input order.
     */
    public static ArrayList<MusicBean> getAllMusic(ArrayList<OnlineUtils> onlineUtils) {
        ArrayList<MusicBean> musicBeens = new ArrayList<MusicBean>();
        for (OnlineUtils utils : onlineUtils) {
            musicBeens.addAll(utils.course);
        }
        return musicBeens;
    }
}

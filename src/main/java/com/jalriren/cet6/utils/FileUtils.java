/*
 * Scans storage folders into flat lists of FileBean entries, each with an id, a parent id and, for
 * audio files, a MusicBean. It also offers small helpers for renaming, charset detection and UTF-8
 * writing. getData walks at most three folder levels, one level at a time, keeping folders and
 * files in the mDatas lists and the fileList set, which getFiles, getTwoFiles and getThreeFiles
 * fill. getMusicBeanFiles recurses with no depth limit through getMusicFiles, looks up a stored
 * file URL in the database and numbers entries with the id field. Both results start with an
 * "添加文件" entry that has an empty path.
 */
package com.jalriren.cet6.utils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.bean.FileBean;
import com.jalriren.cet6.bean.MusicBeanCopy;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.MusicBeanDao;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mozilla.universalchardet.UniversalDetector;

public class FileUtils {

    /**
     * Result of getMusicBeanFiles. It is replaced on each call and appended to by getMusicFiles
     * during the recursion.
     */
    private List<FileBean> musicFileBeans;

    /**
     * Working lists for getData. mDatas2 gathers top-level folders and then every converted file.
     * mDatas3 first holds yc_cet6 and download folders and later the second level. mDatas4 holds
     * the third-level files.
     */
    private List<FileBean> mDatas2 = new ArrayList<>();
    private List<FileBean> mDatas3 = new ArrayList<>();
    private List<FileBean> mDatas4 = new ArrayList<>();
    private List<FileBean> mDatas5 = new ArrayList<>();
    /**
     * Audio files found by the scan helpers that have not yet become FileBeans. Because it is a
     * HashSet, they are converted in an order that need not match the folder listing.
     */
    private Set<MusicBeanCopy> fileList=new HashSet<>();

    /**
     * Id counter for getData. It restarts on each call and goes up for every listed child, so ids
     * are unique within one result but leave gaps.
     */
    int index=0;
    /**
     * Id counter for getMusicBeanFiles. It is never reset, so a second call on the same instance
     * continues numbering where the first one stopped.
     */
    private int id=1;

    /**
     * 获取文件路径数据
     */
    public List<FileBean> getData(List<String> paths){
        /**
         * 文件数据
         */
        List<FileBean> list=new ArrayList<>();

        // Placeholder entry with id 10000, parent 0 and an empty path, placed first in the result.
        list.add(new FileBean(10000,0,"添加文件",""));

        mDatas2.clear();
        mDatas3.clear();
        mDatas4.clear();
        index=0;
        index++;
        int k=0;
        for(String s:paths) {
            // k moves in step with the loop, so this logs the same path as s.
            Log.i("paths", paths.get(k));

            File file = new File(s);

            // A folder named yc_cet6 is expanded. Its children are listed first, then each yc_cet6
            // or download folder found inside is listed with that folder's id as parent.
            if (file.getName().equals("yc_cet6")) {
                getFiles(s, 0);

                for (FileBean fileBean : mDatas3) {
                    getFiles(fileBean.getPaths(), fileBean.get_id());
                }
            } else if (file.isFile()) {

                // A plain file path goes straight into fileList with parent 0, without the isMusic
                // check that the scanners apply.
                fileList.add(new MusicBeanCopy(file.getPath(), 0));

            } else {

                // Any other path is taken as a top-level folder entry.
                FileBean fileBeans = new FileBean(index, 0, file.getName(), file.getPath());

                mDatas2.add(fileBeans);
                index++;
            }
            k++;
        }

        for (MusicBeanCopy p : fileList) {
            File file = new File(p.getPath());
            index++;
            // Top-level files get parent 0 and level 0 here, whatever parent id their
            // MusicBeanCopy recorded.
            FileBean fileBeans = new FileBean(index, 0, file.getName(), file.getPath());
            MusicBean musicBean = new MusicBean();
            musicBean.setUrl(file.getAbsolutePath());
            musicBean.setFileurl(file.getAbsolutePath());
            musicBean.setSize(file.length());
            musicBean.setIslocal(true);
            Md5FileNameGenerator s = new Md5FileNameGenerator();
            // The song id is the MD5-based name of the absolute path, so the same file gets the
            // same id on every scan.
            musicBean.setId(s.generate(file.getAbsolutePath()));
            musicBean.setDuration(0);
            String title = file.getName();
            // The extension is cut only at a dot after the first character: "track.mp3" gives
            // "track", "a.b.mp3" gives "a.b", and ".mp3" stays ".mp3".
            if (title.lastIndexOf(".") > 0) {
                title = title.substring(0, title.lastIndexOf("."));
            }
            musicBean.setTitle(title);
            musicBean.setSelected(false);
            fileBeans.setMusic(musicBean);
            fileBeans.setLever(0);
            mDatas2.add(fileBeans);
        }

        // Emptied so that the second-level pass only sees files it finds itself.
        fileList.clear();

        // mDatas3 is reused for the second level, so the top-level folders from the "yc_cet6" scan
        // are listed before it fills again.
        list.addAll(mDatas3);
        mDatas3.clear();
        //第二级
        for (FileBean fileBean : mDatas2) {

            File file = new File(fileBean.getPaths());

            if (file.isDirectory()) {

                // Each folder in mDatas2 is listed once. Its audio files are converted at once
                // with their recorded parent and level 1, and fileList is emptied per folder so
                // that no file is converted twice.
                getTwoFiles(file.getPath(), fileBean.get_id());

            for (MusicBeanCopy p : fileList) {

                File file2 = new File(p.getPath());
                index++;
                FileBean fileBeans = new FileBean(index, p.getPid(), file2.getName(), file2.getPath());
                MusicBean musicBean = new MusicBean();
                musicBean.setUrl(file2.getAbsolutePath());
                musicBean.setFileurl(file2.getAbsolutePath());
                musicBean.setSize(file2.length());
                musicBean.setIslocal(true);
                Md5FileNameGenerator s = new Md5FileNameGenerator();
                musicBean.setId(s.generate(file2.getAbsolutePath()));
                musicBean.setDuration(0);
                String title = file2.getName();
                if (title.lastIndexOf(".") > 0) {
                    title = title.substring(0, title.lastIndexOf("."));
                }
                musicBean.setTitle(title);
                musicBean.setSelected(false);
                fileBeans.setMusic(musicBean);
                fileBeans.setLever(1);
                mDatas3.add(fileBeans);
            }
            fileList.clear();
            }
        }

        // Second-level folders and files now follow the first level in mDatas2, while mDatas3 is
        // walked as the third level.
        mDatas2.addAll(mDatas3);
        fileList.clear();
        //第三级
        for (FileBean fileBean : mDatas3) {

            File file = new File(fileBean.getPaths());

            if (file.isDirectory()) {

                // getThreeFiles records only audio files, so the walk stops here and deeper
                // folders never appear.
                getThreeFiles(file.getPath(), fileBean.get_id());

                for (MusicBeanCopy p : fileList) {

                    File file2 = new File(p.getPath());
                    index++;
                    FileBean fileBeans = new FileBean(index, p.getPid(), file2.getName(), file2.getPath());
                    MusicBean musicBean = new MusicBean();
                    musicBean.setUrl(file2.getAbsolutePath());
                    musicBean.setFileurl(file2.getAbsolutePath());
                    musicBean.setSize(file2.length());
                    musicBean.setIslocal(true);
                    Md5FileNameGenerator s = new Md5FileNameGenerator();
                    musicBean.setId(s.generate(file2.getAbsolutePath()));
                    musicBean.setDuration(0);
                    String title = file2.getName();
                    if (title.lastIndexOf(".") > 0) {
                        title = title.substring(0, title.lastIndexOf("."));
                    }
                    musicBean.setTitle(title);
                    musicBean.setSelected(false);
                    fileBeans.setMusic(musicBean);
                    fileBeans.setLever(2);
                    mDatas4.add(fileBeans);
                }
                fileList.clear();
            }
        }

        mDatas2.addAll(mDatas4);

        // Final order is the add entry, the yc_cet6 and download folders, then top-level folders
        // and files, then second-level entries, then third-level entries.
        list.addAll(mDatas2);

        return list;
    }


    /**
     * 获取文件路径数据
     */
    public List<FileBean> getMusicBeanFiles(List<String> paths){
        /**
         * 文件数据
         */
        musicFileBeans =new ArrayList<>();

        musicFileBeans.add(new FileBean(10000,0,"添加文件",""));

        Md5FileNameGenerator s = new Md5FileNameGenerator();
        // The DAO lets each found file reuse a file URL already saved under its id.
        MusicBeanDao musicBeanDao = MusicApplication.instance.getDaoSession().getMusicBeanDao();

        for(String path:paths)
        {
            File file = new File(path);

            // A yc_cet6 folder is scanned recursively with parent 0. Other paths are kept only
            // when MusicUtil.isMusic accepts them.
            if (file.getName().equals("yc_cet6")) {
                getMusicFiles(path, 0, musicBeanDao, s);

            }else {

                if (MusicUtil.isMusic(file)) {

                    FileBean fileBeans = new FileBean(id, 0, file.getName(), file.getPath());
                    MusicBean musicBean = new MusicBean();

                    // When a stored bean exists, its saved fileurl is kept; url is always the
                    // current path. With no stored record, both are the path.
                    MusicBean dbMusicBean= musicBeanDao.load(s.generate(file.getAbsolutePath()));
                    if (dbMusicBean!=null) {
                        musicBean.setFileurl(dbMusicBean.getFileurl());
                    }else {
                        musicBean.setFileurl(file.getAbsolutePath());
                    }
                    musicBean.setUrl(file.getAbsolutePath());

                    musicBean.setSize(file.length());
                    musicBean.setIslocal(true);
                    musicBean.setId(s.generate(file.getAbsolutePath()));
                    musicBean.setDuration(0);
                    String title = file.getName();
                    if (title.lastIndexOf(".") > 0) {
                        title = title.substring(0, title.lastIndexOf("."));
                    }
                    musicBean.setTitle(title);
                    musicBean.setSelected(false);
                    fileBeans.setMusic(musicBean);

                    musicFileBeans.add(fileBeans);

                    id++;
                }

            }

        }

        return musicFileBeans;
    }
    /**
     * Depth-first in pre-order. A folder's entry is added, and its id kept as copePrentId, before
     * its children are scanned, so every parent comes before its children in musicFileBeans. A
     * null or empty listing adds nothing.
     */
    private void getMusicFiles(String path,int prentId,MusicBeanDao musicBeanDao,Md5FileNameGenerator s){
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null&&files.length>0) {

            for (File copeFile : files) {
                    if (copeFile.isDirectory()) {
                        // Folders with these exact names are skipped, along with everything under
                        // them.
                        if(!copeFile.getName().equals("lrc")&&!copeFile.getName().equals("down")&&!copeFile.getName().equals("apk")&&!copeFile.getName().equals("Record")&&!copeFile.getName().equals("silent")&&!copeFile.getName().equals("iflytek")&&!copeFile.getName().equals("temp")) {
                            Log.i("FilePath",copeFile.getPath());
                            musicFileBeans.add(new FileBean(id, prentId, copeFile.getName(), copeFile.getPath()));
                            int copePrentId = id;
                            id++;
                            getMusicFiles(copeFile.getPath(), copePrentId, musicBeanDao, s);

                        }
                    } else if (MusicUtil.isMusic(copeFile)) {
                        FileBean fileBeans = new FileBean(id, prentId, copeFile.getName(), copeFile.getPath());
                        MusicBean musicBean = new MusicBean();

                        MusicBean dbMusicBean= musicBeanDao.load(s.generate(copeFile.getAbsolutePath()));
                        if (dbMusicBean!=null) {
                            musicBean.setFileurl(dbMusicBean.getFileurl());
                        }else {
                            musicBean.setFileurl(copeFile.getAbsolutePath());
                        }
                        musicBean.setUrl(copeFile.getAbsolutePath());

                        musicBean.setSize(copeFile.length());
                        musicBean.setIslocal(true);
                        musicBean.setId(s.generate(copeFile.getAbsolutePath()));
                        musicBean.setDuration(0);
                        String title = copeFile.getName();
                        if (title.lastIndexOf(".") > 0) {
                            title = title.substring(0, title.lastIndexOf("."));
                        }
                        musicBean.setTitle(title);
                        musicBean.setSelected(false);
                        fileBeans.setMusic(musicBean);

                        musicFileBeans.add(fileBeans);

                        id++;
                    }
                }

        }

    }

    /**
     * Lists the absolute paths of audio files directly inside path, not in subfolders. If the
     * folder does not exist, it is created and null is returned. An existing empty folder gives an
     * empty list.
     */
    public static List<String> getFilePathWav(String path) {
        File file = new File(path);
        List<String> paths=new ArrayList<>();
        if (!file.exists()) {
            file.mkdirs();
            paths=null;
        }else {
            File[] files = file.listFiles();
            if (files.length > 0) {

                for (File f : files) {
                    if (MusicUtil.isMusic(f)) {

                        paths.add(f.getAbsolutePath());

                    }
                }

            }
        }

        return paths;
    }

    /**
     * First-level scan for getData, in which every child raises index even if skipped. Non-empty
     * yc_cet6 or download folders go to mDatas3 with parent 0, and lrc folders are skipped. Other
     * non-empty folders go to mDatas2 under prentId, and audio files go to fileList. Empty folders
     * are left out.
     */
    private void getFiles(String path, int prentId){
        File file= new File(path);
        File[] files = file.listFiles();
        if(files.length>0) {
            for (File file1 : files) {
                index++;
                if (file1.isDirectory()) {

                    if (file1.getName().equals("yc_cet6")||file1.getName().equals("download")){
                        if(file1.listFiles().length>0){
                            mDatas3.add(new FileBean(index,0,file1.getName(),file1.getPath()));
                        }
                    }else if(file1.getName().equals("lrc")){

                    }else {

                        if(file1.listFiles().length>0) {
                            mDatas2.add(new FileBean(index, prentId, file1.getName(), file1.getPath()));
                        }

                    }

                } else  if (MusicUtil.isMusic(file1)) {

                    fileList.add(new MusicBeanCopy(file1.getPath(), prentId));
                }
            }

        }

    }

    /**
     * Second-level scan: non-empty folders other than lrc go to mDatas3 under prentId, and audio
     * files go to fileList.
     */
    private void getTwoFiles(String path,int prentId){
        File file= new File(path);
        File[] files = file.listFiles();
        if(files.length>0) {
            for (File file1 : files) {
                index++;
                if (file1.isDirectory()) {

                    if (file1.getName().equals("lrc")){

                    }else {

                        if(file1.listFiles().length>0){
                            mDatas3.add(new FileBean(index,prentId,file1.getName(),file1.getPath()));
                        }
                    }

                }else  if (MusicUtil.isMusic(file1)) {
                    fileList.add(new MusicBeanCopy(file1.getPath(),prentId));
                }
            }

        }
    }

    /**
     * Third-level scan, in which folders are not recorded. Only audio files reach fileList, under
     * prentId.
     */
    private void getThreeFiles(String path,int prentId){
        File file= new File(path);
        File[] files = file.listFiles();
        if(files.length>0) {
            for (File file1 : files) {
                index++;
                if (file1.isDirectory()) {

                    if (file1.getName().equals("lrc")){

                    }else {

                        if(file1.listFiles().length>0){

                        }
                    }

                }else  if (MusicUtil.isMusic(file1)) {
                    fileList.add(new MusicBeanCopy(file1.getPath(),prentId));
                }
            }

        }
    }

    public static void chageFileName(String filePath,File newFile){
        File file = new File(filePath);
        file.renameTo(newFile);
    }

    /**
     * Feeds the file in 4096-byte chunks to the juniversalchardet detector until end of file or
     * until the detector is done, then returns the charset name it reports. A missing file, no
     * detection or any exception gives "utf-8".
     */
    public static String getFileIncode(File file){

        if (!file.exists()) {
            System.err.println("getFileIncode: file not exists!");
            return "utf-8";
        }

        byte[] buf = new byte[4096];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            // dataEnd makes the detector settle on a result from the data it has seen, even if it
            // had not finished.
            detector.dataEnd();

            String encoding = detector.getDetectedCharset();
            if (encoding != null) {
                System.out.println("Detected encoding = " + encoding);
            } else {
                System.out.println("No encoding detected.");
                encoding = "utf-8";
            }

            detector.reset();
            fis.close();
            return encoding;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "utf-8";
    }

    /**
     * The path is dirPath + name with no separator added, so dirPath must end in one, e.g.
     * "/x/lrc/" + "a.lrc". Missing folders and the file are created first. isAAdd true appends and
     * false overwrites. Content is written as UTF-8, and errors are only printed.
     */
    public static void writerFile(String dirPath, String name, boolean isAAdd, String content) {

        File dirFile = new File(dirPath);
        File file = new File(dirPath+name);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, isAAdd), "UTF-8"));
            out.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

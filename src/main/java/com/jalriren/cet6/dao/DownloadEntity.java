/*
 * Plain serializable record of one file download: the audio it belongs to, its state, total size,
 * progress, a stored name and the source URL. Boxed size and progress stay null until set.
 */
package com.jalriren.cet6.dao;

import java.io.Serializable;

/**
 * 下载记录实体类
 */

public class DownloadEntity implements Serializable {

    /**
     * No code here reads or derives this value; it is only stored and returned.
     */
    private String uid;

    /**
     * 音乐Id
     */
    private String music_id;

    /**
     * 记录下载过程中的状态
     */
    private String state;

    /**
     * 总共的文件大小
     */
    private Long size;

    /**
     * 下载进度
     */
    private Float progress;

    /**
     * Stored as given; nothing in this class computes the hash.
     */
    private String md5_name;

    /**
     * 下载的url
     */
    private String fileurl;

    public DownloadEntity() {
    }

    /**
     * Sets only music_id; every other field stays null.
     */
    public DownloadEntity(String music_id) {
        this.music_id = music_id;
    }

    /**
     * Assigns each argument to the field of the same name, in declared order.
     */
    public DownloadEntity(String uid, String music_id, String state, Long size, Float progress, String md5_name, String fileurl) {
        this.uid = uid;
        this.music_id = music_id;
        this.state = state;
        this.size = size;
        this.progress = progress;
        this.md5_name = md5_name;
        this.fileurl = fileurl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Float getProgress() {
        return progress;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public String getMd5_name() {
        return md5_name;
    }

    public void setMd5_name(String md5_name) {
        this.md5_name = md5_name;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }
}

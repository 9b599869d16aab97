/*
 * Serializable data object for one course audio item, carrying titles, several URLs, playback and
 * download flags, question data and an attached download record. Equality and hashing depend only
 * on url, so two beans with the same url match even when their ids differ. Several getters and
 * setters use names that differ from the fields they touch, and the full constructor maps its
 * parameters onto those fields.
 */
package com.jalriren.cet6.dao;

import com.jalriren.cet6.utils.QuestionUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 课程音频数据对象，两个对象仅通过 url 判断是否相同
 */

public class MusicBean implements Serializable {

    /**
     * 主键id
     */
    private String id;

    /**
     * Public and read or written directly; no accessor exists.
     */
    public String parent_id;

    /**
     * 课程名
     */
    private String course_name;

    /**
     * 专辑名
     */
    private String album;

    /**
     * 艺术家
     */
    private String artist;

    private String url;

    private String audio_url;

    private String make_url;

    /**
     * 是否有推送
     */
    private String ispush;

    /**
     * 歌曲时长
     */
    private Integer duration;
    /**
     * 文件大小
     */
    private Long size;
    /**
     * 是否被选中
     */
    private Boolean selected;
    /**
     * 是否收藏
     */
    private String isfav;

    /**
     * 是否为本地音乐
     */
    private Boolean islocal;

    public MusicBean() {
    }

    public MusicBean(String id) {
        this.id = id;
    }

    /**
     * Parameter-to-field mapping: title→course_name, fileurl→audio_url, songurl→make_url,
     * ensongurl→en_url, make_songurl→comment_url, tran_songurl→cn_url; the rest match by name.
     * question, temp_url, question_type and the public fields are not set here.
     */
    public MusicBean(String id, String title, String album, String artist, String url, String fileurl, String songurl, String ispush, Integer duration, Long size, Boolean selected, String isfav, Boolean islocal, String ensongurl, String make_songurl, String tran_songurl) {
        this.id = id;
        this.course_name = title;
        this.album = album;
        this.artist = artist;
        this.url = url;
        this.audio_url = fileurl;
        this.make_url = songurl;
        this.ispush = ispush;
        this.duration = duration;
        this.size = size;
        this.selected = selected;
        this.isfav = isfav;
        this.islocal = islocal;
        this.en_url = ensongurl;
        this.comment_url = make_songurl;
        this.cn_url = tran_songurl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reads and writes course_name.
     */
    public String getTitle() {
        return course_name;
    }

    public void setTitle(String title) {
        this.course_name = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Backed by audio_url.
     */
    public String getFileurl() {
        return audio_url;
    }

    public void setFileurl(String fileurl) {
        this.audio_url = fileurl;
    }

    /**
     * Backed by make_url.
     */
    public String getSongurl() {
        return make_url;
    }

    public void setSongurl(String songurl) {
        this.make_url = songurl;
    }

    public String getIspush() {
        return ispush;
    }

    public void setIspush(String ispush) {
        this.ispush = ispush;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getIsfav() {
        return isfav;
    }

    public void setIsfav(String isfav) {
        this.isfav = isfav;
    }

    public Boolean getIslocal() {
        return islocal;
    }

    public void setIslocal(Boolean islocal) {
        this.islocal = islocal;
    }

    /**
     * Backed by en_url.
     */
    public String getEnsongurl() {
        return en_url;
    }

    public void setEnsongurl(String ensongurl) {
        this.en_url = ensongurl;
    }

    /**
     * Backed by comment_url.
     */
    public String getMake_songurl() {
        return comment_url;
    }

    public void setMake_songurl(String make_songurl) {
        this.comment_url = make_songurl;
    }

    /**
     * Backed by cn_url.
     */
    public String getTran_songurl() {
        return cn_url;
    }

    public void setTran_songurl(String tran_songurl) {
        this.cn_url = tran_songurl;
    }

    /**
     * Uses url alone to stay consistent with equals; a null url hashes to 0.
     */
    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    /**
     * 判断两首歌是否相同，仅仅比较url即可
     */
    @Override
    public boolean equals(Object agn) {
        // Same instance is equal; null or a non-MusicBean is not; otherwise the url comparison
        // decides.
        return
                agn == this ? true :
                        agn == null ? false :
                                !(agn instanceof MusicBean) ? false :
                                        turePodcast(((MusicBean) agn));
    }

    /**
     * Returns false whenever the other bean's url is null, so two separate beans both with null
     * url are not equal. Example: this.url "a" and po.url "a" gives true whatever the ids are.
     */
    private boolean turePodcast(MusicBean po) {

        if (po.url == null) {
            return false;
        }

        if (po.url.equals(this.url)) {
            return true;
        } else {
            return false;

        }
    }

    /**
     * 每个课程的题目数据
     */
    private List<QuestionUtils> question;

    public List<QuestionUtils> getQuestion() {
        return question;
    }

    public void setQuestion(List<QuestionUtils> question) {
        this.question = question;
    }

    public String getTemp_url() {
        return temp_url;
    }

    public void setTemp_url(String temp_url) {
        this.temp_url = temp_url;
    }

    private String temp_url;

    private String question_type;
    /**
     * Public int, so it reads as 0 until assigned.
     */
    public int has_course;

    public String getQuestion_type() {
        return question_type;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    /**
     * Public flag defaulting to false; not touched by the constructors.
     */
    public boolean isDowned;

    /**
     * Public reference to the download record; null unless assigned.
     */
    public DownloadEntity downloadEntity;

    /**
     * 课程的更新时间
     */
    public String updatetime;


    /**
     * These three fields are filled by the full constructor and exposed through the ensongurl,
     * make_songurl and tran_songurl accessors.
     */
    private String cn_url;

    private String comment_url;

    private String en_url;
}

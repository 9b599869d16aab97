/*
 * Holds one favourite row for the FAVORITE_ENTITY table: a string id that FavoriteEntityDao uses
 * as the primary key, a title and a file url, all set through plain setters.
 */
package com.jalriren.cet6.dao;

/**
 * 本地收藏的课程音频, keyed by the music id.
 */
public class FavoriteEntity {

    private String id;
    private String title;
    private String fileurl;

    public FavoriteEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }
}

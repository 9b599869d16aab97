/*
 * Entity with only a nullable Long id, which stays null until DownloadDao writes back the row id
 * SQLite assigns on insert.
 */
package com.jalriren.cet6.dao;

/**
 * A row of DOWNLOAD_DBENTITY (DownloadDao). Nothing in the app reads or writes one yet; DaoSession
 * and the upgrade list name its DAO, so the table exists with its key only.
 */
public class DownloadDBEntity {

    private Long id;

    public DownloadDBEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

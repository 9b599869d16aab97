/*
 * Plain bean for the one column of the USER_WORD_ENTITY table, its Long primary key.
 */
package com.jalriren.cet6.dao;

/**
 * A row of USER_WORD_ENTITY. Nothing in the app reads or writes one yet; DaoSession and the
 * upgrade list name its DAO, so the table exists with its key only.
 */
public class UserWordEntity {

    /**
     * Null before the row is inserted; the DAO then fills it with the new row id.
     */
    private Long id;

    public UserWordEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}

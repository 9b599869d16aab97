/*
 * Holds one catalog entry: id and name are what CatalogEntityDao reads and writes, while child is
 * a public field that DAO never touches.
 */
package com.jalriren.cet6.dao;

import java.util.ArrayList;

/**
 * 课程目录的一个节点, from the server's catalog list ("id", "name", "child").
 */
public class CatalogEntity {

    private String id;
    private String name;

    /**
     * 子目录; not stored.
     */
    public ArrayList<CatalogEntity> child;

    public CatalogEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Flat tree node used for both catalog menus and tracks; a tree is stored as one ordered list of
 * these, linked mainly by the id and pId strings.
 */
package com.jalriren.cet6.tree;

import com.jalriren.cet6.dao.CatalogEntity;
import com.jalriren.cet6.dao.MusicBean;

/**
 * 基本树节点Bean
 *
 */
public class MenuNode {
    /**
     * Set for menu nodes built from a catalog entry; track nodes carry music instead.
     */
    public CatalogEntity realNode;
    public MusicBean music;
    public int level;

    /**
     * 是否有子节点
     */
    public boolean children = false;
    /**
     * 是否为菜单
     */
    public boolean isMenu = false;
    /**
     * 标记是否展开节点
     */
    public boolean isExpend = false;
    /**
     * 标记节点是否填充完毕
     */
    public boolean isInit = false;
    /**
     * id
     */
    public String id;
    /**
     * 父id
     */
    public String pId;
    /**
     * 节点名
     */
    public String name;
    /**
     * 父节点
     */
    public MenuNode parent;
    public int icon;
}

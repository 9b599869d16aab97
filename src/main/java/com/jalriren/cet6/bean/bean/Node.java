/*
 * Tree node that TreeListViewAdapter links to its parent and children; level, leaf state and icon
 * are computed from those links on each call rather than stored. Only setExpand changes state
 * after linking, and collapsing cascades downward.
 */
package com.jalriren.cet6.bean.bean;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.MusicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的一个节点，由带 TreeNode 注解的数据对象生成：id、父 id、名称、路径、音频，
 * 层级由父子关系算出（根为 0）
 */
public class Node {
    private final int id;
    private final int pId;
    private final String name;
    private final String path;
    private final MusicBean music;
    private Node parent;
    private final List<Node> children = new ArrayList<>();
    private boolean expand;

    Node(int id, int pId, String name, String path, MusicBean music) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.path = path;
        this.music = music;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public MusicBean getMusic() {
        return music;
    }

    public boolean isExpand() {
        return expand;
    }

    void setExpand(boolean expand) {
        this.expand = expand;
        // Collapsing also collapses every descendant, so reopening this node later shows only its
        // direct children; expanding touches no child.
        if (!expand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public int getLevel() {
        // Counts parent links up to a root: a root gives 0, its child 1, a grandchild 2; the links
        // must not form a cycle or this recursion never ends.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * 展开/收起图标；叶子节点没有图标，为 -1
     */
    public int getIcon() {
        // Callers must check for -1 before using the result as a drawable id.
        if (isLeaf()) {
            return -1;
        }
        return expand ? R.drawable.listzhankai : R.drawable.listshouqi;
    }

    Node getParent() {
        return parent;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    List<Node> getChildren() {
        return children;
    }
}

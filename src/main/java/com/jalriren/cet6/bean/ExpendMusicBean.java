/*
 * Plain holder for one folder group in the local list; setters fill it and getters read it back,
 * with no checks or derived values.
 */
package com.jalriren.cet6.bean;

import com.jalriren.cet6.tree.MenuNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地列表的一个文件夹分组：显示名、路径（以 / 结尾）、改名用的路径、其中的音频和展开状态
 */
public class ExpendMusicBean {
    private String groupFileName;
    private String path;
    private String renamePath;
    /**
     * Set by the caller and not derived from list, so it matches list.size() only if the caller
     * keeps both in step.
     */
    private int number;
    private boolean exp;
    /**
     * Created once and returned live by getList, so callers add nodes to this same list.
     */
    private List<MenuNode> list = new ArrayList<>();

    public String getGroupFileName() {
        return groupFileName;
    }

    public void setGroupFileName(String groupFileName) {
        this.groupFileName = groupFileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRenamePath() {
        return renamePath;
    }

    public void setRenamePath(String renamePath) {
        this.renamePath = renamePath;
    }

    /** 分组里的音频数 */
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setExp(boolean exp) {
        this.exp = exp;
    }

    public List<MenuNode> getList() {
        return list;
    }
}

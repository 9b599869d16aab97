/*
 * Value object whose equality and hash use only path, so a set of these drops a second file with
 * the same path even if its pid differs; path must not be null or equals and hashCode throw.
 */
package com.jalriren.cet6.bean;

/**
 * 扫描到的本地音频文件：路径和所在目录的 id；同一路径只算一个
 */
public class MusicBeanCopy {

    private String path;
    private int pid;

    public MusicBeanCopy(String path, int pid) {
        this.path = path;
        this.pid = pid;
    }

    public String getPath() {
        return path;
    }

    public int getPid() {
        return pid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MusicBeanCopy && path.equals(((MusicBeanCopy) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}

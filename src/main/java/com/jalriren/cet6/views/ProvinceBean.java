/*
 * Holds an id and name pair that cannot change after construction.
 */
package com.jalriren.cet6.views;

/**
 * 选择器里的一项（区、学校）：id 和名称，选择器显示名称。
 */
public class ProvinceBean {

    private String id;
    private String name;

    public ProvinceBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A picker that shows items through toString displays the name, and the id travels with the
     * chosen item.
     */
    @Override
    public String toString() {
        return name;
    }
}

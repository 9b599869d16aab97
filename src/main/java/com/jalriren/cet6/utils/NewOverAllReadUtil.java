/*
 * Holds one stage's selection state: a map from parent group index to selected child index, and
 * the current parent index. NewOverAllConfig.initNewOverAllReadUtil fills the map with 0 for each
 * group; groupPosition starts at 0.
 */
package com.jalriren.cet6.utils;

import java.util.Map;

public class NewOverAllReadUtil {
    //孩子选中第几项
    private Map<Integer, Integer> childSelectGroupPosition;
    private int groupPosition;//父亲列表第几项

    public Map<Integer, Integer> getChildSelectGroupPosition() {
        return childSelectGroupPosition;
    }

    public void setChildSelectGroupPosition(Map<Integer, Integer> childSelectGroupPosition) {
        this.childSelectGroupPosition = childSelectGroupPosition;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }
}

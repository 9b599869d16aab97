package com.jalriren.cet6.views.listener;

/**
 * Reports the highlighted repeat region in view coordinates.
 */
public interface RepeatAreaChangedListener {
    /**
     * @param isRepeat   是否处于重复状态
     * @param left       高亮区域的左侧坐标
     * @param right      高亮区域的右侧坐标
     */
    void onChanged(boolean isRepeat, float left, float right);
}

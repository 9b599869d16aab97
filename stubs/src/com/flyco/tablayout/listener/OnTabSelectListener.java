/*
 * Stands in for com.flyco.tablayout.listener.OnTabSelectListener (FlycoTabLayout, not served by any registry
 * here): told when the user taps another tab, or the one already selected.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}

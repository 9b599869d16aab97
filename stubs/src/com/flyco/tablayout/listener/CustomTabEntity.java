/*
 * Stands in for com.flyco.tablayout.listener.CustomTabEntity (FlycoTabLayout, not served by any registry here):
 * what one tab of a CommonTabLayout shows.
 */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}

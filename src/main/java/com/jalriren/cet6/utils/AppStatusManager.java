/*
 * Process-wide singleton holding one int status. It is created when the class loads, so a fresh
 * process reads STATUS_FORCE_KILLED until a caller sets STATUS_NORMAL.
 */
package com.jalriren.cet6.utils;

/**
 * 应用状态：启动页进入时设为正常(1)；进程被系统回收后重建的界面读到的仍是初始值(-1)
 */
public class AppStatusManager {

    public static final int STATUS_FORCE_KILLED = -1;
    public static final int STATUS_NORMAL = 1;

    private static final AppStatusManager instance = new AppStatusManager();

    private int appStatus = STATUS_FORCE_KILLED;

    public static AppStatusManager getInstance() {
        return instance;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public int getAppStatus() {
        return appStatus;
    }
}

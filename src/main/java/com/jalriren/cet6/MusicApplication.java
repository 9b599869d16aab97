/*
 * Sets up process-wide services at start: a database session over a writable database, the shared
 * HTTP client with cookies persisted to shared preferences, the image loader and the file
 * downloader. Other code reaches these and the logged-in user through the static instance, which
 * is set before anything else in onCreate.
 */
package com.jalriren.cet6;

import android.app.Application;

import com.jalriren.cet6.dao.DaoMaster;
import com.jalriren.cet6.dao.DaoSession;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.dao.WavenMusicSQLHelper;
import com.jalriren.cet6.persistentcookiejar.ClearableCookieJar;
import com.jalriren.cet6.persistentcookiejar.PersistentCookieJar;
import com.jalriren.cet6.persistentcookiejar.cache.SetCookieCache;
import com.jalriren.cet6.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 应用：数据库会话、带持久 cookie 的网络客户端、图片加载和下载器，以及当前用户
 */
public class MusicApplication extends Application {

    public static MusicApplication instance;

    /** 学生版不显示编辑、录音等功能 */
    public static boolean isStudent = false;

    public UserEntity userInfo;

    private DaoSession daoSession;
    private ClearableCookieJar cookieJar;
    /**
     * Held only in memory, so it reads false again after the process restarts.
     */
    private boolean changeGrade;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WavenMusicSQLHelper helper = new WavenMusicSQLHelper(this, ScoreDaoHelper.DB_NAME);
        // The database is opened on the main thread during startup, so its creation or upgrade
        // runs before any screen appears.
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();

        // Cookies are stored in shared preferences, so a login session outlives process restarts
        // until clearCookie empties the jar.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this));
        // Every request made through OkHttpUtils uses this client: 10 seconds to connect and 20
        // seconds to read.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build());

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FileDownloader.setup(this);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public UserEntity getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserEntity userInfo) {
        this.userInfo = userInfo;
    }

    /** 退出登录时清除登录 cookie */
    public void clearCookie() {
        cookieJar.clear();
    }

    public boolean getChangeGrade() {
        return changeGrade;
    }

    public void setChangeGrade(boolean changeGrade) {
        this.changeGrade = changeGrade;
    }
}

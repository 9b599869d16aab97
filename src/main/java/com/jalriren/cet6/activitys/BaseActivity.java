/*
 * Sends the user back to the launch screen in a fresh task whenever an activity is created while
 * the app status is not normal.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalriren.cet6.utils.AppStatusManager;

/**
 * 所有界面的基类
 * 进程被回收后由系统重建的界面没有经过启动页，回到启动页重新登录
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppStatusManager.getInstance().getAppStatus() != AppStatusManager.STATUS_NORMAL) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // finish does not end the subclass's onCreate, which still runs its own setup after
            // this returns.
            finish();
        }
    }
}

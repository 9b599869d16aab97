/*
 * On the first resume of each instance, checks the recording and storage permissions and asks the
 * system for only those not yet granted, in one request under code 0. Later resumes skip the
 * check.
 */
package com.jalriren.cet6;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jalriren.cet6.activitys.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放界面的基类：进入时申请录音和存储权限
 */
public class CheckPermissionsActivity extends BaseActivity {

    private static final int PERMISSON_REQUESTCODE = 0;

    protected String[] needPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Cleared before the check runs, so returning from the system permission dialog, which resumes
     * the activity again, does not ask a second time.
     */
    private boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedCheck) {
            isNeedCheck = false;
            List<String> denied = new ArrayList<>();
            for (String permission : needPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (!denied.isEmpty()) {
                ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), PERMISSON_REQUESTCODE);
            }
        }
    }
}

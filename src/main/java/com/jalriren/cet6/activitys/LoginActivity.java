/*
 * Hosts the login fragment in one container and passes activity results on to the social login
 * SDK.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.os.Bundle;

import com.jalriren.cet6.R;
import com.jalriren.cet6.fragments.NewLoginFragent;
import com.umeng.socialize.UMShareAPI;

/**
 * 登录界面：手机验证码登录和 QQ、微信登录（NewLoginFragent）。
 * 带 "flag" 打开时登录后返回上一级（结果 200），否则进入主页。
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.login_container, new NewLoginFragent())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ、微信授权的结果交给第三方登录 SDK
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}

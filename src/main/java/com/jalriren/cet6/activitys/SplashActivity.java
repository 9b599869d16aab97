/*
 * Restores a saved login while the splash screen shows, then routes the user to the right screen.
 * onCreate goes fullscreen, reads the analytics channel from manifest metadata and calls
 * autoLogin. autoLogin sends users with no stored uid or no local database row to the login
 * screen. Third-party logins first call the third-party endpoint and then fetch the profile; phone
 * logins fetch the profile directly. The profile callback merges server data into the cached
 * UserEntity, saves it and opens either grade selection or the class screen. Every failure path
 * opens LoginActivity and finishes this activity.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.dao.UserEntityDao;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.UserGson;
import com.jalriren.cet6.onlinemall.NewGradeActivity;
import com.jalriren.cet6.utils.AppStatusManager;
import com.jalriren.cet6.utils.MusicOkHttpUtil;
import com.jalriren.cet6.utils.RequestStringCallback;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.UserUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 启动界面
 * 读取统计渠道
 */
public class SplashActivity extends BaseActivity {

    /**
     * Read from the UMENG_CHANNEL metadata in onCreate before autoLogin runs; it stays null if the
     * package lookup fails and is sent as the channel parameter of the third-party request.
     */
    private String channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the status is already normal when the base class's onCreate
        // runs.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 定义全屏参数
        setContentView(R.layout.activity_splash);
        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is required for metaData to be filled in; without the flag the bundle
            // would not hold the manifest entries.
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Called only after channelName is assigned, because the third-party request reads it.
        autoLogin();
    }

    /**
     * 用户直接进入，不需要重复登录
     */
    private void autoLogin() {
        // A null or empty uid means no user was saved, so the login screen opens with no network
        // call.
        String uid = UserUtil.getCurrentUserId(getApplicationContext());
        if (TextUtils.isEmpty(uid)) {
            toLogin();
        } else {
            // Records the stored uid with analytics before the server has confirmed the login.
            MobclickAgent.onProfileSignIn(uid);
            UserEntityDao userEntityDao = MusicApplication.instance.getDaoSession().getUserEntityDao();
            // The uid must also exist in the local user table; if several rows match, only the
            // first is used.
            List<UserEntity> list = userEntityDao.queryBuilder().where(UserEntityDao.Properties.Uid.eq(uid)).build().list();
            if (list != null && list.size() > 0) {
                UserEntity userInfo = list.get(0);
                // A non-empty login type other than "Phone" takes the third-party path; an empty
                // login type falls through to the phone path below.
                if (!TextUtils.isEmpty(userInfo.getLogintype()) && !"Phone".equals(userInfo.getLogintype())) {
                    MusicApplication.instance.userInfo = userInfo;
                    // A WeChat record without a unionid is wiped: all user rows are deleted, the
                    // current uid is saved as empty so the next launch goes straight to login,
                    // cookies are cleared and the Weixin authorization is revoked.
                    if("WX".equals(userInfo.getLogintype())&&TextUtils.isEmpty(userInfo.getUnionid())) {
                        MusicApplication.instance.getDaoSession().getUserEntityDao().deleteAll();
                        UserUtil.saveCurrentUser(getApplicationContext(), "");
                        MusicApplication.instance.setUserInfo(null);
                        MusicApplication.instance.clearCookie();
                        UMShareAPI.get(getApplicationContext()).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
                        Toast.makeText(getApplicationContext(), "微信登录过期,请重新登录", Toast.LENGTH_LONG).show();
                        toLogin();
                    }else{
                        //第三方登录
                        OkHttpUtils.get()
                                .url("https://api.quizapp.example/api_user/third")
                                .addParams("openid", userInfo.getOpenid())
                                .addParams("unionid", userInfo.getUnionid())
                                .addParams("channel", channelName)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onBefore(Request request, int id) {
                                        super.onBefore(request, id);
                                    }

                                    @Override
                                    public void onResponse(String result, int id) {
                                        // The response body is not inspected; any successful reply
                                        // moves on to the profile request.
                                        loginForUser();

                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // Network or HTTP failure of the third-party call ends
                                        // auto-login.
                                        Toast.makeText(getApplicationContext(), "自动登录失败" , Toast.LENGTH_SHORT).show();
                                        toLogin();
                                    }
                                });
                    }
                } else {
                    //手机号登录
                    MusicApplication.instance.userInfo = userInfo;
                    // Phone logins skip the third-party step; the cached entity is set first so
                    // the profile callback updates it in place.
                    loginForUser();
                }
            } else {
                toLogin();
            }
        }

    }

    /**
     * 获取用户信息的回调，成功后进入选课或课程界面
     */
    private RequestStringCallback requestCallBack = new RequestStringCallback() {
        // Shared by loginForUser for both login types; any request error sends the user back to
        // login.
        @Override
        public void onError(Call call, Exception e, int id) {
            Toast.makeText(getApplicationContext(), "自动登录失败", Toast.LENGTH_SHORT).show();
            toLogin();
        }

        @Override
        public void onResponse(String response, int id) {
            RequestResult<UserGson> requestResult = new Gson().fromJson(response, new TypeToken<RequestResult<UserGson>>() {
            }.getType());
            // A ret of "0" is success; any other value shows the server's msg and returns to
            // login.
            if ("0".equals(requestResult.ret)) {
                UserEntity userObj = requestResult.data.user;
                // Server fields are merged into the cached entity. Fields not copied below, such
                // as login type, openid and unionid, keep their cached values. A fresh entity is
                // used only if nothing was cached.
                UserEntity userInfo = MusicApplication.instance.userInfo;
                if (userInfo == null) {
                    userInfo = new UserEntity();
                }
                if (userObj != null) {
                    userInfo.setAge(userObj.getAge());
                    userInfo.setGrade_id(userObj.getGrade_id());
                    userInfo.setSex(userObj.getSex());
                    userInfo.setGrade_name(userObj.getGrade_name());
                    userInfo.setSchool(userObj.getSchool());
                    userInfo.setSchool_name(userObj.getSchool_name());
                    userInfo.setQq(userObj.getQq());
                    userInfo.setWeixin(userObj.getWeixin());
                    userInfo.setMobile(userObj.getMobile());
                    userInfo.setIsvip(userObj.getIsvip());
                    userInfo.setVip_price(userObj.getVip_price());
                    userInfo.setUid(userObj.getUid());
                    userInfo.setVipcoursename(userObj.getVipcoursename());
                    userInfo.setFreecoursename(userObj.getFreecoursename());
                    userInfo.setVipcourseid(userObj.getVipcourseid());
                    userInfo.setFreecourseid(userObj.getFreecourseid());
                    userInfo.setReal_name(userObj.getReal_name());
                    userInfo.setNickname(userObj.getNickname());
                    // The avatar is taken from the server only when the cached one is empty, so an
                    // existing local face is kept.
                    if (TextUtils.isEmpty(userInfo.getFace())) {
                        userInfo.setFace(userObj.getFace());
                    }
                    // A missing status is stored as -1 so the field is never left null.
                    if (userObj.getStatus() == null) {
                        userInfo.setStatus(-1);
                    } else {
                        userInfo.setStatus(userObj.getStatus());
                    }
                    userInfo.setCode_url(userObj.getCode_url());
                    // Saves the uid as the current user, upserts the row and publishes it
                    // app-wide, so the next launch's autoLogin finds both the uid and the database
                    // row.
                    UserUtil.saveCurrentUser(getApplicationContext(), userInfo.getUid());
                    MusicApplication.instance.getDaoSession().getUserEntityDao().insertOrReplace(userInfo);
                    MusicApplication.instance.setUserInfo(userInfo);
                }
                MobclickAgent.onProfileSignIn(userObj.getUid());
                // The start class id is stored per uid; empty means no class was chosen yet, so
                // grade selection opens, otherwise the class screen opens.
                String classId= SharedPreferencesUtil.getUserStartClassId(getApplicationContext(),userObj.getUid());
                if(TextUtils.isEmpty(classId)){
                    Intent intent=new Intent(getApplicationContext(), NewGradeActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent=new Intent(getApplicationContext(), NewClassActivity.class);
                    startActivity(intent);
                    finish();
                }

            } else {
                Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                toLogin();
            }
        }
    };

    /**
     * 获取当前用户信息
     */
    private void loginForUser() {
        GetBuilder getBuilder = OkHttpUtils.get()
                .url("http://api.quizapp.example/api_user/my");
        // Common parameters are attached to the builder before build, since build fixes the
        // request.
        MusicOkHttpUtil.addCommonParams(getBuilder);
        getBuilder.build()
                .execute(requestCallBack);
    }

    /**
     * 进入登录
     */
    private void toLogin() {
        // Finishing the splash keeps the back button from returning to it from the login screen.
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        finish();
    }


}

/*
 * Runs the sign-in screen, which offers a phone number with an SMS code, QQ and WeChat. Every
 * route ends in loginForUser. QQ and WeChat pass through the platform authorisation, authListener,
 * AbstractAuthLogin.loginPlatform and logingCallback, while the phone route passes through getCode
 * and loginForPhone. loginForUser fetches the profile, merges it into the application's current
 * UserEntity and saves it locally. It then opens either grade selection or the class screen,
 * depending on whether a start class id is stored for that uid. The fields phone and login_type
 * carry state from the tap handler into later callbacks.
 */
package com.jalriren.cet6.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.NewClassActivity;
import com.jalriren.cet6.auth.AbstractAuthLogin;
import com.jalriren.cet6.auth.ResultCallback;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.UserGson;
import com.jalriren.cet6.onlinemall.NewGradeActivity;
import com.jalriren.cet6.utils.CountDownTimerUtils;
import com.jalriren.cet6.utils.MusicOkHttpUtil;
import com.jalriren.cet6.utils.RequestStringCallback;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.UserUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.Map;

import okhttp3.Call;

public class NewLoginFragent extends Fragment implements View.OnClickListener {

    private EditText phone_tv;//电话
    private EditText code;//验证码
    private TextView code_tv;//获取验证码
    private Button qq_login, wx_login; //qq,微信登录
    private ProgressBar qq_pb, wx_pb;
    private Button login;//登录

    /**
     * Shown as-is in the slogan TextView; the embedded line breaks split it across three lines.
     */
    public static final String sloganString = "听力词汇的神器,克服健忘的法宝\n自学者的随身伴侣,教学者的万能课件\n" +
            "学渣学霸一样容易,懒人学习不用犯困";//宣传语

    /**
     * phone is filled when a code is requested and reused by the login tap. login_type is set to
     * "QQ", "WX" or "Phone" by the tapped button and is written into the profile as the login
     * type.
     */
    private String phone, login_type;//电话号码，登录类型
    private boolean isRuning = false;
    /**
     * Written by beforeTextChanged so that onTextChanged can tell the code field was empty just
     * before the current edit.
     */
    private boolean isNull;//验证码是否为空
    /**
     * Read from the manifest meta-data in onViewCreated and sent as the channel for both phone and
     * platform logins; it stays null if the package lookup fails.
     */
    private String channelName;//渠道的名字

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_login_activity, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phone_tv = (EditText) view.findViewById(R.id.new_login_phone);
        code = (EditText) view.findViewById(R.id.new_login_code);
        code_tv = (TextView) view.findViewById(R.id.new_login_verification_code_tv);
        qq_login = (Button) view.findViewById(R.id.new_login_qq);
        wx_login = (Button) view.findViewById(R.id.new_login_wx);
        qq_pb = (ProgressBar) view.findViewById(R.id.new_login_qq_pb);
        wx_pb = (ProgressBar) view.findViewById(R.id.new_login_wx_pb);
        login = (Button) view.findViewById(R.id.new_login);

        TextView slogan = (TextView) view.findViewById(R.id.new_login_slogan);
        slogan.setText(sloganString);
        qq_login.setOnClickListener(this);
        wx_login.setOnClickListener(this);
        code_tv.setOnClickListener(this);
        login.setOnClickListener(this);

        //友盟渠道的名字
        try {
            // GET_META_DATA is needed for applicationInfo.metaData to be filled in.
            ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //验证码监听
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records whether the field was empty before the change, since onTextChanged only
                // sees the new text.
                if (TextUtils.isEmpty(s.toString())) {
                    //如果输入框内容为空
                    isNull = true;
                } else {
                    isNull = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The login button changes style only on the edge from empty to non-empty. Typing
                // "1" into an empty field finds isNull true, so it switches to the active
                // background and makes the button clickable. Typing "2" after it finds isNull
                // false and changes nothing. Clearing the field switches to the other background.
                if (TextUtils.isEmpty(s.toString())) {
                    login.setBackgroundResource(R.drawable.bg_identify_code_normal_2);
                } else {
                    if (isNull) {
                        login.setBackgroundResource(R.drawable.bg_identify_code_normal);
                        login.setClickable(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (isRuning) return;
        if (v == qq_login) {
            //友盟qq登录
            login_type = "QQ";
            UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, authListener);
            // The spinner appears right after authorisation is requested. authListener hides it
            // again on error or cancel, and logingCallback hides it on login failure.
            qq_pb.setVisibility(View.VISIBLE);
        } else if (v == wx_login) {
            //微信登录
            login_type = "WX";
            UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
            wx_pb.setVisibility(View.VISIBLE);
        } else if (v == code_tv) {
            //验证码
            phone = phone_tv.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(getContext(), "手机号不能够为空", Toast.LENGTH_SHORT).show();
            } else {
                //验证电话号码
                CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(getContext(), code_tv, 60000, 1000);
                mCountDownTimerUtils.start();
                getCode(phone);
            }
        } else if (v == login) {
            login_type = "Phone";
            String mCode = code.getText().toString();
            // The login tap reads the phone field only when no code was requested first; otherwise
            // it keeps the number stored when the code was requested.
            if (TextUtils.isEmpty(phone)) {
                phone = phone_tv.getText().toString();
            }
            // An empty code stops here with a toast, and no request is sent.
            if (TextUtils.isEmpty(mCode)) {
                Toast.makeText(getContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                //开始登录操作
                loginForPhone(phone, mCode);
            }
        }
    }

    //登录结束
    private void loginFinish() {
        // With a "flag" extra the caller is waiting for a result, so result code 200 is set and
        // the activity closes; otherwise MainActivity is opened. The catch covers a detached
        // fragment, where getActivity() is null.
        try {
            // 通过标识判断是否为登录答题流程
            if (getActivity().getIntent().hasExtra("flag")) {
                //              跳转到登录界面，登陆成功后需要返回上级界面
                getActivity().setResult(200);
                getActivity().finish();
            } else {
                // 登录成功后，直接进入main activity
                Intent mIntent = new Intent(getActivity(), MainActivity.class);
                startActivity(mIntent);
                getActivity().finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //qq,微信登录回调
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The map holds the profile returned by the platform; uid, name and iconurl are read
            // for both platforms.
            String uid = map.get("uid");
            String name = map.get("name");
            String iconurl = map.get("iconurl");
            Log.d("uid", uid);
            switch (share_media) {
                case QQ:

                    // QQ passes its uid as the id, platform code 1 and an empty extra id.
                    AbstractAuthLogin.loginPlatform(uid, 1, iconurl, name, "", channelName, logingCallback);
                    break;
                case WEIXIN:
                    // WeChat passes openid as the id, platform code 2, and the uid as the extra
                    // id. Any other platform falls through without a login call.
                    String openId = map.get("openid");
                    AbstractAuthLogin.loginPlatform(openId, 2, iconurl, name, uid, channelName, logingCallback);
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // 授权失败此方法被调用
            qq_pb.setVisibility(View.GONE);
            wx_pb.setVisibility(View.GONE);
            Toast.makeText(getContext(), "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            // 授权取消后此方法被调用
            qq_pb.setVisibility(View.GONE);
            wx_pb.setVisibility(View.GONE);
            Toast.makeText(getContext(), "取消了授权", Toast.LENGTH_LONG).show();
        }
    };

    //qq,微信登录的回调
    private ResultCallback logingCallback = new ResultCallback() {

        @Override
        public void auth() {
        }

        @Override
        public void loginFault() {
            // Failure hides the spinners and stays on this screen, so the user can try another
            // route.
            try {
                Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
                isRuning = false;
                qq_pb.setVisibility(View.GONE);
                wx_pb.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loginSucc(UserEntity userEntity) {
            // The uid and the entity are saved locally before the profile fetch, so the row exists
            // even if loginForUser then fails. A null entity does nothing.
            if (userEntity != null) {
                //登录成功，保存当前用户信息
                UserUtil.saveCurrentUser(getActivity(), userEntity.getUid());
                MusicApplication.instance.getDaoSession().getUserEntityDao().insertOrReplace(userEntity);

                MusicApplication.instance.userInfo = userEntity;
                loginForUser();
            }
        }
    };

    private boolean isFirst = true;

    /**
     * 获取个人信息。
     */
    private void loginForUser() {
        //请求个人信息接口，api_user/my
        String url = "http://api.demo-site.example/api_user/my";
        // Only the parameters from MusicOkHttpUtil.addCommonParams are attached; the uid just
        // saved is not passed explicitly.
        GetBuilder getBuilder = OkHttpUtils.get().url(url);
        MusicOkHttpUtil.addCommonParams(getBuilder);
        getBuilder.build().execute(requestCallBack);
    }

    private RequestStringCallback requestCallBack = new RequestStringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // A network error only shows a toast and leaves the screen as it is.
            Toast.makeText(getContext(), "请检查网络是否连接", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String s, int i) {
            // The anonymous TypeToken keeps the generic UserGson type, so that data.user is
            // deserialised as a UserEntity.
            RequestResult<UserGson> requestResult = new Gson().fromJson(s, new TypeToken<RequestResult<UserGson>>() {
            }.getType());
            // A ret of "0" means success; any other value shows the server's msg.
            if (!"0".equals(requestResult.ret)) {
                Toast.makeText(getContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
            } else {
                UserEntity userObj = requestResult.data.user;
                //存储用户的个人信息
                UserEntity currentUser = MusicApplication.instance.userInfo;
                if (currentUser == null) {
                    currentUser = new UserEntity();
                }
                if (userObj != null) {
                    currentUser.setAge(userObj.getAge());
                    currentUser.setGrade_id(userObj.getGrade_id());
                    currentUser.setSex(userObj.getSex());
                    currentUser.setGrade_name(userObj.getGrade_name());
                    currentUser.setSchool(userObj.getSchool());
                    currentUser.setSchool_name(userObj.getSchool_name());
                    currentUser.setQq(userObj.getQq());
                    currentUser.setWeixin(userObj.getWeixin());
                    currentUser.setMobile(userObj.getMobile());
                    currentUser.setIsvip(userObj.getIsvip());
                    currentUser.setVip_price(userObj.getVip_price());
                    currentUser.setUid(userObj.getUid());
                    currentUser.setVipcoursename(userObj.getVipcoursename());
                    currentUser.setFreecoursename(userObj.getFreecoursename());
                    currentUser.setVipcourseid(userObj.getVipcourseid());
                    currentUser.setFreecourseid(userObj.getFreecourseid());
                    currentUser.setReal_name(userObj.getReal_name());
                    currentUser.setNickname(userObj.getNickname());
                    // A face already held locally takes precedence over the server's.
                    if (TextUtils.isEmpty(currentUser.getFace())) {
                        currentUser.setFace(userObj.getFace());
                    }
                    // A missing status is stored as -1.
                    if (userObj.getStatus() == null) {
                        //就让他是-1吧
                        currentUser.setStatus(-1);
                    } else {
                        currentUser.setStatus(userObj.getStatus());
                    }
                    currentUser.setCode_url(userObj.getCode_url());
                    // An empty login_type leaves the stored login type untouched.
                    if (!TextUtils.isEmpty(login_type)) {
                        currentUser.setLogintype(login_type);
                    }
                    // The preferences entry and the database row are both updated before
                    // setUserInfo publishes the merged user.
                    UserUtil.saveCurrentUser(MusicApplication.instance, currentUser.getUid());
                    MusicApplication.instance.getDaoSession().getUserEntityDao().insertOrReplace(currentUser);

                    MusicApplication.instance.setUserInfo(currentUser);
                }
                // isRuning is reset even when the server returned no user, in which case
                // navigation stops just below.
                isRuning = false;
                // Without a user object there is no uid to route on, and a detached fragment has
                // no activity to start from.
                if (userObj == null || getActivity() == null) {
                    return;
                }
                // Registers the signed-in uid with the analytics SDK.
                MobclickAgent.onProfileSignIn(userObj.getUid());
                String cId = SharedPreferencesUtil.getUserStartClassId(getContext(), userObj.getUid());
                // If no start class id is saved for this uid, the user goes to grade selection; if
                // one exists, the user goes straight to the class screen. Either way this activity
                // is closed.
                if (TextUtils.isEmpty(cId)) {
                    Intent intent = new Intent(getContext(), NewGradeActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Intent mIntent = new Intent(getActivity(), NewClassActivity.class);
                    startActivity(mIntent);
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * 获取验证码
     */
    private void getCode(String phone) {
        OkHttpUtils.get().url("https://api.demo-site.example/api_user/code").addParams("mobile", phone).build().execute(new RequestStringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Toast.makeText(getContext(), "请检查网络是否连接", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {
                // Only a ret other than "0" is reported; a successful send shows nothing, and the
                // countdown started in onClick keeps running.
                RequestResult result = new Gson().fromJson(s, RequestResult.class);
                if (!"0".equals(result.ret)) {
                    Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 手机登录
     */
    private void loginForPhone(String phone, String code) {
        // The phone number, code and channel are sent as query parameters of a GET.
        OkHttpUtils.get().url("https://api.demo-site.example/api_user/login").addParams("mobile", phone).addParams("code", code).addParams("channel", channelName).build().execute(new RequestStringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {
                RequestResult result = new Gson().fromJson(s, new TypeToken<RequestResult>() {
                }.getType());
                // This response only confirms the login. The user's details come from the
                // follow-up loginForUser call, which receives no data from this response.
                if ("0".equals(result.ret)) {
                    loginForUser();
                } else {
                    Toast.makeText(getContext(), result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}

/*
 * Shows the third-party sign-in screen with QQ, WeChat and guest buttons, and on creation tries to
 * restore the last signed-in user without any tap. The activity's "flag" extra decides two things:
 * without it autoLogin runs, and it also decides whether loginFinish returns result 200 to the
 * caller or opens MainActivity. The isRuning field is shared between the auto-login request
 * callbacks and onClick, so taps are ignored while that request is in flight. Tapping QQ or WeChat
 * starts a platform authorisation whose listener only reports the outcome in a toast.
 */
package com.jalriren.cet6.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.auth.ResultCallback;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.dao.UserEntityDao;
import com.jalriren.cet6.utils.UserUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private ImageView qq_bt;
    private ProgressBar qq_pb;
    private ImageView wx_bt;
    private ProgressBar wx_pb;
    private ImageView login_bg;
    private ImageView yk_bt;

    /**
     * Set true in the auto-login request's onBefore and back to false when it responds or fails;
     * while true, onClick drops every tap.
     */
    private boolean isRuning = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        qq_bt = (ImageView) view.findViewById(R.id.qq_bt);
        qq_pb = (ProgressBar) view.findViewById(R.id.qq_pb);

        wx_bt = (ImageView) view.findViewById(R.id.wx_bt);
        wx_pb = (ProgressBar) view.findViewById(R.id.wx_pb);

        login_bg = (ImageView) view.findViewById(R.id.login_bg);
        yk_bt = (ImageView) view.findViewById(R.id.yk_bt);

        // All three buttons share this fragment as their listener, and onClick tells them apart by
        // reference comparison.
        qq_bt.setOnClickListener(this);
        wx_bt.setOnClickListener(this);
        yk_bt.setOnClickListener(this);

        // 如果收到的意图中没有flag，则尝试自动登录
        if (!getActivity().getIntent().hasExtra("flag")) {
            autoLogin();
        }
    }

    @Override
    public void onClick(View v) {
        // Blocks a second sign-in attempt while auto-login is still running.
        if (isRuning) return;
        if (v == qq_bt) {
            // Requests the QQ profile through the social SDK; the result only reaches
            // authListener, which shows a toast and does not store a user.
            UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, authListener);
        } else if (v == wx_bt) {
            UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
        } else if (v == yk_bt) {
            // 游客模式，直接跳到主页
            MusicApplication.instance.userInfo = null;
            // Clearing userInfo before loginFinish means the next screen sees no signed-in user.
            loginFinish();
        }
    }

    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // 授权成功后此方法被调用
            Toast.makeText(getContext(), "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // 授权失败此方法被调用
            Toast.makeText(getContext(), "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            // 授权取消后此方法被调用
            Toast.makeText(getContext(), "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Ends the login screen. With a "flag" extra the activity was opened to obtain a login, so it
     * reports result code 200 and closes. Otherwise it opens MainActivity and closes itself, so
     * Back does not return here. The catch absorbs the NullPointerException that getActivity()
     * causes once the fragment is detached.
     */
    private void loginFinish() {
        try {
            // 通过标识判断是否为登录完成后返回上一级，是则设置activity onResult
            if (getActivity().getIntent().hasExtra("flag")) {
                // 跳转到登录界面，登陆成功后需要返回上级界面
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

    /**
     * Restores the user saved by UserUtil. An empty stored uid, or no matching row in the local
     * UserEntity table, leaves the screen waiting for a tap. When a row exists it becomes the
     * application's userInfo before any network call, and then a GET carrying the user's openid is
     * sent. Whatever the server answers, and even on a network error, the user is sent on to
     * MainActivity, so the response body is never read.
     */
    private void autoLogin() {
        String uid = UserUtil.getCurrentUserId(getActivity());
        if (!TextUtils.isEmpty(uid)) {
            UserEntityDao userDao = MusicApplication.instance.getDaoSession().getUserEntityDao();
            List<UserEntity> list = userDao.queryBuilder().where(UserEntityDao.Properties.Uid.eq(uid)).build().list();
            if (list != null && list.size() > 0) {
                // With several rows for the same uid, only the first is used.
                final UserEntity user = list.get(0);
                MusicApplication.instance.userInfo = user;
                OkHttpUtils.get().url("https://api.demo-site.example/api_user/third")
                        .addParams("openid", user.getOpenid())
                        .build().execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        isRuning = true;
                        // A logintype of "1" shows the QQ spinner and "2" the WeChat one. Any
                        // other value shows neither, though isRuning still blocks taps.
                        if (String.valueOf(1).equals(user.getLogintype())) {
                            qq_pb.setVisibility(View.VISIBLE);
                        } else if (String.valueOf(2).equals(user.getLogintype())) {
                            wx_pb.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        isRuning = false;
                        // The response may arrive after the fragment has been detached, when
                        // getActivity() returns null and starting an activity would fail.
                        if (getActivity() == null) {
                            return;
                        }
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        startActivity(mIntent);
                        getActivity().finish();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        isRuning = false;
                        // Hides both spinners because onBefore may have shown either one.
                        qq_pb.setVisibility(View.GONE);
                        wx_pb.setVisibility(View.GONE);
                        if (getActivity() == null) {
                            return;
                        }
                        Intent mIntent = new Intent(getActivity(), MainActivity.class);
                        startActivity(mIntent);
                        getActivity().finish();
                    }
                });
            }
        }
    }

    /**
     * Reports a sign-in outcome. On failure it shows a toast and still calls loginFinish. On
     * success with a non-null entity it stores the uid as the current user, inserts or replaces
     * the row in the local database, sets it as userInfo and then finishes. A null entity does
     * nothing.
     */
    private ResultCallback logingCallback = new ResultCallback() {

        @Override
        public void auth() {
        }

        @Override
        public void loginFault() {
            try {
                Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
                isRuning = false;
                loginFinish();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void loginSucc(UserEntity userEntity) {
            if (userEntity != null) {
                //登录成功，保存当前用户信息
                UserUtil.saveCurrentUser(getActivity(), userEntity.getUid());
                MusicApplication.instance.getDaoSession().getUserEntityDao().insertOrReplace(userEntity);

                MusicApplication.instance.userInfo = userEntity;
                isRuning = false;

                loginFinish();
            }
        }
    };
}

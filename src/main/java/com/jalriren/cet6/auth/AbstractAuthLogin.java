/*
 * Base class for third-party authorization logins. Subclasses supply login, user-info, logout and
 * activity-result handling, and loging records the requested type before calling login. Once the
 * third party has authorized, the static loginPlatform sends the identity to the site's
 * third-party endpoint. When the response has ret "0", it builds a UserEntity and passes it to
 * loginSucc. A request error, an empty body, any other ret or a JSON parse error calls loginFault
 * instead.
 */
package com.jalriren.cet6.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jalriren.cet6.dao.UserEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractAuthLogin {

    protected Activity mActivity ;

    protected ResultCallback mCallback ;

    /**
     * Holds the type passed to loging, and stays 0 until loging has been called.
     */
    protected int logintype = 0 ;

    public String APPID ;


    /**
     * 授权登录构造方法
     * @param mActivity
     */
    public AbstractAuthLogin (Activity mActivity, ResultCallback mCallback){
        this.mActivity = mActivity;
        this.mCallback = mCallback ;
    }


    /**
     * 授权登录，主要提供了统一的认证流程
     * @param type
     */
    public void loging(int type){
        // The type is stored before login() runs, so the subclass can read it during login.
        logintype = type ;
        login();
    }


    public abstract void login();

    public abstract void getUserInfo();

    public abstract void outLogin();

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) ;


    /**
     * 第三方授权后做平台登录
     * @param openid
     * @param type
     * @param face
     * @param nickname
     * @param channelName
     */
    public static void loginPlatform(final String openid , final int type , final String face , final String nickname , final String unionid , String channelName , final ResultCallback resultCallback){
        // Sends a GET request with the openid, type, unionid, face, nickname and channel as query
        // parameters.
        OkHttpUtils.get().url("https://www.learnsite.example/api_user/third")
                .addParams("openid", openid)
                .addParams("type",""+type)
                .addParams("unionid",unionid)
                .addParams("face",face)
                .addParams("nickname",nickname)
                .addParams("channel",channelName)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A failed request is reported the same way as a rejected login.
                resultCallback.loginFault();
            }

            @Override
            public void onResponse(String s, int i) {

                if(!TextUtils.isEmpty(s)){
                    try {
                        JSONObject json = new JSONObject(s);
                        // optString returns a number as its string form, so ret given as the
                        // number 0 or the string "0" both count as success.
                        if("0".equals(json.optString("ret"))){
                            UserEntity userinfo = new UserEntity ();
                            userinfo.setOpenid(openid);
                            userinfo.setFace(face);
                            userinfo.setNickname(nickname);
                            // The numeric type is stored as text, so 2 becomes "2".
                            userinfo.setLogintype(""+type);
                            // If "data" is absent, getJSONObject throws a JSONException, which the
                            // handler below reports as a fault.
                            userinfo.setUid(json.getJSONObject("data").optString("uid"));
                            userinfo.setUnionid(unionid);
                            resultCallback.loginSucc(userinfo);
                        }else{
                            resultCallback.loginFault();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultCallback.loginFault();
                    }
                }else{
                    resultCallback.loginFault();
                }
            }
        });
    }
}

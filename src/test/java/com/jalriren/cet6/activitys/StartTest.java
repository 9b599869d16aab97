/*
 * Drives the app from launch through sign-in under Robolectric, against a server that
 * Backend.start() starts. Each test checks which activity comes next, the toast shown, the current
 * user id saved by UserUtil and the UserEntity rows in the app's DAO session. Every test starts
 * its own server, then calls AppFlow.launch() and follows the started activities with
 * AppFlow.next. Requests are observed through server.lastRequest, or through urlsAsked, which must
 * be called before the launch to catch the start's requests. Platform accounts set on UMShareAPI
 * are cleared after each test.
 */
package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.onlinemall.NewGradeActivity;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.UserUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AccountApi;
import standin.StandInServer;

/** The program's start: sign-in by phone code and by QQ / WeChat on a new device, and a signed-in user's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Clears the QQ and WeChat accounts a test may set on UMShareAPI, so the next test starts with
     * no platform account, which the WeChat case relies on.
     */
    @After
    public void tearDown() {
        UMShareAPI.get(AppFlow.app()).setAccount(SHARE_MEDIA.QQ, null);
        UMShareAPI.get(AppFlow.app()).setAccount(SHARE_MEDIA.WEIXIN, null);
    }

    /**
     * Loads the user row stored under uid from the app's DAO session; a sign-in test calls it
     * afterwards to check what was saved.
     */
    private static UserEntity stored(String uid) {
        return MusicApplication.instance.getDaoSession().getUserEntityDao().load(uid);
    }

    /** The URLs the app's HTTP client asks for from now on. */
    private static List<String> urlsAsked() {
        // A synchronized list, because the interceptor may run on the HTTP client's threads while
        // the test reads the list; callers still lock it while streaming, since iteration over a
        // synchronized list needs that.
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        // Replaces the shared OkHttpUtils client with a copy of itself plus an interceptor that
        // records each request's full URL and passes the request on unchanged; only requests made
        // after this call are seen.
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            urls.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build());
        return urls;
    }

    @Test
    public void aNewUserSignsInByPhoneCodeAndGoesToTheGradeChoice() {
        StandInServer server = Backend.start();
        List<String> urls = urlsAsked();
        AppFlow.launch();
        LoginActivity login = AppFlow.next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.new_login_phone)).setText("13800000001");
        AppFlow.tap(login.findViewById(R.id.new_login_verification_code_tv));
        // Reads, from the server's AccountApi area, the code sent for this number; it must exist,
        // because the tap above asked for it.
        String code = server.area(AccountApi.class).smsCode("13800000001");
        assertNotNull(code);

        // A wrong code is refused with the server's message; the device stays signed out.
        ((EditText) login.findViewById(R.id.new_login_code)).setText("wrong");
        AppFlow.tap(login.findViewById(R.id.new_login));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // An empty current user id means nobody is signed in.
        assertEquals("", UserUtil.getCurrentUserId(AppFlow.app()));

        ((EditText) login.findViewById(R.id.new_login_code)).setText(code);
        AppFlow.tap(login.findViewById(R.id.new_login));
        // The right code leads to the grade choice and finishes the sign-in screen; user 10001 and
        // its profile are then stored.
        AppFlow.next(NewGradeActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("10001", UserUtil.getCurrentUserId(AppFlow.app()));
        UserEntity user = stored("10001");
        assertEquals("13800000001", user.getMobile());
        assertEquals("小明", user.getNickname());
        assertEquals("Phone", user.getLogintype());
        assertEquals("10001", MusicApplication.instance.getUserInfo().getUid());
        // the number and the codes (the code asked for, the wrong one, the right one) went over https
        synchronized (urls) {
            // Counts https requests to api_user/code or api_user/login with a query: the code
            // request, the wrong try and the right one, 3 in all. The list is printed if the count
            // differs.
            assertEquals(urls.toString(), 3, urls.stream().filter(u -> u.matches("https://[^/]+/api_user/(code|login)\\?.*")).count());
        }
    }

    @Test
    public void aNewUserSignsInWithQQOverHttpsAndWeChatWithoutAnAccountFails() {
        StandInServer server = Backend.start();
        AppFlow.launch();
        LoginActivity login = AppFlow.next(LoginActivity.class);

        // No WeChat account on the device: the SDK's error is shown, nothing is stored.
        AppFlow.tap(login.findViewById(R.id.new_login_wx));
        // The failure toast is 失败： followed by the SDK's message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败："));
        assertEquals("", UserUtil.getCurrentUserId(AppFlow.app()));

        Map<String, String> qq = new HashMap<>();
        qq.put("uid", "qq-openid-10002");
        qq.put("name", "小红");
        qq.put("iconurl", "http://www.app.example/uploads/face/10002.png");
        // Gives the device a QQ account; its uid is what the server receives as openid.
        UMShareAPI.get(AppFlow.app()).setAccount(SHARE_MEDIA.QQ, qq);
        AppFlow.tap(login.findViewById(R.id.new_login_qq));
        AppFlow.next(NewGradeActivity.class);
        // The platform sign-in went over https to the code's URL, with the QQ identity.
        assertEquals("www.learnsite.example", server.lastRequest("api_user/third").host);
        assertEquals("qq-openid-10002", server.lastRequest("api_user/third").param("openid"));
        assertEquals("1", server.lastRequest("api_user/third").param("type"));
        assertEquals("10002", UserUtil.getCurrentUserId(AppFlow.app()));
        UserEntity user = stored("10002");
        assertEquals("qq-openid-10002", user.getOpenid());
        assertEquals("小红", user.getNickname());
        assertEquals("QQ", user.getLogintype());
    }

    @Test
    public void aSignedInUserWhoseSessionHasEndedGoesToTheSignIn() {
        // The started server holds no session for 10001, so the start refuses this user.
        Backend.start();
        // The device keeps user 10001 signed in; the server has no session of it any more.
        UserEntity user = new UserEntity();
        user.setUid("10001");
        user.setLogintype("Phone");
        // Stores user 10001 and marks it current, as an earlier sign-in would.
        MusicApplication.instance.getDaoSession().getUserEntityDao().insertOrReplace(user);
        UserUtil.saveCurrentUser(AppFlow.app(), "10001");
        AppFlow.launch();
        AppFlow.next(LoginActivity.class);
        // The start sends the user to the sign-in screen with this toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQQSignInThatFailsStaysOnTheSignIn() throws Exception {
        Backend.start();
        AppFlow.launch();
        LoginActivity login = AppFlow.next(LoginActivity.class);
        Map<String, String> qq = new HashMap<>();
        qq.put("uid", "qq-openid-10002");
        qq.put("name", "小红");
        qq.put("iconurl", "http://www.app.example/uploads/face/10002.png");
        UMShareAPI.get(AppFlow.app()).setAccount(SHARE_MEDIA.QQ, qq);
        // The network is down for the platform sign-in (https): nothing listens where it goes.
        int closed;
        // Binding to port 0 gets a free port, and closing the socket at once leaves that port with
        // no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Points the https proxy port at the closed port; the old value is kept so it can be put
        // back after the tap.
        String tunnel = System.setProperty("https.proxyPort", String.valueOf(closed));
        // Drops pooled connections, so the sign-in can't reuse one opened earlier and must connect
        // anew.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        AppFlow.tap(login.findViewById(R.id.new_login_qq));
        System.setProperty("https.proxyPort", tunnel);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the user stays on the sign-in screen.
        assertNull(shadowOf(AppFlow.app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", UserUtil.getCurrentUserId(AppFlow.app()));
    }

    @Test
    public void aSignedInUserGoesStraightToTheCourseList() {
        StandInServer server = Backend.start();
        // Prepares user 10001 with course 1 on this server before the launch.
        AppFlow.signedIn(server, "10001", "1");
        AppFlow.launch();
        NewClassActivity course = AppFlow.next(NewClassActivity.class);
        assertEquals("六级词汇", ((android.widget.TextView) course.findViewById(R.id.base_title)).getText().toString());
        // The course list asked the server for course 1.
        assertEquals("1", server.lastRequest("api_product/course").param("id"));
    }

    @Test
    public void aDeviceSignedInWithQQSignsInAgainOverHttpsAtTheStart() {
        StandInServer server = Backend.start();
        // The device keeps user 10002 signed in with QQ.
        UserEntity user = new UserEntity();
        user.setUid("10002");
        user.setOpenid("qq-openid-10002");
        user.setLogintype("QQ");
        MusicApplication.instance.getDaoSession().getUserEntityDao().insertOrReplace(user);
        // urlsAsked is called after the user is stored but before the launch, so it sees the
        // requests of the start.
        UserUtil.saveCurrentUser(AppFlow.app(), "10002");
        List<String> urls = urlsAsked();
        AppFlow.launch();
        AppFlow.next(NewGradeActivity.class);
        assertEquals("qq-openid-10002", server.lastRequest("api_user/third").param("openid"));
        synchronized (urls) {
            // Exactly one https request to api_user/third: at the start the app signs in again,
            // once, with the stored openid.
            assertEquals(urls.toString(), 1, urls.stream().filter(u -> u.matches("https://[^/]+/api_user/third\\?.*")).count());
        }
    }
}

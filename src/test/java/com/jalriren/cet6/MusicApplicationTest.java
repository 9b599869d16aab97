/*
 * Checks that MusicApplication registers itself as MusicApplication.instance and gives a working
 * database session. It also checks that the sid cookie from a phone sign-in survives a call to
 * app.onCreate and is gone after clearCookie. Requests go through get to the server that
 * Backend.start runs. The test reads back the cookie that each api_user/my request carried.
 */
package com.jalriren.cet6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.dao.UserEntityDao;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.support.Backend;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Call;
import standin.AccountApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MusicApplicationTest {
    private static final String HOST = "http://api.demo-site.example/";

    /**
     * Sends a GET with parameters given as name, value pairs. It waits for the callback through
     * Backend.await and returns the reply's ret field, so a failed request yields "error".
     */
    private static String get(String path, String... params) {
        GetBuilder b = OkHttpUtils.get().url(HOST + path);
        for (int i = 0; i < params.length; i += 2) {
            b.addParams(params[i], params[i + 1]);
        }
        final String[] reply = new String[1];
        b.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                reply[0] = "{\"ret\":\"error\"}";
            }

            @Override
            public void onResponse(String s, int id) {
                reply[0] = s;
            }
        });
        Backend.await(() -> reply[0] != null);
        return new Gson().fromJson(reply[0], RequestResult.class).ret;
    }

    @Test
    public void applicationOpensTheDatabaseAndKeepsTheSignInCookieUntilCleared() {
        StandInServer server = Backend.start();
        MusicApplication app = (MusicApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MusicApplication.instance);

        UserEntity user = new UserEntity();
        user.setUid("1024");
        user.setLogintype("Phone");
        app.getDaoSession().getUserEntityDao().insertOrReplace(user);
        assertEquals("Phone", app.getDaoSession().getUserEntityDao().queryBuilder()
                .where(UserEntityDao.Properties.Uid.eq("1024")).build().list().get(0).getLogintype());

        assertEquals("0", get("api_user/code", "mobile", "13900000009"));
        String code = server.area(AccountApi.class).smsCode("13900000009");
        // The right code with a 0 appended is a wrong code and gets ret "1". The right code gets
        // "0".
        assertEquals("1", get("api_user/login", "mobile", "13900000009", "code", code + "0"));
        assertEquals("0", get("api_user/login", "mobile", "13900000009", "code", code));
        assertEquals("0", get("api_user/my"));
        // The sid sent with api_user/my after login is the session cookie the rest of the test
        // follows.
        String sid = server.lastRequest("api_user/my").cookie("sid");
        assertNotNull(sid);

        // The app starts again: its new client reads the cookie back from storage and sends it.
        app.onCreate();
        get("api_user/my");
        // After onCreate builds a new client, the same sid is still sent.
        assertEquals(sid, server.lastRequest("api_user/my").cookie("sid"));

        app.clearCookie();
        get("api_user/my");
        // After clearCookie no sid is sent, and a further onCreate does not bring it back, so
        // clearing also reaches the stored copy.
        assertNull(server.lastRequest("api_user/my").cookie("sid"));
        app.onCreate();
        get("api_user/my");
        assertNull(server.lastRequest("api_user/my").cookie("sid"));
    }
}

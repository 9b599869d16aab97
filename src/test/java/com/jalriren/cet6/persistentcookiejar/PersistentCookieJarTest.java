package com.jalriren.cet6.persistentcookiejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.persistentcookiejar.cache.SetCookieCache;
import com.jalriren.cet6.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.jalriren.cet6.support.Backend;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import standin.AccountApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieJarTest {
    private static final String HOST = "http://api.demo-site.example/";

    /** The client set up as the application sets it: with the persistent cookie jar. */
    private static PersistentCookieJar newJar(Context context) {
        PersistentCookieJar jar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        OkHttpUtils.initClient(new OkHttpClient.Builder().cookieJar(jar).build());
        return jar;
    }

    private static RequestResult<?> get(String path, String... params) {
        GetBuilder b = OkHttpUtils.get().url(HOST + path);
        for (int i = 0; i < params.length; i += 2) {
            b.addParams(params[i], params[i + 1]);
        }
        final String[] reply = new String[1];
        b.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                reply[0] = "{\"ret\":\"error\",\"msg\":\"" + e.getMessage() + "\"}";
            }

            @Override
            public void onResponse(String s, int id) {
                reply[0] = s;
            }
        });
        Backend.await(() -> reply[0] != null);
        return new Gson().fromJson(reply[0], RequestResult.class);
    }

    @Test
    public void signInCookieOutlivesTheClientUntilCleared() {
        StandInServer server = Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        newJar(context);

        assertEquals("0", get("api_user/code", "mobile", "13900000009").ret);
        String code = server.area(AccountApi.class).smsCode("13900000009");
        assertEquals("1", get("api_user/login", "mobile", "13900000009", "code", code + "0").ret);
        assertEquals("0", get("api_user/login", "mobile", "13900000009", "code", code).ret);
        assertNull(server.lastRequest("api_user/login").cookie("sid"));

        // The app starts again: a new jar reads the session cookie back and sends it.
        PersistentCookieJar jar = newJar(context);
        RequestResult<?> my = get("api_user/my");
        assertEquals("0", my.ret);
        assertTrue(String.valueOf(my.data), String.valueOf(my.data).contains("13900000009"));
        String sid = server.lastRequest("api_user/my").cookie("sid");
        assertNotNull(sid);

        // Clearing the session cookies keeps the persistent one; clear() drops it, also for the next start.
        jar.clearSession();
        get("api_user/my");
        assertEquals(sid, server.lastRequest("api_user/my").cookie("sid"));
        jar.clear();
        get("api_user/my");
        assertNull(server.lastRequest("api_user/my").cookie("sid"));
        newJar(context);
        get("api_user/my");
        assertNull(server.lastRequest("api_user/my").cookie("sid"));
    }
}

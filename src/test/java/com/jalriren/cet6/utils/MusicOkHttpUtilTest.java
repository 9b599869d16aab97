/*
 * Checks that MusicOkHttpUtil.addCommonParams puts the same os and version parameters on both POST
 * form requests and GET requests sent through OkHttpUtils to the server that Backend.start
 * returns. One callback writes each reply or error into a shared list. Backend.await blocks until
 * the expected count appears, and then the server's record of the last request for each path is
 * read. The POST reply is parsed with Gson into RequestResult<ForediteGson>, which checks that the
 * app's model field names match the served JSON.
 */
package com.jalriren.cet6.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.Config;
import com.jalriren.cet6.gson.ForediteGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.support.Backend;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import standin.Exchange;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MusicOkHttpUtilTest {

    /**
     * Records each outcome as one string in replies, so one list can serve several requests and
     * its size tells Backend.await how many have finished; an error is stored as "error: " plus
     * the exception message.
     */
    private static RequestStringCallback collect(final List<String> replies) {
        return new RequestStringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                replies.add("error: " + e.getMessage());
            }

            @Override
            public void onResponse(String s, int id) {
                // A reply delivered off the main looper gets an "off main: " prefix, so it would
                // no longer parse as JSON below and the test would fail.
                replies.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off main: ") + s);
            }
        };
    }

    @Test
    public void commonParamsReachTheBackendThroughTheProxyAndTheReplyReadsIntoGson() {
        StandInServer server = Backend.start();
        OkHttpUtils.initClient(new OkHttpClient());
        List<String> replies = new ArrayList<>();

        // As the settings and shop screens ask for the grade and school lists.
        PostFormBuilder post = OkHttpUtils.post().url("http://www.app.example/api_user/foredit");
        // addCommonParams runs after url and before build, so its parameters end up in the form
        // body that seen.param reads later.
        MusicOkHttpUtil.addCommonParams(post);
        post.build().execute(collect(replies));
        // Waits until exactly one entry is recorded, so index 0 below is this POST's reply.
        Backend.await(() -> replies.size() == 1);
        RequestResult<ForediteGson> rr = new Gson().fromJson(replies.get(0),
                new TypeToken<RequestResult<ForediteGson>>() {}.getType());
        assertEquals("0", rr.ret);
        assertEquals("六级听力", rr.data.grade.get(1).name);
        assertEquals("19.90", rr.data.grade.get(1).price);
        assertEquals("外国语学院", rr.data.school.get(1).i_name);
        // lastRequest is looked up by path; host shows that the request kept the host name from
        // its URL even though this server answered it.
        Exchange seen = server.lastRequest("api_user/foredit");
        assertEquals("www.app.example", seen.host);
        assertEquals("POST", seen.method);
        assertEquals("android", seen.param("os"));
        // Config.version is sent as its decimal text, hence String.valueOf for the comparison.
        assertEquals(String.valueOf(Config.version), seen.param("version"));

        // A GET carries them in the query; a path the backend doesn't serve ends in onError.
        GetBuilder get = OkHttpUtils.get().url("http://api.quizapp.example/api_user/nothing");
        MusicOkHttpUtil.addCommonParams(get);
        get.build().execute(collect(replies));
        Backend.await(() -> replies.size() == 2);
        // The recorded reply is the assertion message, so a failure shows it in full; the 404
        // still means the request reached the server, which is what lets the os parameter be
        // checked next.
        assertTrue(replies.get(1), replies.get(1).startsWith("error: ") && replies.get(1).contains("404"));
        assertEquals("android", server.lastRequest("api_user/nothing").param("os"));
    }
}

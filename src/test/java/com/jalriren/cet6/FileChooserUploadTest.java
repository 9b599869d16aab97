/*
 * Checks that a clip the player produced can be picked in FileChooserListActivity and turned into
 * a lesson of unit 10. The folders under MusicUtil.getUserDir are built by hand: the clip under
 * 截断/, its lyric under lrc/, and a second copy of the audio under down/1/101. After the pick and
 * the upload, the test checks the api_product/add request and the size of the stored upload. It
 * then asks the server's course list for unit 10 and finds the new lesson at its end.
 */
package com.jalriren.cet6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.MusicUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Call;
import standin.Exchange;
import standin.LessonApi;
import standin.StandInServer;

/**
 * Adding one's own lesson to a unit: the file chooser lists the audio the player made (here a clip under 截断/ with
 * its glossed lyric), uploads the chosen audio and lyric, and adds them as a lesson of the unit, which the course
 * list then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FileChooserUploadTest {

    @Test
    public void chosenAudioAndItsLyricBecomeALessonOfTheUnit() throws Exception {
        // Set first, so that storage reads as mounted when MusicUtil.createUserDir and the chooser
        // look at it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServer server = Backend.start();
        MusicUtil.createUserDir(RuntimeEnvironment.getApplication());
        File clip = new File(MusicUtil.getUserDir() + "截断/L101-Campus(1).mp3");
        clip.getParentFile().mkdirs();
        Files.copy(server.data("course/files/101/L101-Campus.mp3").toPath(), clip.toPath());
        // The lyric name joins the clip's base name, "_temp", and the Md5FileNameGenerator name of
        // the clip's absolute path. The uploaded lyric's temp_url is later expected to end in
        // L101-Campus(1)_temp.lrc, with no hash.
        File lyric = new File(MusicUtil.getUserDir() + "lrc/L101-Campus(1)_temp"
                + new Md5FileNameGenerator().generate(clip.getAbsolutePath()) + ".lrc");
        lyric.getParentFile().mkdirs();
        // One lyric line at 0 s, written in UTF-8 and ended with CRLF. It holds a word with its
        // phonetics and gloss in braces, and a translation after the bar.
        Files.write(lyric.toPath(), "[00:00.00] Welcome {welcome [ˈwelkəm] v.欢迎}|欢迎\r\n".getBytes("UTF-8"));
        // A copy of the same audio in the download folder, which the chooser's count of 1 below
        // must leave out.
        new File(MusicUtil.getUserDir() + "down/1/101").mkdirs();
        Files.copy(clip.toPath(), new File(MusicUtil.getUserDir() + "down/1/101/L101-Campus.mp3").toPath());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooserListActivity.class)
                .putExtra("fileChooserType", 1).putExtra("unitid", "10");
        ActivityController<FileChooserListActivity> controller =
                Robolectric.buildActivity(FileChooserListActivity.class, intent).setup();
        FileChooserListActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.gvFileChooser);
        // Only the player's own audio, not the download cache.
        assertEquals(1, list.getAdapter().getCount());
        // Under Robolectric the ListView has no laid-out children until populateItems builds them,
        // so getChildAt(0) would return null without this call.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();

        activity.findViewById(R.id.imgBackFolder).performClick();
        // The upload completes asynchronously, so the test polls for the success toast instead of
        // waiting a fixed time.
        Backend.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());

        Exchange add = server.lastRequest("api_product/add");
        assertEquals("10", add.param("unitid"));
        assertEquals("L101-Campus(1)", add.param("name"));
        Exchange.Upload audio = null;
        // The upload map is keyed by the URL the server handed out. The entry whose key equals
        // audio_url in the add request is the audio, and its byte count must match the clip's
        // length on disk.
        for (java.util.Map.Entry<String, Exchange.Upload> e : server.area(LessonApi.class).uploads().entrySet()) {
            if (e.getKey().equals(add.param("audio_url"))) {
                audio = e.getValue();
            }
        }
        assertEquals(clip.length(), audio.bytes.length);
        assertTrue(add.param("temp_url").endsWith("L101-Campus(1)_temp.lrc"));

        // A one-element array lets the anonymous callback store a value that the test then polls.
        // onError stores an empty string, so the wait ends on a failed request too.
        final String[] reply = new String[1];
        OkHttpUtils.get().url("http://www.lesson-api.example/api_product/course").addParams("id", "1").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        reply[0] = "";
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        reply[0] = response;
                    }
                });
        Backend.await(() -> reply[0] != null);
        JsonObject added = null;
        // Walks data.list for the unit whose id is "10" and takes the last entry of its course
        // array, which is the lesson this upload added.
        for (JsonElement unit : JsonParser.parseString(reply[0]).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("list")) {
            if ("10".equals(unit.getAsJsonObject().get("id").getAsString())) {
                JsonArray course = unit.getAsJsonObject().getAsJsonArray("course");
                added = course.get(course.size() - 1).getAsJsonObject();
            }
        }
        // The name and audio URL in the course list match the add request, so the listed lesson is
        // the one just uploaded.
        assertEquals("L101-Campus(1)", added.get("course_name").getAsString());
        assertEquals(add.param("audio_url"), added.get("audio_url").getAsString());
    }
}

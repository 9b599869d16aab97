/*
 * Checks the lyric path from course listing to display and edit rewrites. setUp mounts external
 * storage and keeps the server handle, so a test can count requests and prove a repeat download
 * was served from the kept file. lesson fetches product 1's course list, checks the envelope and
 * the product id, flattens it with MusicUtil.getAllMusic, and picks an entry by id. times collects
 * each item's start time in milliseconds in item order. The expected repeat and edit times are
 * therefore computed from whatever lyric was served, not hard-coded.
 */
package com.jalriren.cet6.lrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.gson.OnlineListGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.CutUtil;
import com.jalriren.cet6.utils.DeleteAudioUtil;
import com.jalriren.cet6.utils.DownLoaderLrcUtil;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.Call;
import standin.StandInServer;

/**
 * A lesson's lyrics as the player gets them: listed by api_product/course, downloaded from the stand-in, kept
 * encrypted under lrc/, parsed into timed lines; the line shown for a playback time, the stretch a repeat covers,
 * and the lyric rewrites that go with cutting, deleting and inserting audio.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonLyricsTest {

    /**
     * Its request log is compared before and after a second download to show that no request was
     * made.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = Backend.start();
    }

    private static MusicBean lesson(String id) {
        final String[] reply = new String[1];
        OkHttpUtils.get().url("http://www.lesson-api.example/api_product/course").addParams("id", "1").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        reply[0] = "";
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        reply[0] = s;
                    }
                });
        Backend.await(() -> reply[0] != null);
        RequestResult<OnlineListGson> rr = new Gson().fromJson(reply[0],
                new TypeToken<RequestResult<OnlineListGson>>() {
                }.getType());
        assertEquals("0", rr.ret);
        // Confirms the list belongs to product 1 before any entry is taken from it.
        assertEquals("1", rr.data.count.getProduct_id());
        for (MusicBean m : MusicUtil.getAllMusic(rr.data.list)) {
            if (id.equals(m.getId())) {
                return m;
            }
        }
        throw new AssertionError("lesson " + id + " not listed");
    }

    private static int[] times(LrcBean bean) {
        int[] t = new int[bean.items.size()];
        for (int i = 0; i < t.length; i++) {
            t[i] = bean.items.get(i).time;
        }
        return t;
    }

    @Test
    public void downloadedLyricIsKeptEncryptedAndShowsTheLineOfThePlaybackTime() throws Exception {
        MusicBean lesson = lesson("101");
        final LrcBean[] got = new LrcBean[1];
        DownLoaderLrcUtil util = new DownLoaderLrcUtil();
        util.setDownLoaderListener(new DownLoaderLrcUtil.DownLoaderListener() {
            @Override
            public void onComplete(LrcBean lrcBean) {
                got[0] = lrcBean;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        util.downLoaderLrc(lesson, 2);
        Backend.await(() -> got[0] != null);

        // Where the player looks for it, encrypted, with the mark that tells the parser to decrypt.
        File kept = new File(MusicUtil.getUserDir() + "lrc/" + LrcParser.getLrcName(lesson.getTitle(), "101", 2));
        assertTrue(kept.isFile());
        assertTrue(new File(kept.getPath() + ".tmp").exists());
        // ISO_8859_1 maps every byte to one char, so any file content decodes, and the plain text
        // "Welcome" would be found if it had been stored unencrypted.
        assertFalse(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.ISO_8859_1).contains("Welcome"));

        LrcBean lrc = got[0];
        assertEquals("Lesson 101 Campus Life", lrc.ti);
        assertEquals(8, lrc.items.size());
        assertEquals("Welcome to the new semester on our campus.", lrc.items.get(1).content);
        int second = lrc.items.get(2).time;
        assertTrue(second > lrc.items.get(1).time);

        // The line shown for a time: the last one started, or about to start within 300 ms.
        assertEquals(lrc.items.get(1).content, LrcParser.initLrcBeanItem(lrc, second - 400));
        assertEquals(lrc.items.get(2).content, LrcParser.initLrcBeanItem(lrc, second - 200));
        assertEquals(lrc.items.get(1).content, Utils.getLrcString(lrc, second - 1));
        assertEquals(lrc.items.get(2).content, Utils.getLrcString(lrc, second));

        // A second request for the lyric reads the kept copy, without the network.
        got[0] = null;
        int requests = server.requests().size();
        // No await is needed: got[0] is checked right after the call returns, so the kept copy
        // completes the listener within the call.
        util.downLoaderLrc(lesson, 2);
        assertNotNull(got[0]);
        assertEquals(requests, server.requests().size());
        assertEquals(8, got[0].items.size());
    }

    @Test
    public void aLyricWithAnEmptyTitleHeaderStillGivesItsLines() throws Exception {
        File file = new File(MusicUtil.getUserDir() + "lrc/untitled.lrc");
        file.getParentFile().mkdirs();
        // Empty title and artist headers, followed by two timed lines with CRLF endings.
        Files.write(file.toPath(), "[ti:]\r\n[ar:]\r\n[00:01.00]First line.\r\n[00:03.00]Second line.\r\n"
                .getBytes(StandardCharsets.UTF_8));

        LrcBean lrc = LrcParser.parserLrcFromFile(file.getPath(), false, "3");
        // The empty title header gives an empty string, and the headers are not counted among the
        // two items.
        assertEquals("", lrc.ti);
        assertEquals(2, lrc.items.size());
        assertEquals("Second line.", lrc.items.get(1).content);
    }

    @Test
    public void repeatCoversOneLineAndEditsRewriteTheLyricTimes() {
        MusicBean lesson = lesson("102");
        final LrcBean[] got = new LrcBean[1];
        DownLoaderLrcUtil util = new DownLoaderLrcUtil();
        util.setDownLoaderListener(new DownLoaderLrcUtil.DownLoaderListener() {
            @Override
            public void onComplete(LrcBean lrcBean) {
                got[0] = lrcBean;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        util.downLoaderLrc(lesson, 5);
        Backend.await(() -> got[0] != null);
        LrcBean lrc = got[0];
        int[] t = times(lrc);
        // The glossed lyric shows the sentence, its translation and the glosses on separate lines.
        String line = lrc.items.get(2).content;
        assertTrue(line, line.startsWith("You can borrow up to ten books at a time.\r\n你一次最多可以借十本书。\r\n{borrow"));

        // Repeat: from a playback time, the line it falls in; after a line, the next; the last runs to the end.
        assertArrayEquals(new int[]{t[2], t[3]}, Utils.getStarAndEndTime(lrc, -1, t[2] + 50));
        assertArrayEquals(new int[]{t[3], t[4]}, Utils.getStarAndEndTime(lrc, t[2], 0));
        assertArrayEquals(new int[]{t[7], -1}, Utils.getStarAndEndTime(lrc, t[7], 0));
        assertEquals(t[3], Utils.getLrcEndTime(lrc, t[2]));

        // Cut out lines 2..3: their times start again from the cut.
        String cut = LrcParser.editLrcBeanToString(lrc, t[2], t[3]);
        assertTrue(cut.startsWith("[00:00.00] You can borrow"));
        assertTrue(cut.contains("[" + Utils.caculateTimeFormat(t[3] - t[2]) + "] Please return"));
        assertEquals(2, cut.split("\r\n").length);

        // Delete line 2: it goes, later lines move up by the deleted span.
        DeleteAudioUtil range = new DeleteAudioUtil();
        range.setStartTime(t[2]);
        range.setEndTime(t[3]);
        String deleted = LrcParser.deleteLrcBeanToString(lrc, Arrays.asList(range));
        assertFalse(deleted.contains("You can borrow"));
        assertTrue(deleted.contains("[" + Utils.caculateTimeFormat(t[2]) + "] Please return"));

        // Insert two silences (time 1) before line 3: it and the later lines move by 2 x 993 ms.
        CutUtil point = new CutUtil();
        point.setChaTime(t[3]);
        point.setTime(1);
        String inserted = LrcParser.chaLrcBeanToString(lrc, Arrays.asList(point));
        assertTrue(inserted.contains("[" + Utils.caculateTimeFormat(t[2]) + "] You can borrow"));
        assertTrue(inserted.contains("[" + Utils.caculateTimeFormat(t[3] + 1986) + "] Please return"));
    }
}

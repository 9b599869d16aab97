/*
 * Downloads a lesson zip, unpacks it with ZipExtractorTask, and checks that the audio stays
 * encrypted on disk until a player plays it. MusicPlayService gets a two-item list and is moved
 * through play, next and previous, with each file's bytes compared to the server copy after every
 * step. The PlayMusicService tests go through two helpers: playing() stores the play mode, hands
 * the service a one-unit course as JSON and starts the first lesson, and downloaded() writes a
 * one-byte audio file with optional lyrics. Main-looper time is advanced by hand to time the
 * sentence-repeat pauses.
 */
package com.jalriren.cet6.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.jalriren.cet6.dao.DownloadEntity;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.OnlineUtils;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.ZipExtractorTask;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.Call;
import standin.StandInServer;

/**
 * A lesson package downloaded from the stand-in (as the scan-to-download job saves it, under download/) and
 * unpacked there encrypted; its lyric, put where the player reads a local lesson's, reads back through the parser,
 * and the player service decrypts the audio each time it plays it and puts it back encrypted when it moves on.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedLessonTest {

    @Test
    public void unpackedLessonIsKeptEncryptedAndPlaysEveryTime() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServer server = Backend.start();
        // The unpacked files land in the same folder the zip is saved to.
        final String dir = MusicUtil.getUserDir() + "download/L101-Campus/";
        final File[] zip = new File[1];
        OkHttpUtils.get().url("http://www.app.example/course/files/101/L101-Campus.zip").build()
                .execute(new FileCallBack(dir, "L101-Campus.zip") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        zip[0] = file;
                    }
                });
        // Waits until the download callback has handed over the saved file.
        Backend.await(() -> zip[0] != null);

        // The extraction's end is known only from the toast it shows, which the await below polls.
        new ZipExtractorTask(zip[0].getPath(), dir, RuntimeEnvironment.getApplication(), true, true).execute();
        Backend.await(() -> "解压完成".equals(ShadowToast.getTextOfLatestToast()));

        // The server's own copy of the audio, kept as the plain bytes to compare against.
        byte[] original = Files.readAllBytes(server.data("course/files/101/L101-Campus.mp3").toPath());
        File audio = new File(dir, "L101-Campus.mp3");
        // Once unpacked, the file on disk differs from what the server holds.
        assertFalse(Arrays.equals(original, Files.readAllBytes(audio.toPath())));
        // length() is 0 for both an empty and a missing file, so this only shows that nothing is
        // stored beside the audio yet.
        assertEquals(0, new File(audio.getPath() + ".tmp").length());
        // The lesson id is the MD5 name of the audio's absolute path, and the type-2 lyric name is
        // built from the title, that id and the type.
        String id = new Md5FileNameGenerator().generate(audio.getAbsolutePath());
        String lyric = LrcParser.getLrcDir() + LrcParser.getLrcName("L101-Campus", id, 2);
        // Whether the lyric's .tmp side file exists is passed as the second argument.
        LrcBean lrc = LrcParser.parserLrcFromFile(lyric, new File(lyric + ".tmp").exists(), "test");
        assertEquals("Welcome to the new semester on our campus.", lrc.items.get(1).content);

        // The player: two unpacked lessons, the first played, then the next, then back to the first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(23000, 0));
        // Copies the audio together with its side file, so the second lesson starts in the same
        // state as the first.
        File other = new File(dir, "copy.mp3");
        Files.copy(audio.toPath(), other.toPath());
        Files.copy(new File(audio.getPath() + ".tmp").toPath(), new File(other.getPath() + ".tmp").toPath());
        ArrayList<MusicBean> list = new ArrayList<>();
        // Each bean's id is its file name, which is later compared as "L101-Campus.mp3".
        for (File f : new File[]{audio, other}) {
            MusicBean m = new MusicBean(f.getName());
            m.setTitle(f.getName());
            m.setUrl(f.getPath());
            m.setFileurl(f.getPath());
            list.add(m);
        }
        ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class).create();
        MusicPlayService.setMusicList(list, 0, RuntimeEnvironment.getApplication());
        // Each startCommand uses a new start id (1, 2, 3), one for each command.
        service.withIntent(new Intent().putExtra("listPosition", 0).putExtra("MSG", MusicPlayService.PLAY_MSG)).startCommand(0, 1);
        // While it plays, the first lesson is its plain server bytes.
        assertArrayEquals(original, Files.readAllBytes(audio.toPath()));

        service.withIntent(new Intent().putExtra("MSG", MusicPlayService.NEXT_MSG)).startCommand(0, 2);
        // Moving on puts the first lesson back encrypted with an empty side file, while the copy
        // now holds the plain bytes.
        assertFalse(Arrays.equals(original, Files.readAllBytes(audio.toPath())));
        assertEquals(0, new File(audio.getPath() + ".tmp").length());
        assertArrayEquals(original, Files.readAllBytes(other.toPath()));

        service.withIntent(new Intent().putExtra("MSG", MusicPlayService.PRIVIOUS_MSG)).startCommand(0, 3);
        assertNotNull(MusicPlayService.getCurrentMusic(RuntimeEnvironment.getApplication()));
        assertEquals("L101-Campus.mp3", MusicPlayService.getCurrentMusic(RuntimeEnvironment.getApplication()).getId());
        assertArrayEquals(original, Files.readAllBytes(audio.toPath()));
        // On the return to the first lesson its side file now holds bytes.
        assertTrue(new File(audio.getPath() + ".tmp").length() > 0);
        service.destroy();
    }

    @Test
    public void sentenceRepeatOverAListWithNoSentenceLessonPlaysNothingAndEnds() {
        // Sentence repeat (2) chosen; the list's lessons have lyrics and questions but no audio, so none fits it.
        MusicBean[] course = new MusicBean[2];
        // Ids 131 and 132, each marked as having a course and a question type, but with no audio
        // file set.
        for (int i = 0; i < 2; i++) {
            course[i] = new MusicBean("13" + (i + 1));
            course[i].has_course = 1;
            course[i].setQuestion_type("1");
        }
        ServiceController<PlayMusicService> service = playing(2, course);
        PlayMusicService.PlayBinder player = (PlayMusicService.PlayBinder) service.get().onBind(service.getIntent());
        // No lesson fits sentence repeat, so nothing is playing.
        assertFalse(player.isPlaying());
        service.destroy();
    }

    @Test
    public void sentenceRepeatPausesBetweenRepeatsWithoutHoldingTheAppAndEndsWithTheService() throws Exception {
        // The main looper is advanced by hand, so every pause below is timed exactly.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Lines at 0 s and 4 s: at the first line's end a pause of half its length, then it plays again.
        ServiceController<PlayMusicService> twoLines = playing(2, downloaded("141", "[00:00.00]One.\r\n[00:04.00]Two.\r\n", 10000));
        PlayMusicService.PlayBinder player = (PlayMusicService.PlayBinder) twoLines.get().onBind(twoLines.getIntent());
        // At 4100 ms the player is in the first pause.
        main.idleFor(Duration.ofMillis(4100));
        assertFalse(player.isPlaying());
        // At 6100 ms the repeat has started.
        main.idleFor(Duration.ofMillis(2000));
        assertTrue(player.isPlaying());
        // The service ends during the next pause: its player does not start again.
        main.idleFor(Duration.ofMillis(4000));
        assertFalse(player.isPlaying());
        twoLines.destroy();
        // Without the destroy, the pause would have ended near 12000 ms; at 13100 the player is
        // still silent.
        main.idleFor(Duration.ofMillis(3000));
        assertFalse(player.isPlaying());

        // One line that ends with the track: a pause of the whole line, then it plays again.
        ServiceController<PlayMusicService> oneLine = playing(2, downloaded("142", "[00:00.00]One.\r\n", 3050));
        player = (PlayMusicService.PlayBinder) oneLine.get().onBind(oneLine.getIntent());
        main.idleFor(Duration.ofMillis(3100));
        assertFalse(player.isPlaying());
        // 3100 plus 3050 brings the clock past the end of the pause.
        main.idleFor(Duration.ofMillis(3050));
        assertTrue(player.isPlaying());
        oneLine.destroy();
    }

    @Test
    public void aDownloadedLessonWhoseLyricCannotBeFetchedStillPlays() throws Exception {
        // Started so that the fetch for the missing lyric gets an answer from the server.
        Backend.start();
        ServiceController<PlayMusicService> service = playing(0, downloaded("143", null, 10000));
        PlayMusicService.PlayBinder player = (PlayMusicService.PlayBinder) service.get().onBind(service.getIntent());
        // Plays even though neither lyric URL has a file behind it.
        Backend.await(player::isPlaying);
        service.destroy();
    }

    /** The player service, in mode (0 in order, 2 sentence repeat), bound to a unit of the course and told to play its first lesson. */
    private static ServiceController<PlayMusicService> playing(int mode, MusicBean... course) {
        // The stored user id matches the uId extra below.
        SharedPreferencesUtil.setPlayerSet(RuntimeEnvironment.getApplication(), mode, "10001");
        OnlineUtils unit = new OnlineUtils();
        // The unit id "13" matches the down/13/ folder that downloaded() writes into.
        unit.id = "13";
        unit.course = new ArrayList<>(Arrays.asList(course));
        // The course travels as a JSON list of one unit, and mId names its first lesson.
        Intent intent = new Intent().putExtra("onlineUtils", new Gson().toJson(Collections.singletonList(unit)))
                .putExtra("mId", course[0].getId()).putExtra("uId", "10001");
        ServiceController<PlayMusicService> service = Robolectric.buildService(PlayMusicService.class, intent).create();
        PlayMusicService.PlayBinder player = (PlayMusicService.PlayBinder) service.get().onBind(intent);
        // Before playMusic, the binder is told the player is now in use.
        player.setPlayerNow(true);
        player.playMusic();
        return service;
    }

    /**
     * A downloaded lesson of the given length whose Chinese lyric is lyric (null: not on the device, and the
     * stand-in has none to give).
     */
    private static MusicBean downloaded(String id, String lyric, int duration) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
        // The audio sits at down/13/<id>/L<id>.mp3 under the user folder.
        File audio = new File(MusicUtil.getUserDir() + "down/13/" + id + "/L" + id + ".mp3");
        audio.getParentFile().mkdirs();
        // One byte is enough; its length comes from the media info set just above.
        Files.write(audio.toPath(), new byte[]{1});
        MusicBean m = new MusicBean(id);
        m.setTitle("L" + id);
        m.has_course = 1;
        m.setFileurl(audio.getPath());
        // URLs the server has no file for, so a fetch of either lyric fails.
        m.setEnsongurl("http://www.app.example/course/lrc/missing_en.lrc");
        m.setTran_songurl("http://www.app.example/course/lrc/missing_cn.lrc");
        m.downloadEntity = new DownloadEntity(id);
        m.downloadEntity.setFileurl(audio.getPath());
        if (lyric != null) {
            new File(LrcParser.getLrcDir()).mkdirs();
            // The same text is written as the lyric of types 0, 1, 2, 3 and 5.
            for (int type : new int[]{0, 1, 2, 3, 5}) {
                Files.write(new File(LrcParser.getLrcDir() + LrcParser.getLrcName(m.getTitle(), id, type)).toPath(),
                        lyric.getBytes(StandardCharsets.UTF_8));
            }
        }
        return m;
    }
}

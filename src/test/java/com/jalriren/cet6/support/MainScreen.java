/*
 * Drives the app from launch to a playing lesson and prepares the Robolectric device it needs:
 * storage marked mounted, permissions granted, and a shadow media player that reports real
 * durations. open signs user 10001 into course 1 through AppFlow and passes the course screen to
 * openLesson. openLesson clicks through the expandable list, taps the lesson's button and waits
 * first for MainActivity, then for MusicPlayService's player to be playing. shownLine watches the
 * lyric switcher, and mediaInfo answers the player's duration queries.
 */
package com.jalriren.cet6.support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ExpandableListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.NewClassActivity;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.utils.Mp3Frames;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/**
 * Test support: the app from its launcher to its main screen, the way a user reaches it: user 10001 signed in on
 * course 1, the course list, lesson 101's 句段自测 (downloads the lesson, draws its wave), the main screen, which plays
 * the lesson (once its wave is drawn). The device: storage mounted, the app's permissions granted, a media player
 * that knows a file's duration.
 */
public final class MainScreen {
    private MainScreen() {
    }

    public static MainActivity open(StandInServer server) {
        AppFlow.signedIn(server, "10001", "1");
        AppFlow.launch();
        return openLesson(AppFlow.next(NewClassActivity.class));
    }

    /** From the course list: lesson 101's 句段自测, which downloads the lesson and opens it on the main screen. */
    public static MainActivity openLesson(NewClassActivity course) {
        // Set up before any tap, since tapping the lesson starts the download and, once the wave
        // is drawn, playback.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(MainScreen::mediaInfo);
        ExpandableListView list = course.findViewById(R.id.new_class_expand_list);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        // A group click toggles it, so group 0 is clicked only when collapsed; clicking it while
        // open would hide child 0.
        if (!list.isGroupExpanded(0)) {
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        }
        list.performItemClick(null, flat, 0);
        AppFlow.settle();
        // The child row is built afresh from the adapter, without a convert view, and its button
        // is tapped through AppFlow.
        AppFlow.tap(list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.new_class_list_5));
        AppFlow.until("the lesson opens on the main screen", () -> shadowOf(AppFlow.app()).peekNextStartedActivity() != null);
        MainActivity main = AppFlow.next(MainActivity.class);
        // Returns only once the player reports playing, so callers can check playback right away.
        AppFlow.until("the lesson plays", () -> MusicPlayService.getMediaPlayer() != null
                && MusicPlayService.getMediaPlayer().isPlaying());
        return main;
    }

    /**
     * The lyric line the main screen shows: the text it last put into its switcher. (Read from the switcher's own
     * views: Robolectric's ViewAnimator shadow keeps a displayed index of its own, apart from the one
     * ViewSwitcher.getNextView writes to.)
     */
    @SuppressWarnings("unchecked")
    public static AtomicReference<String> shownLine(MainActivity main) {
        TextSwitcher switcher = main.findViewById(R.id.geci_swithcer);
        // The tag holds the reference, so the watchers are attached once and later calls return
        // the same AtomicReference.
        if (switcher.getTag() == null) {
            AtomicReference<String> shown = new AtomicReference<>("");
            switcher.setTag(shown);
            // Every child gets a watcher because the switcher alternates which TextView takes the
            // next line; the reference holds whichever text changed last.
            for (int i = 0; i < switcher.getChildCount(); i++) {
                ((TextView) switcher.getChildAt(i)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        shown.set(s.toString());
                    }
                });
            }
        }
        return (AtomicReference<String>) switcher.getTag();
    }

    /** The device's media player: a file's duration, read from its WAV header or its MPEG frames. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            // DataSource keeps its path in a private field, read reflectively; any failure there,
            // in reading the file or in parsing it, becomes an AssertionError.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            byte[] data = Mp3Frames.readFile((String) field.get(source));
            double ms = 0;
            // A RIFF file is taken as a 44-byte header plus PCM data, timed by the byte rate at
            // offset 28: LessonAudioTest's 264600 data bytes at 88200 bytes per second give 3000
            // ms.
            if (data.length > 44 && new String(data, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
                ms = (data.length - 44) * 1000.0 / ByteBuffer.wrap(data, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            } else {
                // Anything else, including files of 44 bytes or fewer, is summed frame by frame;
                // if no frames are found the duration is 0.
                for (Mp3Frames frame : Mp3Frames.scan(data)) {
                    ms += frame.durationMs();
                }
            }
            // Truncated to whole milliseconds, with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo((int) ms, 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

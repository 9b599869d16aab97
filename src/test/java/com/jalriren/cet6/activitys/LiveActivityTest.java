/*
 * Follows the live-class screen from the main screen's entry in one test. It covers the banner's
 * pages and pictures, each category tab's class list, a class that has not begun, a
 * pull-to-refresh after the server's state changes, and playback once the class is live. frames()
 * runs main-looper time so layout and animations happen. The other helpers read the list by lid:
 * they map a lid to its adapter position past the header views, and build a fresh row view to read
 * its texts or pass to a click.
 */
package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.support.MainScreen;
import com.jalriren.cet6.utils.LiveUtil;
import com.jalriren.cet6.views.SwipeRefreshView;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LiveApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * The main screen's 直播: the banner and the classes of the category picked; a pull reloads the first page; a class
     * not begun only says so, live it plays its stream.
     */
    @Test
    public void liveClassesFromTheMainScreen() throws Exception {
        StandInServer server = Backend.start();
        MainActivity main = MainScreen.open(server);
        AppFlow.tap(main.findViewById(R.id.live));
        LiveActivity activity = AppFlow.next(LiveActivity.class);
        ListView list = activity.findViewById(R.id.live_list);

        Banner banner = activity.findViewById(R.id.live_banner);
        // The banner's first child is its ViewPager. Its page count is read only after frames()
        // has let the banner build.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        frames();
        assertEquals(3, pager.getAdapter().getCount());
        // The loader puts each picture into its page (fetched from the stand-in, or from Glide's cache).
        Backend.await(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // The first tab's classes, in list order.
        assertEquals(Arrays.asList("201", "202", "203"), lids(list));
        assertEquals("六级听力长对话精讲", text(row(list, "201"), R.id.live_list_item_title));
        assertEquals("直播中 128参与", text(row(list, "201"), R.id.live_list_item_state_tv));
        assertEquals("即将开始", text(row(list, "202"), R.id.live_list_item_state_tv));

        RecyclerView tabs = activity.findViewById(R.id.live_classify_list);
        // Three category tabs; the holder at position 1 is the one reading 阅读.
        assertEquals(3, tabs.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition finds only holders that are laid out, which is why
        // frames() ran before.
        TextView reading = tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.live_classify_list_item_tv);
        assertEquals("阅读", reading.getText().toString());
        AppFlow.tap(reading);
        assertEquals(Arrays.asList("204", "205"), lids(list));
        // Tapping a tab reloads the list with that category's cid: 2 here, 1 for the first tab.
        assertEquals("2", server.lastRequest("api_live/list").param("cid"));
        frames();
        // The holder is looked up again after the frames, so the colour read is the one bound
        // after the pick.
        TextView picked = tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.live_classify_list_item_tv);
        assertEquals(activity.getResources().getColor(R.color.S21B0FF), picked.getCurrentTextColor());

        // Back on 听力: 202 has not begun, it only says so; then it goes live, and a pull (what the widget calls at
        // its end) shows it.
        AppFlow.tap(tabs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.live_classify_list_item_tv));
        // Clears the queue of started activities, so the null check below sees only what the tap
        // on 202 started.
        shadowOf(AppFlow.app()).clearNextStartedActivities();
        // row() builds a fresh view for the click. The position includes the header views, so it
        // matches the adapter's numbering.
        list.performItemClick(row(list, "202"), position(list, "202"), 0);
        AppFlow.settle();
        assertEquals("直播还未开始", ShadowToast.getTextOfLatestToast());
        assertEquals("202", server.lastRequest("api_live/view").param("id"));
        assertNull(shadowOf(AppFlow.app()).peekNextStartedActivity());
        // The server's record of class 202 switches to the live state. The list keeps showing the
        // old state until it reloads.
        server.area(LiveApi.class).setState("202", "1");
        SwipeRefreshView swipe = activity.findViewById(R.id.live_swipe_refresh_layout);
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection
        // and called the way the widget calls it when a pull ends. setRefreshing(true) first puts
        // up the spinner a pull would show.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppFlow.settle();
        // The reload turns the spinner off again.
        assertEquals(false, swipe.isRefreshing());
        assertEquals("直播中 0参与", text(row(list, "202"), R.id.live_list_item_state_tv));
        // A pull loads page 1 again, for the category picked (1).
        assertEquals("1", server.lastRequest("api_live/list").param("p"));
        assertEquals("1", server.lastRequest("api_live/list").param("cid"));

        // Now it plays its stream.
        String path = "http://www.live-service.example/live/video/class.mp4";
        // Every MediaPlayer created from here on is recorded through the create listener.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        // Media info for the stream's path: 2000 ms long with no preparation delay, so a player
        // given this source can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        list.performItemClick(row(list, "202"), position(list, "202"), 0);
        LivePlayActivity play = AppFlow.next(LivePlayActivity.class);
        assertEquals(path, play.getIntent().getStringExtra("path"));
        // Playback starts asynchronously, so the test waits until exactly one player exists and is
        // STARTED.
        Backend.await(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(path), players.get(0).getDataSource());
    }

    /** Lets the main looper run its frames (layout, animations) for a while. */
    private static void frames() {
        // Runs 500 ms of main-looper time, then lets AppFlow settle whatever that posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppFlow.settle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> lids(ListView list) {
        List<String> lids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only LiveUtil items are classes; any other item the adapter returns is skipped.
            if (list.getAdapter().getItem(i) instanceof LiveUtil) {
                lids.add(((LiveUtil) list.getAdapter().getItem(i)).getLid());
            }
        }
        return lids;
    }

    private static int position(ListView list, String lid) {
        // A lid not in the list gives indexOf -1, which lands on position getHeaderViewsCount() -
        // 1 instead of failing.
        return list.getHeaderViewsCount() + lids(list).indexOf(lid);
    }

    private static View row(ListView list, String lid) {
        // A new view on each call, built with no view to reuse, not the row shown on screen.
        return list.getAdapter().getView(position(list, lid), null, list);
    }
}

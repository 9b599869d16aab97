package com.jalriren.cet6.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.AppStatusManager;
import com.jalriren.cet6.utils.LiveUtil;
import com.jalriren.cet6.views.SwipeRefreshView;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    private StandInServer server;
    private LiveActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        server = Backend.start();
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        list = activity.findViewById(R.id.live_list);
        Backend.await(() -> lids().size() > 0);
    }

    @Test
    public void showsTheBannerAndTheClassesOfTheCategoryPicked() {
        Banner banner = activity.findViewById(R.id.live_banner);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        Backend.await(() -> pager.getAdapter().getCount() == 3);
        frames();
        // The loader puts each picture into its page (fetched from the stand-in, or from Glide's cache).
        Backend.await(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        assertEquals(Arrays.asList("201", "202", "203"), lids());
        View row = row("201");
        assertEquals("六级听力长对话精讲", ((TextView) row.findViewById(R.id.live_list_item_title)).getText().toString());
        assertEquals("直播中 128参与", ((TextView) row.findViewById(R.id.live_list_item_state_tv)).getText().toString());
        assertEquals("即将开始", ((TextView) row("202").findViewById(R.id.live_list_item_state_tv)).getText().toString());

        RecyclerView tabs = activity.findViewById(R.id.live_classify_list);
        frames();
        assertEquals(3, tabs.getAdapter().getItemCount());
        TextView reading = tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.live_classify_list_item_tv);
        assertEquals("阅读", reading.getText().toString());
        reading.performClick();
        Backend.await(() -> lids().equals(Arrays.asList("204", "205")));
        assertEquals("2", server.lastRequest("api_live/list").param("cid"));
        frames();
        TextView picked = tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.live_classify_list_item_tv);
        assertEquals(activity.getResources().getColor(R.color.S21B0FF), picked.getCurrentTextColor());
    }

    @Test
    public void pullingDownReloadsTheFirstPageOfTheCategory() throws Exception {
        server.area(LiveApi.class).setState("202", "1");
        SwipeRefreshView swipe = activity.findViewById(R.id.live_swipe_refresh_layout);
        // What the widget calls at the end of a pull (its settling animation ends only as it draws on a device).
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Backend.await(() -> !swipe.isRefreshing());
        assertEquals("直播中 0参与", ((TextView) row("202").findViewById(R.id.live_list_item_state_tv)).getText().toString());
        assertEquals("1", server.lastRequest("api_live/list").param("p"));
        assertEquals("1", server.lastRequest("api_live/list").param("cid"));
    }

    @Test
    public void openingAClassPlaysItsStreamAndOneNotBegunOnlyTellsSo() {
        list.performItemClick(row("202"), position("202"), 0);
        Backend.await(() -> "直播还未开始".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("202", server.lastRequest("api_live/view").param("id"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        list.performItemClick(row("201"), position("201"), 0);
        Intent[] started = new Intent[1];
        Backend.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LivePlayActivity.class.getName(), started[0].getComponent().getClassName());
        String path = started[0].getStringExtra("path");
        assertEquals("http://www.live-service.example/live/video/class.mp4", path);

        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        Robolectric.buildActivity(LivePlayActivity.class, started[0]).setup();
        Backend.await(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(path), players.get(0).getDataSource());
    }

    /** Lets the main looper run its frames (layout, animations) for a while. */
    private void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private List<String> lids() {
        List<String> lids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof LiveUtil) {
                lids.add(((LiveUtil) list.getAdapter().getItem(i)).getLid());
            }
        }
        return lids;
    }

    private int position(String lid) {
        return list.getHeaderViewsCount() + lids().indexOf(lid);
    }

    private View row(String lid) {
        return list.getAdapter().getView(position(lid), null, list);
    }
}

package com.jalriren.cet6.activitys;

import static com.jalriren.cet6.support.AppCalls.as;
import static com.jalriren.cet6.support.AppCalls.pick;
import static com.jalriren.cet6.support.AppCalls.rows;
import static com.jalriren.cet6.support.AppCalls.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.scan.ScanActivity;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.AppStatusManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
    }

    /** FriendActivity as uid, its first list (the friend requests) loaded. */
    private FriendActivity open(String uid) {
        server.signIn(uid);
        FriendActivity activity = Robolectric.buildActivity(FriendActivity.class).setup().get();
        settle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The add menu's choice (0 加群, 1 加好友). */
    private static void addMenu(FriendActivity activity, int position) {
        activity.findViewById(R.id.my_friend_add).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.question_pop_menu_list)).performItemClick(null, position, 0);
    }

    /** The scanner reads code; its result goes back to the screen that opened it. */
    private static void scan(Activity activity, String code) {
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), opened.intent.getComponent().getClassName());
        ScanActivity.scanCode(code);
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, opened.intent).setup().get();
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(opened.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
    }

    /** The dialog the screen shows last: fill its field, press 确定. */
    private static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.creat_group_dialog_name)).setText(text);
        dialog.findViewById(R.id.creat_group_sure).performClick();
        settle();
    }

    @Test
    public void oneUserScansTheOthersCodeAndTheOtherAccepts() {
        FriendActivity ming = open("10001");
        addMenu(ming, 1);
        // The code 小红's own QR shows (api_user/my code_url).
        scan(ming, "code_uid10002");
        assertEquals("已发送请求", ShadowToast.getTextOfLatestToast());

        FriendActivity hong = open("10002");
        assertEquals(List.of("小明(王小明)"), rows(hong, R.id.friend_message_list_view));
        pick(hong, R.id.friend_message_list_view, 0);
        assertEquals(View.VISIBLE, hong.findViewById(R.id.friend_type_bg).getVisibility());
        click(hong, R.id.friend_agree);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows(hong, R.id.friend_message_list_view));
        click(hong, R.id.my_friend);
        assertEquals(List.of("小明(王小明)"), rows(hong, R.id.friend_list_view));

        ming = open("10001");
        click(ming, R.id.my_friend);
        assertEquals(List.of("小红"), rows(ming, R.id.friend_list_view));
    }

    @Test
    public void aRefusedRequestMakesNoFriendAndADeletedFriendIsGone() throws Exception {
        // The own code is refused with the backend's reason.
        FriendActivity ming = open("10001");
        addMenu(ming, 1);
        scan(ming, "code_uid10001");
        assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());

        as(server, "10001", "api_friend/add?uid=10002");
        FriendActivity hong = open("10002");
        pick(hong, R.id.friend_message_list_view, 0);
        click(hong, R.id.friend_refuse);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows(hong, R.id.friend_message_list_view));
        click(hong, R.id.my_friend);
        assertEquals(List.of(), rows(hong, R.id.friend_list_view));

        // Asked again and accepted, then deleted.
        as(server, "10001", "api_friend/add?uid=10002");
        as(server, "10002", "api_friend/handle?state=1&uid=10001");
        ming = open("10001");
        click(ming, R.id.my_friend);
        pick(ming, R.id.friend_list_view, 0);
        click(ming, R.id.friend_delete);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows(ming, R.id.friend_list_view));
        assertEquals("{\"ret\":\"0\",\"msg\":\"\",\"data\":{\"list\":[]}}", as(server, "10002", "api_friend/list?state=1"));
    }

    @Test
    public void aGroupIsCreatedWithAFriendAndAnotherJoinedAndListsBoth() throws Exception {
        as(server, "10001", "api_friend/add?uid=10002");
        as(server, "10002", "api_friend/handle?state=1&uid=10001");

        // 小明 makes a group with his friend 小红.
        FriendActivity ming = open("10001");
        click(ming, R.id.my_friend);
        pick(ming, R.id.friend_list_view, 0);
        click(ming, R.id.creat_group);
        answer("学习小组");
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        click(ming, R.id.my_qun);
        assertEquals(List.of("学习小组 群ID：1001 人数：2"), rows(ming, R.id.group_list_view));

        // 小明 asks to join 小红's group 1000; she lets him in from her group notices.
        addMenu(ming, 0);
        answer("1000");
        assertEquals("已发送请求", ShadowToast.getTextOfLatestToast());
        FriendActivity hong = open("10002");
        click(hong, R.id.friend_message_2);
        assertEquals(List.of("群消息 小明(王小明) 请求加入 六级冲刺群"), rows(hong, R.id.group_message_list_view));
        pick(hong, R.id.group_message_list_view, 0);
        click(hong, R.id.friend_agree);
        assertEquals(List.of(), rows(hong, R.id.group_message_list_view));

        click(hong, R.id.my_qun);
        assertEquals(List.of("六级冲刺群 群ID：1000 人数：2", "学习小组 群ID：1001 人数：2"), rows(hong, R.id.group_list_view));
        pick(hong, R.id.group_list_view, 0);
        Intent members = shadowOf(hong).getNextStartedActivity();
        GroupUserActivity users = Robolectric.buildActivity(GroupUserActivity.class, members).setup().get();
        settle();
        assertEquals(List.of("小红", "小明(王小明)"), rows(users, R.id.group_user_list));
    }
}

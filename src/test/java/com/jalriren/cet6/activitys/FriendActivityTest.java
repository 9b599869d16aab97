/*
 * Walks friend requests, groups and deletions through FriendActivity as users 10001 and 10002 each
 * see it on one device. setUp starts a fresh server for each test, and AppFlow.end() runs after
 * each one. Each test opens MainScreen once and keeps it in main. friends(uid) then signs uid in
 * on the server and opens FriendActivity from main's side menu, so the screen loads whatever the
 * last signed-in uid sees. Preconditions are made with as() straight against the API, and the
 * screens are used only for what is being checked.
 */
package com.jalriren.cet6.activitys;

import static com.jalriren.cet6.support.AppCalls.as;
import static com.jalriren.cet6.support.AppCalls.pick;
import static com.jalriren.cet6.support.AppCalls.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.scan.ScanActivity;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.support.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** Friends and groups: FriendActivity opened from the main screen's side menu (好友), as each user's device would show it. */
@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {
    /**
     * Fresh for each test, from setUp.
     */
    private StandInServer server;
    /**
     * Set by each test through MainScreen.open before friends() is called, because friends() taps
     * on this screen.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        AppFlow.end();
    }

    /** FriendActivity as uid's device shows it from the side menu's 好友, its first list (the friend requests) loaded. */
    private FriendActivity friends(String uid) {
        // The server answers later requests as this uid; main itself is not reopened, only tapped
        // again.
        server.signIn(uid);
        AppFlow.tap(main.findViewById(R.id.friend));
        return AppFlow.next(FriendActivity.class);
    }

    /** The add menu's choice (0 加群, 1 加好友). */
    private static void addMenu(FriendActivity activity, int position) {
        AppFlow.tap(activity.findViewById(R.id.my_friend_add));
        // The add button shows a popup list, read here as the app's latest popup window.
        View menu = shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView();
        ((ListView) menu.findViewById(R.id.question_pop_menu_list)).performItemClick(null, position, 0);
    }

    /** The scanner the screen opened reads code; its result goes back to the screen. */
    private static void scan(Activity activity, String code) {
        // The code is set before the scanner is created, so the scanner has something to return.
        ScanActivity.scanCode(code);
        ScanActivity scanner = AppFlow.next(ScanActivity.class);
        // The scanner's result code and intent are delivered by hand to the activity that started
        // it, as the platform would do when the scanner finishes.
        shadowOf(activity).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        AppFlow.settle();
    }

    /** The dialog the screen shows last: fill its field, press 确定. */
    private static void answer(String text) {
        // The group-name dialog and the join dialog share this layout: its field takes either a
        // name or a group id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.creat_group_dialog_name)).setText(text);
        AppFlow.tap(dialog.findViewById(R.id.creat_group_sure));
    }

    @Test
    public void oneUserScansTheOthersCodeOnTheMainScreenAndTheOtherAccepts() throws Exception {
        // The code 小红's own QR shows: her code_url, as her device reads it.
        String code = JsonParser.parseString(as(server, "10002", "api_user/my")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("user").get("code_url").getAsString();
        main = MainScreen.open(server);
        // Camera permission is granted first, so the scan button goes on to open the scanner.
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.CAMERA);
        AppFlow.tap(main.findViewById(R.id.saoma));
        scan(main, code);
        // Scanning the other user's code sends a friend request, confirmed by this toast.
        assertEquals("已发送请求", ShadowToast.getTextOfLatestToast());

        FriendActivity hong = friends("10002");
        // The request row shows the sender in the form the list renders.
        assertEquals(List.of("小明(王小明)"), rows(hong, R.id.friend_message_list_view));
        pick(hong, R.id.friend_message_list_view, 0);
        // Picking a request shows the action panel that holds agree and refuse.
        assertEquals(View.VISIBLE, hong.findViewById(R.id.friend_type_bg).getVisibility());
        AppFlow.tap(hong.findViewById(R.id.friend_agree));
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // A handled request leaves the request list, and the friend list shows the new friend.
        assertEquals(List.of(), rows(hong, R.id.friend_message_list_view));
        AppFlow.tap(hong.findViewById(R.id.my_friend));
        assertEquals(List.of("小明(王小明)"), rows(hong, R.id.friend_list_view));

        // The other side sees the friendship too, from a freshly opened screen.
        FriendActivity ming = friends("10001");
        AppFlow.tap(ming.findViewById(R.id.my_friend));
        assertEquals(List.of("小红"), rows(ming, R.id.friend_list_view));
    }

    @Test
    public void aGroupIsCreatedWithAFriendAndAnotherJoinedListsBothAndOneIsLeft() throws Exception {
        // 10001 asks and 10002 accepts straight through the API, so the friendship exists before
        // any screen opens.
        as(server, "10001", "api_friend/add?uid=10002");
        as(server, "10002", "api_friend/handle?state=1&uid=10001");
        main = MainScreen.open(server);

        // 小明 makes a group with his friend 小红.
        FriendActivity ming = friends("10001");
        AppFlow.tap(ming.findViewById(R.id.my_friend));
        pick(ming, R.id.friend_list_view, 0);
        // Creates a group with the friend picked above; the dialog then takes the group's name.
        AppFlow.tap(ming.findViewById(R.id.creat_group));
        answer("学习小组");
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        AppFlow.tap(ming.findViewById(R.id.my_qun));
        // A group row shows its name, id and member count. The new group gets 1001 and has two
        // members, the creator and the picked friend.
        assertEquals(List.of("学习小组 群ID：1001 人数：2"), rows(ming, R.id.group_list_view));

        // 小明 asks to join 小红's group 1000; she lets him in from her group notices.
        addMenu(ming, 0);
        answer("1000");
        assertEquals("已发送请求", ShadowToast.getTextOfLatestToast());
        FriendActivity hong = friends("10002");
        // Group notices are a separate tab from the friend requests.
        AppFlow.tap(hong.findViewById(R.id.friend_message_2));
        assertEquals(List.of("群消息 小明(王小明) 请求加入 六级冲刺群"), rows(hong, R.id.group_message_list_view));
        pick(hong, R.id.group_message_list_view, 0);
        AppFlow.tap(hong.findViewById(R.id.friend_agree));
        assertEquals(List.of(), rows(hong, R.id.group_message_list_view));

        AppFlow.tap(hong.findViewById(R.id.my_qun));
        // 10002 lists both groups, with 1000 now counting the user she let in.
        assertEquals(List.of("六级冲刺群 群ID：1000 人数：2", "学习小组 群ID：1001 人数：2"), rows(hong, R.id.group_list_view));
        pick(hong, R.id.group_list_view, 0);
        // Picking a group opens its member list.
        GroupUserActivity users = AppFlow.next(GroupUserActivity.class);
        assertEquals(List.of("小红", "小明(王小明)"), rows(users, R.id.group_user_list));

        // 小明 opens group 1000 and leaves it with 退群.
        ming = friends("10001");
        AppFlow.tap(ming.findViewById(R.id.my_qun));
        pick(ming, R.id.group_list_view, 0);
        AppFlow.next(GroupUserActivity.class);
        // Back from the member list, the picked group's action panel is showing, and that panel
        // holds 退群.
        AppFlow.backTo(ming);
        assertEquals(View.VISIBLE, ming.findViewById(R.id.friend_type_bg).getVisibility());
        AppFlow.tap(ming.findViewById(R.id.exit_group));
        // Leaving group 1000 drops it from 10001's list and keeps the group 10001 made.
        assertEquals(List.of("学习小组 群ID：1001 人数：2"), rows(ming, R.id.group_list_view));
    }

    /** Request handling: the own code is refused with the backend's reason, a refused request makes no friend, a deleted friend is gone on both sides. */
    @Test
    public void aRefusedRequestMakesNoFriendAndADeletedFriendIsGone() throws Exception {
        main = MainScreen.open(server);
        FriendActivity ming = friends("10001");
        // Position 1 is 加好友, which opens the scanner; here the user's own code is scanned.
        addMenu(ming, 1);
        scan(ming, "code_uid10001");
        // The refusal comes back as the backend's message in a toast.
        assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());

        as(server, "10001", "api_friend/add?uid=10002");
        FriendActivity hong = friends("10002");
        pick(hong, R.id.friend_message_list_view, 0);
        AppFlow.tap(hong.findViewById(R.id.friend_refuse));
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows(hong, R.id.friend_message_list_view));
        AppFlow.tap(hong.findViewById(R.id.my_friend));
        // A refused request makes no friend, and the friend list stays empty.
        assertEquals(List.of(), rows(hong, R.id.friend_list_view));

        // Asked again and accepted, then deleted.
        as(server, "10001", "api_friend/add?uid=10002");
        as(server, "10002", "api_friend/handle?state=1&uid=10001");
        ming = friends("10001");
        AppFlow.tap(ming.findViewById(R.id.my_friend));
        // The friend is picked and deleted from 10001's side.
        pick(ming, R.id.friend_list_view, 0);
        AppFlow.tap(ming.findViewById(R.id.friend_delete));
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows(ming, R.id.friend_list_view));
        // The check runs on the API as 10002: the raw answer holds an empty list, so the delete
        // removed the friendship on both sides.
        assertEquals("{\"ret\":\"0\",\"msg\":\"\",\"data\":{\"list\":[]}}", as(server, "10002", "api_friend/list?state=1"));
    }
}

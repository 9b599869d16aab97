/*
 * Tests the settings screen of a signed-in user: editing a field through its dialog and saving on
 * leaving, and buying a paid grade in the shop and choosing it. Screens are reached with AppFlow
 * from the course list. StandInServer areas AccountApi and ShopApi show the server's state, and
 * the DAO shows the device's. PayTask.setPaid decides whether the payment succeeds; tearDown puts
 * it back to unpaid, so a test that sets it cannot change the next one. The pay helper waits for
 * either outcome of a payment.
 */
package com.jalriren.cet6.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.PayActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.NewClassActivity;
import com.jalriren.cet6.onlinemall.NewGradeActivity;
import com.jalriren.cet6.onlinemall.OnlineMallActivity;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountApi;
import standin.ShopApi;
import standin.StandInServer;

/** The user's settings (SettingActivity with SettingView) and the grade shop they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void tearDown() {
        // Returns the payment to unpaid, so a paid state set in one test never carries into the
        // next.
        PayTask.setPaid(false);
    }

    /**
     * A signed-in user's way to the settings: the course list's back to the grade choice, then "我的" (the main
     * screen's side menu opens the same screen, but only one test a JVM can reach the main screen until the download
     * library's statics are reset between tests).
     */
    private static SettingActivity settingsOfSignedInUser(StandInServer server) {
        AppFlow.signedIn(server, "10001", "1");
        AppFlow.launch();
        NewClassActivity course = AppFlow.next(NewClassActivity.class);
        AppFlow.tap(AppFlow.withText(course, "选教材"));
        NewGradeActivity grades = AppFlow.next(NewGradeActivity.class);
        // "我的" on the grade choice opens SettingActivity, which the next call requires.
        AppFlow.tap(grades.findViewById(R.id.new_grade_my));
        return AppFlow.next(SettingActivity.class);
    }

    @Test
    public void anEditedFieldIsSavedToTheServerAndTheLocalUserOnLeaving() {
        StandInServer server = Backend.start();
        SettingActivity setting = settingsOfSignedInUser(server);
        TextView age = setting.findViewById(R.id.age);
        // The age shown comes from the user's data for 10001, 20 before any edit.
        assertEquals("20", age.getText().toString());

        // An empty age leaves the age as it was.
        AppFlow.tap(age);
        // Confirming the dialog with nothing typed leaves the age at 20 and does not close the
        // settings.
        AppFlow.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("20", age.getText().toString());
        assertFalse(setting.isFinishing());

        AppFlow.tap(age);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_et)).setText("21");
        AppFlow.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("21", age.getText().toString());

        AppFlow.tap(AppFlow.withText(setting, "返回"));
        // Leaving must finish the screen; closing it and settling lets the save call complete
        // before the server and the DAO are read.
        AppFlow.closed(setting);
        assertEquals("21", server.lastRequest("api_user/update").param("age"));
        assertEquals(21, server.area(AccountApi.class).user("10001").get("age").getAsInt());
        assertEquals(Integer.valueOf(21), MusicApplication.instance.getDaoSession().getUserEntityDao().load("10001").getAge());
    }

    /** Waits for the payment's answer: the screen finished (paid) or the code's failure message. */
    private static void pay(PayActivity pay) {
        // Counting toasts before the click makes the wait end on a new toast, even when its text
        // matches an earlier one.
        int toasts = ShadowToast.shownToastCount();
        pay.findViewById(R.id.pay_submit).performClick();
        // Ends on either outcome: finished means paid, a new toast means the code's failure
        // message.
        Backend.await(() -> pay.isFinishing() || ShadowToast.shownToastCount() > toasts);
        AppFlow.settle();
    }

    private static Button shopButton(GridView grid, int position) {
        // Each call binds a fresh row view from the adapter, so its text reflects the adapter's
        // current data, e.g. "立即购买" becoming "选择" after the purchase.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.online_mall_item_pay);
    }

    @Test
    public void aPaidGradeFromTheShopStaysUnboughtUntilPaidThenIsChosen() {
        StandInServer server = Backend.start();
        ShopApi shop = server.area(ShopApi.class);
        SettingActivity setting = settingsOfSignedInUser(server);
        AppFlow.tap(setting.findViewById(R.id.class_tip));
        OnlineMallActivity mall = AppFlow.next(OnlineMallActivity.class);
        GridView grid = mall.findViewById(R.id.online_mall_gridView);
        // Three grades: position 0 is already choosable, position 1 (六级听力, 19.90) has to be
        // bought.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("选择", shopButton(grid, 0).getText().toString());
        Button buy = shopButton(grid, 1);
        assertEquals("立即购买", buy.getText().toString());

        AppFlow.tap(buy);
        PayActivity pay = AppFlow.next(PayActivity.class);
        assertEquals("六级听力", ((TextView) pay.findViewById(R.id.pay_title)).getText().toString());
        assertEquals("19.90", ((TextView) pay.findViewById(R.id.pay_price)).getText().toString());
        // The payment service answers unpaid: the screen stays with the code's message, nothing is bought.
        pay(pay);
        assertFalse(pay.isFinishing());
        assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());
        // The order named by order_sn in the doPay request is for grade "2", although the payment
        // failed.
        assertEquals("2", shop.order(server.lastRequest("api_pay/doPay").param("order_sn")).get("grade").getAsString());
        assertFalse(shop.owns("10001", "2"));

        // Once the payer pays, the shop hears of it and lists the grade as the user's.
        PayTask.setPaid(true);
        // The same PayActivity is paid again, now successfully, so it finishes and the shop
        // records grade 2 as owned by 10001.
        pay(pay);
        assertTrue(shop.owns("10001", "2"));
        // The mall receives the payment screen's result, shows the success toast and rebinds the
        // row as choosable.
        AppFlow.result(mall, pay);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("选择", shopButton(grid, 1).getText().toString());

        // Chosen there, it is the user's grade in the settings, saved on leaving them.
        AppFlow.tap(shopButton(grid, 1));
        // Choosing the grade finishes the mall; its result updates class_tv in the settings.
        AppFlow.result(setting, mall);
        assertEquals("六级听力", ((TextView) setting.findViewById(R.id.class_tv)).getText().toString());
        AppFlow.tap(AppFlow.withText(setting, "返回"));
        AppFlow.closed(setting);
        // The chosen grade is sent as "term" when the settings are left, and stored locally as
        // grade_id 2.
        assertEquals("2", server.lastRequest("api_user/update").param("term"));
        assertEquals(Integer.valueOf(2), MusicApplication.instance.getDaoSession().getUserEntityDao().load("10001").getGrade_id());
    }
}

package com.jalriren.cet6.onlinemall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.PayActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.GradeListViewAdapter;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.gson.GradeListGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.AppStatusManager;
import com.jalriren.cet6.utils.MusicOkHttpUtil;
import com.jalriren.cet6.utils.RequestStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import standin.ShopApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        server.signIn("10001");
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
    }

    @After
    public void tearDown() {
        PayTask.setPaid(false);
    }

    private static PayActivity payFor(String gradeId, String name, String price) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("payTitle", name).putExtra("payPrice", price)
                .putExtra("classId", gradeId).putExtra("payType", 1);
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static void payAndWait(final PayActivity pay, final String toast) {
        pay.findViewById(R.id.pay_submit).performClick();
        Backend.await(() -> pay.isFinishing() || toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGradePaymentEndsUnpaidWithTheCodesMessageUntilThePayerPays() {
        ShopApi shop = server.area(ShopApi.class);
        PayActivity pay = payFor("2", "六级听力", "19.90");
        assertEquals("六级听力", ((TextView) pay.findViewById(R.id.pay_title)).getText().toString());
        assertEquals("19.90", ((TextView) pay.findViewById(R.id.pay_price)).getText().toString());

        // The payment service answers unpaid: the screen stays with the code's message, nothing is bought.
        payAndWait(pay, "订单支付失败");
        assertFalse(pay.isFinishing());
        assertEquals("2", shop.order(server.lastRequest("api_pay/doPay").param("order_sn")).get("grade").getAsString());
        assertEquals("alipay", server.lastRequest("api_pay/doPay").param("payid"));
        assertFalse(shop.owns("10001", "2"));

        // Once the payer pays, the screen returns the purchase to the shop and the server has the grade bought.
        PayTask.setPaid(true);
        payAndWait(pay, "");
        ShadowActivity shadow = shadowOf(pay);
        assertEquals(902, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("isPaySuccess", false));
        assertTrue(shop.owns("10001", "2"));

        // A grade one has (bought, or free) is not sold again: the server's message is shown.
        PayActivity again = payFor("1", "六级词汇", "0.00");
        payAndWait(again, "您已经拥有这个教材");
        assertFalse(again.isFinishing());
    }

    @Test
    public void theShopListsTheGradesAndASearchFindsOne() {
        Activity mall = Robolectric.buildActivity(OnlineMallActivity.class).setup().get();
        final GridView grid = mall.findViewById(R.id.online_mall_gridView);
        Backend.await(() -> grid.getAdapter().getCount() == 3);
        View free = grid.getAdapter().getView(0, null, grid);
        View paid = grid.getAdapter().getView(1, null, grid);
        assertEquals("六级词汇", ((TextView) free.findViewById(R.id.online_mall_item_title)).getText().toString());
        Button choose = free.findViewById(R.id.online_mall_item_pay);
        Button buy = paid.findViewById(R.id.online_mall_item_pay);
        assertEquals("选择", choose.getText().toString());
        assertEquals("立即购买", buy.getText().toString());

        // A grade for sale goes to the payment screen, a free one is chosen at once.
        buy.performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(mall).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(900, forResult.requestCode);
        assertEquals("2", forResult.intent.getStringExtra("classId"));
        choose.performClick();
        assertEquals(903, shadowOf(mall).getResultCode());
        assertEquals("1", shadowOf(mall).getResultIntent().getStringExtra("classId"));

        // The search screen returns what was typed ("!" is the history's separator) and keeps it in the history.
        UserEntity user = new UserEntity();
        user.setUid("10001");
        MusicApplication.instance.userInfo = user;
        Activity search = Robolectric.buildActivity(SearchGradeActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_content)).setText("听!力");
        search.findViewById(R.id.search).performClick();
        assertEquals(701, shadowOf(search).getResultCode());
        String name = shadowOf(search).getResultIntent().getStringExtra("name");
        assertEquals("听力", name);
        Activity again = Robolectric.buildActivity(SearchGradeActivity.class).setup().get();
        ListView records = again.findViewById(R.id.record_list);
        assertEquals(1, records.getAdapter().getCount());
        assertEquals("听力", records.getAdapter().getItem(0));

        // The grade list, asked as the grade screen asks with that name, finds the one grade.
        final List<String> replies = new ArrayList<>();
        GetBuilder list = OkHttpUtils.get().url("http://api.englishapp.example/api_product/list");
        MusicOkHttpUtil.addCommonParams(list);
        list.addParams("p", "1").addParams("nid", "0").addParams("name", name);
        list.build().execute(new RequestStringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                replies.add(null);
            }

            @Override
            public void onResponse(String s, int id) {
                replies.add(s);
            }
        });
        Backend.await(() -> replies.size() == 1);
        RequestResult<GradeListGson> rr = new Gson().fromJson(replies.get(0),
                new TypeToken<RequestResult<GradeListGson>>() {}.getType());
        Context context = RuntimeEnvironment.getApplication();
        GradeListViewAdapter adapter = new GradeListViewAdapter(context, rr.data.list, "1");
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, grid);
        assertEquals("六级听力(2)", ((TextView) row.findViewById(R.id.grade_list_view_item_title)).getText().toString());
    }
}

/*
 * Runs a payment screen that shows the title and price from its Intent, asks the server for an
 * order number, then asks for a pay string for that order and hands it to Alipay's PayTask on a
 * worker thread. mPayType chooses the order endpoint (membership when 0, otherwise the textbook
 * given by classId) and the result code, 901 or 902, returned to the caller. The network callbacks
 * chain getOrderNumAndPay into getOrderData, and result finishes the activity on success or leaves
 * it open on failure. MyReceiver can also end the screen when it gets a success broadcast.
 */
package com.jalriren.cet6;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.L;
import com.jalriren.cet6.activitys.BaseActivity;
import com.jalriren.cet6.bean.AlipayEnty;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.utils.MusicOkHttpUtil;
import com.jalriren.cet6.utils.RequestStringCallback;
import com.jalriren.cet6.utils.alipay.bean.KeyEntity;
import com.jalriren.cet6.utils.alipay.bean.PayParams;
import com.jalriren.cet6.utils.alipay.bean.PayType;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class PayActivity extends BaseActivity {

    private TextView price;
    private TextView payTitleTx;
    private CheckBox alipayChb, weChatChb;
    private String payDetails, payTitle, payPrice, orderNum;
    private KeyEntity keyEntity;
    private View alipay_layout, wechat_layout;
    private PayParams payParams = null;
    private String url;
    private String classId;
    private PostFormBuilder localGetBuilder;
    private MyReceiver receiver;
    /**
     * Read once in onCreate; besides the endpoint it picks 901 or 902 in both result and
     * MyReceiver.
     */
    private int mPayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        payTitleTx = (TextView) findViewById(R.id.pay_title);
        price = (TextView) findViewById(R.id.pay_price);
        alipayChb = (CheckBox) findViewById(R.id.pay_alipay_chb);
        weChatChb = (CheckBox) findViewById(R.id.pay_wechat_chb);
        // 调用方传入：支付标题、价格、教材id、类型（0 会员，1 教材）
        payTitle = getIntent().getStringExtra("payTitle");
        payPrice = getIntent().getStringExtra("payPrice");
        classId = getIntent().getStringExtra("classId");
        mPayType = getIntent().getIntExtra("payType", 0);
        payTitleTx.setText(payTitle);
        price.setText(payPrice);
    }

     public void Onback(View v) {
        // No result is set, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the null check.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public void OnPay(View v) {
        // With the Alipay box unchecked, WeChat pay is chosen, whatever the WeChat box shows.
        getOrderNumAndPay(alipayChb.isChecked() ? PayType.alipay : PayType.weixinpay);
    }

    private void result(boolean isSuccess, String outTradeNo) {
        if (isSuccess) {
            // The later setResult replaces RESULT_OK, so the caller receives 901 for membership or
            // 902 for a textbook, with isPaySuccess true in the data.
            setResult(RESULT_OK);
            Intent intent = new Intent();
            intent.putExtra("isPaySuccess",true);
            if(mPayType == 0) {
                setResult(901, intent);
            }else {
                setResult(902, intent);
            }
            finish();
        } else {
            // The activity stays open so the user can try paying again.
            Toast.makeText(this,"订单支付失败",Toast.LENGTH_SHORT).show();
        }
    }

    private void getOrderNumAndPay(final PayType payType) {
        // Membership orders are POSTed with the shared parameters from MusicOkHttpUtil; textbook
        // orders are a GET carrying only the textbook id.
        if(mPayType == 0){
            url = "http://www.lesson-hub.example/api_user/buy";
            localGetBuilder = OkHttpUtils.post()
                    .url(url);
            MusicOkHttpUtil.addCommonParams(localGetBuilder);
            Log.e("sss",localGetBuilder.toString());
            localGetBuilder.build().execute(new RequestStringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("sss", "faile");
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e("sss",response);
                    if (response != null) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Success means ret "0" plus a data object. Its order_sn is kept in
                            // orderNum and starts the second request; otherwise the server's msg
                            // is shown.
                            if ("0".equals(obj.optString("ret")) && obj.has("data")) {
                                orderNum = obj.optJSONObject("data").optString("order_sn");
                                getOrderData(orderNum,payType);
                            } else {
                                Toast.makeText(PayActivity.this,  obj.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            url = "http://www.lesson-hub.example/api_category/buy";
            OkHttpUtils.get()
                    .url(url)
                    .addParams("id",classId)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("sss",response);
                            if (response != null) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    if ("0".equals(obj.optString("ret")) && obj.has("data")) {
                                        orderNum = obj.optJSONObject("data").optString("order_sn");
                                        getOrderData(orderNum, payType);
                                    } else {
                                        Toast.makeText(PayActivity.this, obj.optString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

    }

    private void getOrderData(String orderNum, final PayType payType) {
        // An empty order number sends no request.
        if (! TextUtils.isEmpty(orderNum)) {
            OkHttpUtils.get()
                    .url("http://www.lesson-hub.example/api_pay/doPay")
                    .addParams("order_sn",orderNum)
                    .addParams("payid",payType.toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("sss",response);
                            RequestResult<AlipayEnty> rr = new Gson().fromJson(response, new TypeToken<RequestResult<AlipayEnty>>() {
                            }.getType());
                            // Any ret other than "0", or a missing data or paydata, ends the flow
                            // here with the server's msg.
                            if (!"0".equals(rr.ret) || rr.data == null || rr.data.getPaydata() == null) {
                                Toast.makeText(PayActivity.this, rr.msg, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // 支付宝支付：同步调用，在子线程里等待支付结果
                            final String orderInfo = rr.data.getPaydata().getPay();
                            // payV2 blocks until the Alipay flow ends, so it runs on its own
                            // thread and the verdict returns through runOnUiThread. Only
                            // resultStatus "9000" counts as success.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final Map<String, String> payResult = new PayTask(PayActivity.this).payV2(orderInfo, true);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            result("9000".equals(payResult.get("resultStatus")), orderNum);
                                        }
                                    });
                                }
                            }).start();
                        }
                    });
        }
    }

    /**
     * A "Pay_Success" action returns 901 or 902 with isPaySuccess true and finishes; any other
     * action shows the broadcast's msg. abortBroadcast stops an ordered broadcast from reaching
     * later receivers.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            String action = intent.getAction();
            L.e("MyReceiver："+ msg +" action:"+ action);
            if(action.equals("Pay_Success")) {
                // The received Intent itself becomes the result data.
                intent.putExtra("isPaySuccess",true);
                if(mPayType == 0) {
                    PayActivity.this.setResult(901, intent);
                }else {
                    PayActivity.this.setResult(902, intent);
                }
                finish();
            }else {
                Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            abortBroadcast();
        }
    }

}

/*
 * Unlike the real SDK, no Alipay app or web checkout opens here, and the server notice at
 * notify_url comes from the device rather than from Alipay's servers.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's payment call (a billing service that can't be had here). No wallet opens and no money
 * moves. PayActivity hands it the order string the server's api_pay/doPay gave (key=value pairs joined by '&',
 * values url-encoded: out_trade_no, subject, total_amount, notify_url) for whichever channel the order names, as the
 * app has no other payment call. It answers unpaid (resultStatus "6001": the payment was not completed) unless a
 * test's own call setPaid(true) says the payer pays; then it answers "9000" and, as the payment service does, tells
 * the seller's server at the order's notify_url (out_trade_no, trade_status=TRADE_SUCCESS, total_amount).
 * payV2 blocks like the real call: run it off the main thread.
 */
public class PayTask {
    private static volatile boolean paid;

    /**
     * The activity is ignored; the real PayTask uses it to open the Alipay app or its web
     * checkout.
     */
    public PayTask(Activity activity) {
    }

    /** Whether the payer completes the payments from now on (a test's own call; unpaid by default). */
    public static void setPaid(boolean completes) {
        paid = completes;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> order = parse(orderInfo);
        Map<String, String> result = new HashMap<>();
        String tradeNo = order.get("out_trade_no");
        if (tradeNo == null || tradeNo.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单信息错误");
            result.put("result", "");
            return result;
        }
        if (!paid) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
            return result;
        }
        String notifyUrl = order.get("notify_url");
        if (notifyUrl != null && !notifyUrl.isEmpty()) {
            notifySeller(notifyUrl, order);
        }
        result.put("resultStatus", "9000");
        result.put("memo", "");
        // The real SDK gives a signed response (alipay_trade_app_pay_response with sign and
        // sign_type), while this stub gives bare JSON with three fields and no signature.
        result.put("result", "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\""
                + order.get("total_amount") + "\",\"trade_status\":\"TRADE_SUCCESS\"}");
        return result;
    }

    private static void notifySeller(String notifyUrl, Map<String, String> order) {
        try {
            String query = "out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS&total_amount="
                    + URLEncoder.encode(String.valueOf(order.get("total_amount")), "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl + (notifyUrl.contains("?") ? "&" : "?") + query)
                    .openConnection();
            try (InputStream in = c.getInputStream()) {
                while (in.read() != -1) {
                    // the seller's answer is not needed
                }
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            // the service retries later in reality; the payer has paid either way
        }
    }

    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> map = new LinkedHashMap<>();
        if (orderInfo == null) {
            return map;
        }
        for (String pair : orderInfo.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}

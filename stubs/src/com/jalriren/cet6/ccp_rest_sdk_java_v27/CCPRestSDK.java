package com.jalriren.cet6.ccp_rest_sdk_java_v27;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the CCP REST SDK's template SMS (a cloud SMS service that can't be had here). Nothing is sent: the
 * call checks what the service needs (server from init, account, app id, a recipient and a template) and keeps the
 * message it would have sent, which sent() gives back (a test reads the code from it). The reply has the SDK's shape:
 * statusCode "000000" with data {templateSMS: {smsMessageSid, dateCreated}}, or another statusCode with statusMsg.
 */
public class CCPRestSDK {

    /** A message the stand-in kept instead of sending. */
    public static class Sms {
        public final String to;
        public final String templateId;
        public final List<String> datas;

        Sms(String to, String templateId, String[] datas) {
            this.to = to;
            this.templateId = templateId;
            this.datas = datas == null ? new ArrayList<String>() : Arrays.asList(datas.clone());
        }
    }

    private static final List<Sms> SENT = new ArrayList<>();

    private String server;
    private String port;
    private String accountSid;
    private String accountToken;
    private String appId;

    public void init(String serverIP, String serverPort) {
        this.server = serverIP;
        this.port = serverPort;
    }

    public void setAccount(String accountSid, String accountToken) {
        this.accountSid = accountSid;
        this.accountToken = accountToken;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public HashMap<String, Object> sendTemplateSMS(String to, String templateId, String[] datas) {
        HashMap<String, Object> result = new HashMap<>();
        String missing = empty(server) || empty(port) ? "服务器地址"
                : empty(accountSid) || empty(accountToken) ? "主帐号"
                : empty(appId) ? "应用ID"
                : empty(to) ? "手机号码"
                : empty(templateId) ? "模板ID" : null;
        if (missing != null) {
            result.put("statusCode", "400");
            result.put("statusMsg", missing + "为空");
            return result;
        }
        synchronized (SENT) {
            SENT.add(new Sms(to, templateId, datas));
        }
        HashMap<String, Object> sms = new HashMap<>();
        sms.put("smsMessageSid", UUID.randomUUID().toString().replace("-", ""));
        sms.put("dateCreated", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        HashMap<String, Object> data = new HashMap<>();
        data.put("templateSMS", sms);
        result.put("statusCode", "000000");
        result.put("data", data);
        return result;
    }

    /** The messages kept so far, oldest first. */
    public static List<Sms> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}

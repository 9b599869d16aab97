/*
 * Part of the backend stand-in: the account area (api_user/code, login, third, my, update). Users come from
 * <data>/account/users.json and live in memory; the grade and school names from <data>/account/foredit.json (whose
 * lists api_user/foredit serves from ShopApi, with what the user bought). The SMS
 * behind api_user/code is a sign-in service: the stand-in sends nothing, it keeps the code (smsCode) and logs it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class AccountApi implements Area {
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final Random random = new Random();
    private JsonObject defaults;
    private JsonObject foredit;
    private int nextUid;

    @Override
    public void register(StandInServer server) {
        try {
            JsonObject data = server.readJson("account/users.json", JsonObject.class);
            defaults = data.getAsJsonObject("defaults");
            nextUid = data.get("next_uid").getAsInt();
            for (JsonElement u : data.getAsJsonArray("users")) {
                users.put(u.getAsJsonObject().get("uid").getAsString(), u.getAsJsonObject());
            }
            foredit = server.readJson("account/foredit.json", JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.on("api_user/code", this::code);
        server.on("api_user/login", this::login);
        server.on("api_user/third", this::third);
        server.on("api_user/my", this::my);
        server.on("api_user/update", this::update);
    }

    /** The code api_user/code last sent to mobile and not used yet, or null. */
    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /** Sets a field of the stored user (e.g. isvip once a VIP order is paid). */
    public synchronized void set(String uid, String key, String value) {
        JsonObject u = users.get(uid);
        if (u != null) {
            u.addProperty(key, value);
        }
    }

    /** The stored user (a copy), or null. */
    public synchronized JsonObject user(String uid) {
        JsonObject u = users.get(uid);
        return u == null ? null : u.deepCopy();
    }

    private synchronized String code(Exchange ex) {
        String mobile = ex.param("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return ex.fail("手机号格式不正确");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(mobile, code);
        System.out.println("[stand-in] api_user/code: SMS code for " + mobile + " is " + code);
        return ex.ok(null);
    }

    private synchronized String login(Exchange ex) {
        String mobile = ex.param("mobile");
        String code = ex.param("code");
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            return ex.fail("验证码错误");
        }
        codes.remove(mobile);
        JsonObject user = find("mobile", mobile);
        if (user == null) {
            user = newUser();
            user.addProperty("mobile", mobile);
        }
        return signedIn(ex, user);
    }

    /** Sign-in with a QQ or WeChat identity: the user with that openid, made on first sign-in. */
    private synchronized String third(Exchange ex) {
        String openid = ex.param("openid");
        if (openid == null || openid.isEmpty()) {
            return ex.fail("登录失败");
        }
        JsonObject user = find("openid", openid);
        if (user == null) {
            user = newUser();
            user.addProperty("openid", openid);
            for (String key : new String[]{"unionid", "nickname", "face"}) {
                if (ex.param(key) != null) {
                    user.addProperty(key, ex.param(key));
                }
            }
        }
        return signedIn(ex, user);
    }

    private synchronized String my(Exchange ex) {
        JsonObject user = ex.uid() == null ? null : users.get(ex.uid());
        if (user == null) {
            return ex.fail("请先登录");
        }
        JsonObject view = user.deepCopy();
        view.remove("openid");
        view.remove("unionid");
        String gradeName = name(foredit.getAsJsonArray("grade"), "id", "name", view.get("grade_id"));
        if (gradeName != null) {
            view.addProperty("grade_name", gradeName);
        }
        String schoolName = name(foredit.getAsJsonArray("school"), "i_id", "i_name", view.get("school"));
        if (schoolName != null) {
            view.addProperty("school_name", schoolName);
        }
        view.addProperty("code_url", "code_uid" + view.get("uid").getAsString());
        JsonObject data = new JsonObject();
        data.add("user", view);
        return ex.ok(data);
    }

    /** Keeps what the profile, grade and teacher screens post; "term" is the grade id. */
    private synchronized String update(Exchange ex) {
        JsonObject user = ex.uid() == null ? null : users.get(ex.uid());
        if (user == null) {
            return ex.fail("请先登录");
        }
        for (Map.Entry<String, String> p : ex.params().entrySet()) {
            String key = p.getKey().equals("term") ? "grade_id" : p.getKey();
            String value = p.getValue();
            if (key.equals("os") || key.equals("version") || key.equals("uid")) {
                continue;
            }
            if (key.equals("sex") || key.equals("age") || key.equals("grade_id")) {
                if (value.matches("-?\\d+")) {
                    user.addProperty(key, Integer.parseInt(value));
                } else {
                    user.remove(key); // the app posts "null" for a value it doesn't have
                }
            } else {
                user.addProperty(key, value);
            }
        }
        return ex.ok(null);
    }

    /** Opens the session and answers {"uid": uid}. */
    private static String signedIn(Exchange ex, JsonObject user) {
        String uid = user.get("uid").getAsString();
        ex.signIn(uid);
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        return ex.ok(data);
    }

    private JsonObject find(String key, String value) {
        for (JsonObject u : users.values()) {
            if (u.has(key) && u.get(key).getAsString().equals(value)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject newUser() {
        JsonObject u = defaults.deepCopy();
        String uid = String.valueOf(nextUid++);
        u.addProperty("uid", uid);
        users.put(uid, u);
        return u;
    }

    private static String name(JsonArray list, String idKey, String nameKey, JsonElement id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(idKey).getAsString().equals(id.getAsString())) {
                return o.get(nameKey).getAsString();
            }
        }
        return null;
    }
}

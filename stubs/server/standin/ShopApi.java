/*
 * Part of the backend stand-in: the shop area. Grades (= courses) come from <data>/account/foredit.json, the grade
 * categories and the grades under each press from <data>/shop/category.json, the study records from
 * <data>/shop/records.json. Routes: api_user/foredit (schools and grades, isbuy for the user), api_product/category,
 * api_product/list (a press's grades, or a search by name or lesson id, 10 a page), api_user/buy (VIP order),
 * api_category/buy (grade order), api_pay/doPay (the order string the payment service takes), api_pay/notify (the
 * payment service's notice: the order is paid, the grade bought or the user made VIP), api_user/question (study
 * records, newest first, with lesson and unit names from <data>/course/<course>/). Orders and purchases live in
 * memory; nothing is paid until the payment service says so.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopApi implements Area {
    private static final int PAGE = 10;

    private StandInServer server;
    private JsonObject foredit;
    private JsonObject category;
    private JsonObject records;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, Set<String>> bought = new LinkedHashMap<>();
    private int nextOrder = 1;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        try {
            foredit = server.readJson("account/foredit.json", JsonObject.class);
            category = server.readJson("shop/category.json", JsonObject.class);
            records = server.readJson("shop/records.json", JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.on("api_user/foredit", this::foredit);
        server.on("api_product/category", this::category);
        server.on("api_product/list", this::list);
        server.on("api_user/buy", this::buyVip);
        server.on("api_category/buy", this::buyGrade);
        server.on("api_pay/doPay", this::doPay);
        server.on("api_pay/notify", this::notifyPaid);
        server.on("api_user/question", this::question);
    }

    /** Whether uid has bought the grade (free grades aside). */
    public synchronized boolean owns(String uid, String gradeId) {
        return bought.containsKey(uid) && bought.get(uid).contains(gradeId);
    }

    /** The order (a copy: sn, uid, kind, grade, amount, subject, paid), or null. */
    public synchronized JsonObject order(String sn) {
        JsonObject o = orders.get(sn);
        return o == null ? null : o.deepCopy();
    }

    private synchronized String foredit(Exchange ex) {
        JsonObject view = foredit.deepCopy();
        for (JsonElement g : view.getAsJsonArray("grade")) {
            mark(g.getAsJsonObject(), ex.uid());
        }
        return ex.ok(view);
    }

    private String category(Exchange ex) {
        JsonObject view = category.deepCopy();
        for (JsonElement nav : view.getAsJsonArray("nav")) {
            for (JsonElement grade : nav.getAsJsonObject().getAsJsonArray("category")) {
                for (JsonElement press : grade.getAsJsonObject().getAsJsonArray("child")) {
                    press.getAsJsonObject().remove("grades");
                }
            }
        }
        return ex.ok(view);
    }

    /** cid: the grades of that press; name: grades whose name or press holds it, or (a number) the grade or lesson id. */
    private synchronized String list(Exchange ex) throws IOException {
        String cid = ex.param("cid");
        String name = ex.param("name");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : foredit.getAsJsonArray("grade")) {
            JsonObject g = e.getAsJsonObject();
            String id = g.get("id").getAsString();
            boolean match;
            if (name != null && !name.isEmpty()) {
                match = name.matches("\\d+")
                        ? id.equals(name) || lessonIn(id, name) != null
                        : g.get("name").getAsString().contains(name) || g.get("press").getAsString().contains(name);
            } else if (cid != null && !cid.isEmpty()) {
                match = pressGrades(cid).contains(id);
            } else {
                match = true;
            }
            if (match) {
                JsonObject copy = g.deepCopy();
                mark(copy, ex.uid());
                found.add(copy);
            }
        }
        int p = page(ex.param("p"));
        JsonArray list = new JsonArray();
        for (int i = (p - 1) * PAGE; i < Math.min(found.size(), p * PAGE); i++) {
            list.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ex.ok(data);
    }

    private synchronized String buyVip(Exchange ex) {
        String uid = ex.uid();
        JsonObject user = uid == null ? null : server.area(AccountApi.class).user(uid);
        if (user == null) {
            return ex.fail("请先登录");
        }
        if (user.has("isvip") && "1".equals(user.get("isvip").getAsString())) {
            return ex.fail("您已经是VIP会员");
        }
        return ordered(ex, newOrder(uid, "vip", null, user.get("vip_price").getAsString(), "VIP会员"));
    }

    private synchronized String buyGrade(Exchange ex) {
        String uid = ex.uid();
        if (uid == null || server.area(AccountApi.class).user(uid) == null) {
            return ex.fail("请先登录");
        }
        JsonObject grade = grade(ex.param("id"));
        if (grade == null) {
            return ex.fail("没有这个教材");
        }
        if ("0.00".equals(grade.get("price").getAsString()) || owns(uid, ex.param("id"))) {
            return ex.fail("您已经拥有这个教材");
        }
        return ordered(ex, newOrder(uid, "grade", ex.param("id"), grade.get("price").getAsString(),
                grade.get("name").getAsString()));
    }

    /** The order string for the payment service, whose notice comes back to api_pay/notify on the host called. */
    private synchronized String doPay(Exchange ex) throws UnsupportedEncodingException {
        JsonObject order = orders.get(String.valueOf(ex.param("order_sn")));
        if (order == null || !order.get("uid").getAsString().equals(ex.uid())) {
            return ex.fail("订单不存在");
        }
        if (!Arrays.asList("alipay", "weixinpay").contains(ex.param("payid"))) {
            return ex.fail("不支持的支付方式");
        }
        if (order.get("paid").getAsBoolean()) {
            return ex.fail("订单已支付");
        }
        String pay = "out_trade_no=" + enc(order.get("sn").getAsString())
                + "&subject=" + enc(order.get("subject").getAsString())
                + "&total_amount=" + enc(order.get("amount").getAsString())
                + "&pay_type=" + enc(ex.param("payid"))
                + "&notify_url=" + enc("http://" + (ex.host == null ? "localhost" : ex.host) + "/api_pay/notify");
        JsonObject paydata = new JsonObject();
        paydata.addProperty("pay", pay);
        JsonObject data = new JsonObject();
        data.add("paydata", paydata);
        return ex.ok(data);
    }

    /** The payment service's notice; the amount must be the order's. */
    private synchronized String notifyPaid(Exchange ex) {
        JsonObject order = orders.get(String.valueOf(ex.param("out_trade_no")));
        if (order == null || !"TRADE_SUCCESS".equals(ex.param("trade_status"))
                || !order.get("amount").getAsString().equals(ex.param("total_amount"))) {
            return "fail";
        }
        if (!order.get("paid").getAsBoolean()) {
            order.addProperty("paid", true);
            String uid = order.get("uid").getAsString();
            if ("vip".equals(order.get("kind").getAsString())) {
                server.area(AccountApi.class).set(uid, "isvip", "1");
            } else {
                bought.computeIfAbsent(uid, k -> new HashSet<>()).add(order.get("grade").getAsString());
            }
        }
        return "success";
    }

    /** The uid's records, newest first, p/ps paged; a page past the end has no list. */
    private synchronized String question(Exchange ex) throws IOException {
        String uid = ex.param("uid");
        JsonArray mine = uid != null && records.has(uid) ? records.getAsJsonArray(uid) : new JsonArray();
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : mine) {
            sorted.add(e.getAsJsonObject());
        }
        sorted.sort(Comparator.comparing((JsonObject r) -> r.get("time").getAsString()).reversed());
        int p = page(ex.param("p"));
        int ps = ex.param("ps") != null && ex.param("ps").matches("\\d+") ? Integer.parseInt(ex.param("ps")) : PAGE;
        JsonObject data = new JsonObject();
        if ((p - 1) * ps < sorted.size()) {
            JsonArray list = new JsonArray();
            for (int i = (p - 1) * ps; i < Math.min(sorted.size(), p * ps); i++) {
                list.add(record(sorted.get(i)));
            }
            data.add("list", list);
        }
        return ex.ok(data);
    }

    private JsonObject record(JsonObject r) throws IOException {
        JsonObject out = new JsonObject();
        String course = r.get("course").getAsString();
        String cid = r.get("cid").getAsString();
        out.addProperty("cid", cid);
        out.addProperty("qid", r.get("qid").getAsString());
        out.addProperty("no", r.get("no").getAsString());
        out.addProperty("score", r.get("score").getAsDouble());
        JsonObject grade = grade(course);
        if (grade != null) {
            out.addProperty("name", grade.get("name").getAsString());
        }
        JsonObject[] found = lessonIn(course, cid);
        if (found != null) {
            out.addProperty("unit_id", found[0].get("id").getAsString());
            out.addProperty("unit_name", found[0].get("unit_name").getAsString());
            out.addProperty("course_name", found[1].get("course_name").getAsString());
        }
        return out;
    }

    /** The unit and the lesson of <data>/course/<course>/ with that id, or null. */
    private JsonObject[] lessonIn(String course, String lessonId) throws IOException {
        for (JsonObject unit : server.courseUnits(course)) {
            if (unit.has("course")) {
                for (JsonElement l : unit.getAsJsonArray("course")) {
                    if (lessonId.equals(l.getAsJsonObject().get("id").getAsString())) {
                        return new JsonObject[]{unit, l.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    private Set<String> pressGrades(String cid) {
        Set<String> ids = new HashSet<>();
        for (JsonElement nav : category.getAsJsonArray("nav")) {
            for (JsonElement grade : nav.getAsJsonObject().getAsJsonArray("category")) {
                for (JsonElement press : grade.getAsJsonObject().getAsJsonArray("child")) {
                    JsonObject o = press.getAsJsonObject();
                    if (cid.equals(o.get("cid").getAsString())) {
                        for (JsonElement id : o.getAsJsonArray("grades")) {
                            ids.add(id.getAsString());
                        }
                    }
                }
            }
        }
        return ids;
    }

    private JsonObject grade(String id) {
        for (JsonElement e : foredit.getAsJsonArray("grade")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void mark(JsonObject grade, String uid) {
        grade.addProperty("isbuy", uid != null && owns(uid, grade.get("id").getAsString()) ? "1" : "0");
    }

    private JsonObject newOrder(String uid, String kind, String gradeId, String amount, String subject) {
        JsonObject o = new JsonObject();
        o.addProperty("sn", String.format("%s%06d", uid, nextOrder++));
        o.addProperty("uid", uid);
        o.addProperty("kind", kind);
        if (gradeId != null) {
            o.addProperty("grade", gradeId);
        }
        o.addProperty("amount", amount);
        o.addProperty("subject", subject);
        o.addProperty("paid", false);
        orders.put(o.get("sn").getAsString(), o);
        return o;
    }

    private static String ordered(Exchange ex, JsonObject order) {
        JsonObject data = new JsonObject();
        data.addProperty("order_sn", order.get("sn").getAsString());
        return ex.ok(data);
    }

    private static int page(String p) {
        return p != null && p.matches("\\d+") && Integer.parseInt(p) > 0 ? Integer.parseInt(p) : 1;
    }

    private static String enc(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }
}

/*
 * Part of the backend stand-in: the friends area. Friends and friend requests (api_friend/add, list, handle, delete),
 * groups and join requests (api_group/create, list, join, request, check, user, exit), the score rankings computed from
 * the stored results (api_friend/scores, api_group/scores, api_user/myscore, api_question/rank), the teachers
 * (api_user/teacher, api_user/myteacher: the user's choice is the "teacher" field api_user/update keeps in the
 * account area). Everything lives in memory,
 * starting from <data>/friends/: friends.json (friendships, requests, groups), scores.json (results, dated
 * days_ago), teachers.json. The results the app posts to api_question/addresult (another area answers that call)
 * are read from the server's request log and dated the day they are first read.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


public class FriendsApi implements Area {

    private static class Group {
        String gid;
        String name;
        String owner;
        final Set<String> members = new LinkedHashSet<>();
    }

    /** One question's latest score: part+type+level (e.g. "03011") of lesson mid, question tid. */
    private static class Result {
        String uid;
        String mid;
        String type;
        String tid;
        BigDecimal score;
        LocalDate day;
    }

    private StandInServer server;
    private final Map<String, Set<String>> friends = new LinkedHashMap<>();
    /** Pending friend requests {from, to}, oldest first. */
    private final List<String[]> requests = new ArrayList<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** Pending join requests {uid, gid}, oldest first. */
    private final List<String[]> joinRequests = new ArrayList<>();
    private final Map<String, Result> results = new LinkedHashMap<>();
    private final Set<Exchange> read = Collections.newSetFromMap(new IdentityHashMap<>());
    private JsonArray teachers;
    private int nextGid;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        try {
            JsonObject data = server.readJson("friends/friends.json", JsonObject.class);
            nextGid = data.get("next_gid").getAsInt();
            for (JsonElement e : data.getAsJsonArray("friends")) {
                befriend(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
            }
            for (JsonElement e : data.getAsJsonArray("requests")) {
                requests.add(new String[]{str(e, "from"), str(e, "to")});
            }
            for (JsonElement e : data.getAsJsonArray("groups")) {
                Group g = new Group();
                g.gid = str(e, "gid");
                g.name = str(e, "name");
                g.owner = str(e, "owner");
                for (JsonElement m : e.getAsJsonObject().getAsJsonArray("members")) {
                    g.members.add(m.getAsString());
                }
                groups.put(g.gid, g);
            }
            for (JsonElement e : data.getAsJsonArray("join_requests")) {
                joinRequests.add(new String[]{str(e, "uid"), str(e, "gid")});
            }
            LocalDate today = LocalDate.now();
            JsonObject scores = server.readJson("friends/scores.json", JsonObject.class);
            for (JsonElement e : scores.getAsJsonArray("results")) {
                JsonObject o = e.getAsJsonObject();
                put(str(e, "uid"), str(e, "mid"), str(e, "type"), str(e, "tid"), o.get("score").getAsBigDecimal(),
                        today.minusDays(o.get("days_ago").getAsInt()));
            }
            JsonObject teacherData = server.readJson("friends/teachers.json", JsonObject.class);
            teachers = teacherData.getAsJsonArray("teachers");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.on("api_friend/add", this::addFriend);
        server.on("api_friend/list", this::listFriends);
        server.on("api_friend/handle", this::handleFriend);
        server.on("api_friend/delete", this::deleteFriend);
        server.on("api_friend/scores", this::friendScores);
        server.on("api_group/create", this::createGroup);
        server.on("api_group/list", this::listGroups);
        server.on("api_group/join", this::joinGroup);
        server.on("api_group/request", this::joinRequests);
        server.on("api_group/check", this::checkJoin);
        server.on("api_group/user", this::groupUsers);
        server.on("api_group/exit", this::exitGroup);
        server.on("api_group/scores", this::groupScores);
        server.on("api_user/myscore", this::myScore);
        server.on("api_question/rank", this::rank);
        server.on("api_user/teacher", this::allTeachers);
        server.on("api_user/myteacher", this::myTeachers);
    }

    /** The friends of uid (a copy). */
    public synchronized Set<String> friendsOf(String uid) {
        return new LinkedHashSet<>(friends.getOrDefault(uid, Collections.emptySet()));
    }

    /** The members of group gid (a copy), or null. */
    public synchronized Set<String> members(String gid) {
        Group g = groups.get(gid);
        return g == null ? null : new LinkedHashSet<>(g.members);
    }

    // ------------------------------------------------------------------------------------------------ friends

    private synchronized String addFriend(Exchange ex) {
        String me = ex.uid();
        String other = ex.param("uid");
        if (me == null) {
            return ex.fail("请先登录");
        }
        if (other == null || user(other) == null) {
            return ex.fail("用户不存在");
        }
        if (other.equals(me)) {
            return ex.fail("不能添加自己为好友");
        }
        if (friendsOf(me).contains(other)) {
            return ex.fail("你们已经是好友了");
        }
        if (request(me, other) == null) {
            requests.add(new String[]{me, other});
        }
        return ex.ok(null);
    }

    /** state 1: my friends; state 2: the requests sent to me. */
    private synchronized String listFriends(Exchange ex) {
        String me = ex.uid();
        if (me == null) {
            return ex.fail("请先登录");
        }
        List<String> uids = new ArrayList<>();
        if ("1".equals(ex.param("state"))) {
            uids.addAll(friendsOf(me));
        } else if ("2".equals(ex.param("state"))) {
            for (String[] r : requests) {
                if (r[1].equals(me)) {
                    uids.add(r[0]);
                }
            }
        } else {
            return ex.fail("参数错误");
        }
        JsonArray list = new JsonArray();
        for (String uid : page(ex, uids)) {
            list.add(userView(uid));
        }
        return ex.ok(listData(list));
    }

    /** Accepts (state 1) or refuses (state 2) the requests the users in uid sent me; all or none. */
    private synchronized String handleFriend(Exchange ex) {
        String me = ex.uid();
        if (me == null) {
            return ex.fail("请先登录");
        }
        String state = ex.param("state");
        if (!"1".equals(state) && !"2".equals(state)) {
            return ex.fail("参数错误");
        }
        List<String[]> handled = new ArrayList<>();
        for (String uid : ids(ex.param("uid"))) {
            String[] r = request(uid, me);
            if (r == null) {
                return ex.fail("没有该好友请求");
            }
            handled.add(r);
        }
        if (handled.isEmpty()) {
            return ex.fail("没有该好友请求");
        }
        for (String[] r : handled) {
            requests.remove(r);
            // a request the other way round is answered by the same choice
            String[] back = request(me, r[0]);
            if (back != null) {
                requests.remove(back);
            }
            if (state.equals("1")) {
                befriend(me, r[0]);
            }
        }
        return ex.ok(null);
    }

    private synchronized String deleteFriend(Exchange ex) {
        String me = ex.uid();
        if (me == null) {
            return ex.fail("请先登录");
        }
        List<String> uids = ids(ex.param("uid"));
        if (uids.isEmpty() || !friendsOf(me).containsAll(uids)) {
            return ex.fail("不是你的好友");
        }
        for (String uid : uids) {
            friends.get(me).remove(uid);
            friends.get(uid).remove(me);
        }
        return ex.ok(null);
    }

    // ------------------------------------------------------------------------------------------------ groups

    /** A group owned by the user, with the friends in uid as members. */
    private synchronized String createGroup(Exchange ex) {
        String me = ex.uid();
        if (me == null) {
            return ex.fail("请先登录");
        }
        String name = ex.param("name");
        if (name == null || name.trim().isEmpty()) {
            return ex.fail("名称不能为空");
        }
        List<String> uids = ids(ex.param("uid"));
        if (!friendsOf(me).containsAll(uids)) {
            return ex.fail("只能把好友拉进群");
        }
        Group g = new Group();
        g.gid = String.valueOf(nextGid++);
        g.name = name.trim();
        g.owner = me;
        g.members.add(me);
        g.members.addAll(uids);
        groups.put(g.gid, g);
        JsonObject data = new JsonObject();
        data.addProperty("gid", g.gid);
        return ex.ok(data);
    }

    /** The groups the user is in, own ones included. */
    private synchronized String listGroups(Exchange ex) {
        String me = ex.uid();
        if (me == null) {
            return ex.fail("请先登录");
        }
        List<Group> mine = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(me)) {
                mine.add(g);
            }
        }
        JsonArray list = new JsonArray();
        for (Group g : page(ex, mine)) {
            JsonObject owner = userView(g.owner);
            JsonObject o = new JsonObject();
            o.addProperty("gid", g.gid);
            o.addProperty("name", g.name);
            o.add("main_name", owner.get("nickname"));
            o.add("main_face", owner.get("face"));
            o.addProperty("users", g.members.size());
            list.add(o);
        }
        return ex.ok(listData(list));
    }

    private synchronized String joinGroup(Exchange ex) {
        String me = ex.uid();
        if (me == null) {
            return ex.fail("请先登录");
        }
        Group g = groups.get(ex.param("gid"));
        if (g == null) {
            return ex.fail("群不存在");
        }
        if (g.members.contains(me)) {
            return ex.fail("你已经在群里了");
        }
        if (joinRequest(me, g.gid) == null) {
            joinRequests.add(new String[]{me, g.gid});
        }
        return ex.ok(null);
    }

    /** The requests to join the groups the user owns. */
    private synchronized String joinRequests(Exchange ex) {
        String me = ex.uid();
        if (me == null) {
            return ex.fail("请先登录");
        }
        List<String[]> mine = new ArrayList<>();
        for (String[] r : joinRequests) {
            if (groups.get(r[1]).owner.equals(me)) {
                mine.add(r);
            }
        }
        JsonArray list = new JsonArray();
        for (String[] r : page(ex, mine)) {
            JsonObject u = userView(r[0]);
            JsonObject o = new JsonObject();
            o.addProperty("uid", r[0]);
            o.addProperty("gid", r[1]);
            o.addProperty("group_name", groups.get(r[1]).name);
            o.add("nickname", u.get("nickname"));
            o.add("real_name", u.get("real_name"));
            list.add(o);
        }
        return ex.ok(listData(list));
    }

    /** The owner lets uid into group gid (state 1) or turns the request down (state 2). */
    private synchronized String checkJoin(Exchange ex) {
        String me = ex.uid();
        if (me == null) {
            return ex.fail("请先登录");
        }
        Group g = groups.get(ex.param("gid"));
        if (g == null) {
            return ex.fail("群不存在");
        }
        if (!g.owner.equals(me)) {
            return ex.fail("只有群主可以处理");
        }
        String state = ex.param("state");
        if (!"1".equals(state) && !"2".equals(state)) {
            return ex.fail("参数错误");
        }
        String[] r = joinRequest(ex.param("uid"), g.gid);
        if (r == null) {
            return ex.fail("没有该入群请求");
        }
        joinRequests.remove(r);
        if (state.equals("1")) {
            g.members.add(r[0]);
        }
        return ex.ok(null);
    }

    private synchronized String groupUsers(Exchange ex) {
        Group g = groups.get(ex.param("gid"));
        if (g == null) {
            return ex.fail("群不存在");
        }
        JsonArray list = new JsonArray();
        for (String uid : g.members) {
            list.add(userView(uid));
        }
        return ex.ok(listData(list));
    }

    /** The user (uid, signed in) leaves group gid. */
    private synchronized String exitGroup(Exchange ex) {
        String me = ex.uid();
        if (me == null || !me.equals(ex.param("uid"))) {
            return ex.fail("请先登录");
        }
        Group g = groups.get(ex.param("gid"));
        if (g == null) {
            return ex.fail("群不存在");
        }
        if (!g.members.remove(me)) {
            return ex.fail("你不在群里");
        }
        return ex.ok(null);
    }

    // ------------------------------------------------------------------------------------------------ scores

    /** Type 1 all time, 2 this week (from Monday), 3 today: the user and their friends. */
    private synchronized String friendScores(Exchange ex) {
        String me = ex.uid();
        if (me == null) {
            return ex.fail("请先登录");
        }
        LocalDate[] period = period(ex.param("type"));
        if (period == null) {
            return ex.fail("参数错误");
        }
        Set<String> circle = new LinkedHashSet<>();
        circle.add(me);
        circle.addAll(friendsOf(me));
        return ex.ok(userRows(ranking(circle, null, null, period, true), ex));
    }

    private synchronized String groupScores(Exchange ex) {
        Group g = groups.get(ex.param("gid"));
        if (g == null) {
            return ex.fail("群不存在");
        }
        LocalDate[] period = period(ex.param("type"));
        if (period == null) {
            return ex.fail("参数错误");
        }
        return ex.ok(userRows(ranking(g.members, null, null, period, true), ex));
    }

    /** The user's totals, all time, this week and today, each split into words (01), sentences (02), questions (03). */
    private synchronized String myScore(Exchange ex) {
        String me = ex.uid();
        if (me == null) {
            return ex.fail("请先登录");
        }
        readPostedResults();
        JsonObject user = new JsonObject();
        String[][] periods = {{"all", "1"}, {"week", "2"}, {"day", "3"}};
        for (String[] p : periods) {
            BigDecimal[] parts = parts(me, null, null, period(p[1]));
            user.addProperty("scores_" + p[0], text(parts[0].add(parts[1]).add(parts[2])));
            for (int i = 0; i < 3; i++) {
                user.addProperty("scores_" + p[0] + "_0" + (i + 1), text(parts[i]));
            }
        }
        JsonObject data = new JsonObject();
        data.add("user", user);
        return ex.ok(data);
    }

    /**
     * The ranking of one question type (type: part, type and level, e.g. "03011") among everyone with a result in
     * it: stype 0 in lesson cid, else over all lessons in a period (4 today, 2 yesterday, 1 last week, 3 last month,
     * 5 all time).
     */
    private synchronized String rank(Exchange ex) {
        String type = ex.param("type");
        String stype = ex.param("stype");
        if (type == null || type.isEmpty()) {
            return ex.fail("参数错误");
        }
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        LocalDate[] period;
        String mid = null;
        if ("0".equals(stype)) {
            mid = ex.param("cid");
            period = period("1");
        } else if ("4".equals(stype)) {
            period = new LocalDate[]{today, today};
        } else if ("2".equals(stype)) {
            period = new LocalDate[]{today.minusDays(1), today.minusDays(1)};
        } else if ("1".equals(stype)) {
            period = new LocalDate[]{monday.minusWeeks(1), monday.minusDays(1)};
        } else if ("3".equals(stype)) {
            LocalDate first = today.withDayOfMonth(1);
            period = new LocalDate[]{first.minusMonths(1), first.minusDays(1)};
        } else if ("5".equals(stype)) {
            period = period("1");
        } else {
            return ex.fail("参数错误");
        }
        readPostedResults();
        Set<String> who = new LinkedHashSet<>();
        for (Result r : results.values()) {
            who.add(r.uid);
        }
        return ex.ok(userRows(ranking(who, mid, type, period, false), ex));
    }

    /**
     * Rows of uids by total score, highest first (equal totals by uid), numbered 1, 2, ... with equal totals sharing
     * a place. all: everyone in uids with their parts; else only those with a result, total only.
     */
    private List<JsonObject> ranking(Set<String> uids, String mid, String type, LocalDate[] period, boolean all) {
        readPostedResults();
        List<Object[]> rows = new ArrayList<>();
        for (String uid : uids) {
            BigDecimal[] parts = parts(uid, mid, type, period);
            BigDecimal total = parts[0].add(parts[1]).add(parts[2]);
            if (all || has(uid, mid, type, period)) {
                rows.add(new Object[]{uid, total, parts});
            }
        }
        rows.sort((a, b) -> {
            int c = ((BigDecimal) b[1]).compareTo((BigDecimal) a[1]);
            return c != 0 ? c : ((String) a[0]).compareTo((String) b[0]);
        });
        List<JsonObject> out = new ArrayList<>();
        int num = 0;
        BigDecimal last = null;
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = rows.get(i);
            BigDecimal total = (BigDecimal) row[1];
            if (last == null || total.compareTo(last) != 0) {
                num = i + 1;
                last = total;
            }
            JsonObject u = userView((String) row[0]);
            JsonObject o = new JsonObject();
            o.addProperty("uid", (String) row[0]);
            o.add("nickname", u.get("nickname"));
            o.add("face", u.get("face"));
            o.addProperty("num", num);
            o.addProperty("scores_all", text(total));
            if (all) {
                BigDecimal[] parts = (BigDecimal[]) row[2];
                for (int p = 0; p < 3; p++) {
                    o.addProperty("scores_all_0" + (p + 1), text(parts[p]));
                }
            }
            out.add(o);
        }
        return out;
    }

    /** The sums of uid's results in the period per part (01, 02, 03), within lesson mid and type when not null. */
    private BigDecimal[] parts(String uid, String mid, String type, LocalDate[] period) {
        BigDecimal[] sums = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (Result r : results.values()) {
            if (matches(r, uid, mid, type, period)) {
                int part = "01".equals(r.type.substring(0, 2)) ? 0 : "02".equals(r.type.substring(0, 2)) ? 1 : 2;
                sums[part] = sums[part].add(r.score);
            }
        }
        return sums;
    }

    private boolean has(String uid, String mid, String type, LocalDate[] period) {
        for (Result r : results.values()) {
            if (matches(r, uid, mid, type, period)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Result r, String uid, String mid, String type, LocalDate[] period) {
        return r.uid.equals(uid) && (mid == null || r.mid.equals(mid)) && (type == null || r.type.equals(type))
                && !r.day.isBefore(period[0]) && !r.day.isAfter(period[1]);
    }

    /** Type 1 all time, 2 this week (Monday to today), 3 today; null for another. */
    private static LocalDate[] period(String type) {
        LocalDate today = LocalDate.now();
        if ("1".equals(type)) {
            return new LocalDate[]{LocalDate.MIN, LocalDate.MAX};
        } else if ("2".equals(type)) {
            return new LocalDate[]{today.with(DayOfWeek.MONDAY), today};
        } else if ("3".equals(type)) {
            return new LocalDate[]{today, today};
        }
        return null;
    }

    /**
     * Takes in the results posted to api_question/addresult not read yet: data is "<key>-<score>,..." where key is
     * the lesson id, part (2), type (2), level (1) and question (3); a question's new score replaces its old one.
     */
    private void readPostedResults() {
        for (Exchange ex : server.requests()) {
            if (!ex.path.equals("api_question/addresult") || !read.add(ex)) {
                continue;
            }
            String uid = ex.uid();
            String data = ex.param("data");
            if (uid == null || data == null) {
                continue;
            }
            for (String entry : data.split(",")) {
                int dash = entry.lastIndexOf('-');
                String key = dash < 0 ? "" : entry.substring(0, dash);
                if (key.length() < 9) {
                    continue;
                }
                BigDecimal score;
                try {
                    score = new BigDecimal(entry.substring(dash + 1));
                } catch (NumberFormatException e) {
                    continue;
                }
                int t = key.length() - 8;
                put(uid, key.substring(0, t), key.substring(t, t + 5), key.substring(t + 5), score, LocalDate.now());
            }
        }
    }

    private void put(String uid, String mid, String type, String tid, BigDecimal score, LocalDate day) {
        Result r = new Result();
        r.uid = uid;
        r.mid = mid;
        r.type = type;
        r.tid = tid;
        r.score = score;
        r.day = day;
        String key = uid + "|" + mid + "|" + type + "|" + tid;
        results.remove(key);
        results.put(key, r);
    }

    // ------------------------------------------------------------------------------------------------ teachers

    /** All teachers, those whose name holds realname when it is given. */
    private synchronized String allTeachers(Exchange ex) {
        String name = ex.param("realname");
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement t : teachers) {
            if (name == null || name.isEmpty() || str(t, "realname").contains(name)) {
                found.add(t);
            }
        }
        return ex.ok(listData(array(page(ex, found))));
    }

    /** The teachers the user chose: the ids of the account's "teacher" field, comma separated. */
    private synchronized String myTeachers(Exchange ex) {
        String me = ex.uid();
        JsonObject user = me == null ? null : user(me);
        if (user == null) {
            return ex.fail("请先登录");
        }
        List<String> ids = ids(user.has("teacher") ? user.get("teacher").getAsString() : "");
        List<JsonElement> mine = new ArrayList<>();
        for (JsonElement t : teachers) {
            if (ids.contains(str(t, "id"))) {
                mine.add(t);
            }
        }
        return ex.ok(listData(array(page(ex, mine))));
    }

    // ------------------------------------------------------------------------------------------------ helpers

    private void befriend(String a, String b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    private String[] request(String from, String to) {
        for (String[] r : requests) {
            if (r[0].equals(from) && r[1].equals(to)) {
                return r;
            }
        }
        return null;
    }

    private String[] joinRequest(String uid, String gid) {
        for (String[] r : joinRequests) {
            if (r[0].equals(uid) && r[1].equals(gid)) {
                return r;
            }
        }
        return null;
    }

    private JsonObject user(String uid) {
        AccountApi account = server.area(AccountApi.class);
        return account == null ? null : account.user(uid);
    }

    /** A user as the lists show one (UserEntity fields). */
    private JsonObject userView(String uid) {
        JsonObject u = user(uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        for (String key : new String[]{"nickname", "real_name", "face"}) {
            o.addProperty(key, u != null && u.has(key) ? u.get(key).getAsString() : "");
        }
        return o;
    }

    /** {"list": list} */
    private static JsonObject listData(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** {"user": rows} for the page the request asks */
    private static JsonObject userRows(List<JsonObject> rows, Exchange ex) {
        JsonObject data = new JsonObject();
        data.add("user", array(page(ex, rows)));
        return data;
    }

    private static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** Page p (from 1) of ps items; past the end, nothing. */
    private static <T> List<T> page(Exchange ex, List<T> all) {
        int p = number(ex.param("p"), 1);
        int ps = number(ex.param("ps"), 25);
        int from = (p - 1) * ps;
        if (p < 1 || ps < 1 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + ps)));
    }

    private static int number(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The ids of a comma-separated list, blanks dropped. */
    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty() && !out.contains(s.trim())) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    private static String text(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private static String str(JsonElement e, String key) {
        return e.getAsJsonObject().get(key).getAsString();
    }
}

/*
 * Part of the backend stand-in: the lyric error reports (api_product/error to report one, api_product/errorlist for a
 * lesson's reports of one lyric type, api_product/delerror to take back one's own). Reports live in memory; each
 * answer is the lesson's reports of that type in the order sent ({"list": [{id, times, content}, ...]}).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FeedbackApi implements Area {
    private final List<JsonObject> reports = new ArrayList<>();
    private int nextId = 1;

    @Override
    public void register(StandInServer server) {
        server.on("api_product/error", this::report);
        server.on("api_product/errorlist", ex -> list(ex, ex.param("id"), ex.param("type")));
        server.on("api_product/delerror", this::delete);
    }

    /** The reports kept so far (copies), oldest first. */
    public synchronized List<JsonObject> reports() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject r : reports) {
            copy.add(r.deepCopy());
        }
        return copy;
    }

    private synchronized String report(Exchange ex) {
        String courseid = ex.param("courseid");
        String content = ex.param("content");
        if (courseid == null || courseid.isEmpty() || content == null || content.trim().isEmpty()) {
            return ex.fail("反馈内容不能为空");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(nextId++));
        r.addProperty("uid", ex.uid());
        r.addProperty("courseid", courseid);
        r.addProperty("type", String.valueOf(ex.param("type")));
        r.addProperty("times", ex.param("times") == null ? "" : ex.param("times"));
        r.addProperty("content", content);
        reports.add(r);
        return list(ex, courseid, ex.param("type"));
    }

    private synchronized String delete(Exchange ex) {
        JsonObject found = null;
        for (JsonObject r : reports) {
            if (r.get("id").getAsString().equals(ex.param("id"))) {
                found = r;
            }
        }
        if (found == null) {
            return ex.fail("反馈不存在");
        }
        if (found.get("uid").isJsonNull() || !found.get("uid").getAsString().equals(ex.uid())) {
            return ex.fail("只能删除自己的反馈");
        }
        reports.remove(found);
        return list(ex, found.get("courseid").getAsString(), found.get("type").getAsString());
    }

    private synchronized String list(Exchange ex, String courseid, String type) {
        JsonArray list = new JsonArray();
        for (JsonObject r : reports) {
            if (r.get("courseid").getAsString().equals(courseid) && r.get("type").getAsString().equals(String.valueOf(type))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", r.get("id").getAsString());
                item.addProperty("times", r.get("times").getAsString());
                item.addProperty("content", r.get("content").getAsString());
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ex.ok(data);
    }
}

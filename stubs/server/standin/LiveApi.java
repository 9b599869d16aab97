/*
 * Part of the backend stand-in: the live-class area (api_main/banner, api_live/category, api_live/list,
 * api_live/view). Banner pictures, categories and classes come from <data>/live/ (banner.json, category.json,
 * lives.json) and live in memory: the list is the classes of the cid asked for, page p of ps; the view of a class
 * that has begun counts one more viewer.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiveApi implements Area {
    private JsonObject banner;
    private JsonObject category;
    private final List<JsonObject> lives = new ArrayList<>();

    @Override
    public void register(StandInServer server) {
        try {
            banner = server.readJson("live/banner.json", JsonObject.class);
            category = server.readJson("live/category.json", JsonObject.class);
            JsonObject all = server.readJson("live/lives.json", JsonObject.class);
            for (JsonElement e : all.getAsJsonArray("lives")) {
                lives.add(e.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.on("api_main/banner", ex -> ex.ok(banner));
        server.on("api_live/category", ex -> ex.ok(category));
        server.on("api_live/list", this::list);
        server.on("api_live/view", this::view);
    }

    /** Sets the state of class lid ("0" not begun, "1" live, "2" ended), as its teacher would. */
    public synchronized void setState(String lid, String state) {
        find(lid).addProperty("state", state);
    }

    private synchronized String list(Exchange ex) {
        String cid = ex.param("cid");
        int p = number(ex.param("p"), 1);
        int ps = number(ex.param("ps"), 25);
        if (cid == null || p < 1 || ps < 1) {
            return ex.fail("参数错误");
        }
        List<JsonObject> ofCategory = new ArrayList<>();
        for (JsonObject live : lives) {
            if (live.get("cid").getAsString().equals(cid)) {
                ofCategory.add(live);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (p - 1) * ps; i < Math.min(p * ps, ofCategory.size()); i++) {
            JsonObject item = ofCategory.get(i).deepCopy();
            item.remove("play_url");
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ex.ok(data);
    }

    private synchronized String view(Exchange ex) {
        JsonObject live = find(ex.param("id"));
        if (live == null) {
            return ex.fail("直播不存在");
        }
        if (!"0".equals(live.get("state").getAsString())) {
            live.addProperty("views", String.valueOf(live.get("views").getAsInt() + 1));
        }
        JsonObject data = new JsonObject();
        data.add("live", live.deepCopy());
        return ex.ok(data);
    }

    private JsonObject find(String lid) {
        for (JsonObject live : lives) {
            if (live.get("lid").getAsString().equals(lid)) {
                return live;
            }
        }
        return null;
    }

    private static int number(String s, int otherwise) {
        return s != null && s.matches("\\d+") ? Integer.parseInt(s) : otherwise;
    }
}

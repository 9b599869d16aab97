/*
 * Part of the backend stand-in: the questions area (api_product/question, interfere, api_word/get,
 * api_question/addresult). A lesson's questions of one type are <data>/questions/question/<id>-<type>.json (the reply's
 * data object, {"list":[...]} in the shape the type's screen reads), the words a lesson's spot-reading marks and the
 * distractors beside them <data>/questions/interfere/<id>.json, the online dictionary <data>/questions/words.json.
 * What the app posts (scores) is kept in memory per user.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class QuestionsApi implements Area {
    private StandInServer server;
    private JsonObject words;
    /** uid -> score key (course id, part, question type, level, question number) -> latest score */
    private final Map<String, Map<String, Double>> results = new LinkedHashMap<>();

    @Override
    public void register(StandInServer server) {
        this.server = server;
        try {
            words = server.readJson("questions/words.json", JsonObject.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        server.on("api_product/question", this::question);
        server.on("api_product/interfere", this::interfere);
        server.on("api_word/get", this::word);
        server.on("api_question/addresult", this::addResult);
    }

    /** The questions of lesson id of one type: "0" listening choice, "1" listening fill, "2" choice, "3" silent fill, "4"/"5" cloze, "7" speaking. */
    private String question(Exchange ex) throws Exception {
        String file = file("questions/question/", ex.param("id"), ex.param("type"));
        if (file == null) {
            return ex.fail("没有该类型的题目");
        }
        return ex.ok(server.readJson(file, JsonObject.class));
    }

    private String interfere(Exchange ex) throws Exception {
        String file = file("questions/interfere/", ex.param("courseid"), null);
        if (file == null) {
            return ex.fail("该课程没有干扰项");
        }
        return ex.ok(server.readJson(file, JsonObject.class));
    }

    private String word(Exchange ex) {
        String key = ex.param("word") == null ? "" : ex.param("word").trim().toLowerCase(Locale.US);
        if (!words.has(key)) {
            return ex.fail("没有找到该单词");
        }
        JsonObject data = new JsonObject();
        data.add("word", words.get(key));
        return ex.ok(data);
    }

    /**
     * data is "key-score,key-score,...": the key is course id, part, question type, level and the three-digit question
     * number (the app's score id without its score type), the score a number. A later post for a key replaces it.
     */
    private synchronized String addResult(Exchange ex) {
        String uid = ex.uid();
        if (uid == null) {
            return ex.fail("请先登录");
        }
        String data = ex.param("data");
        if (data == null || data.isEmpty()) {
            return ex.fail("没有成绩");
        }
        Map<String, Double> parsed = new LinkedHashMap<>();
        for (String entry : data.split(",")) {
            int dash = entry.lastIndexOf('-');
            if (dash <= 0) {
                return ex.fail("成绩格式错误");
            }
            try {
                parsed.put(entry.substring(0, dash), Double.parseDouble(entry.substring(dash + 1)));
            } catch (NumberFormatException e) {
                return ex.fail("成绩格式错误");
            }
        }
        results.computeIfAbsent(uid, k -> new LinkedHashMap<>()).putAll(parsed);
        return ex.ok(null);
    }

    /** The scores uid posted, by key (a copy). */
    public synchronized Map<String, Double> results(String uid) {
        Map<String, Double> r = results.get(uid);
        return r == null ? new LinkedHashMap<>() : new LinkedHashMap<>(r);
    }

    /** The data file for a lesson (and type), or null: ids are digits, types one digit or letter. */
    private String file(String dir, String id, String type) {
        if (id == null || !id.matches("\\d+") || (type != null && !type.matches("\\w"))) {
            return null;
        }
        String name = dir + id + (type == null ? "" : "-" + type) + ".json";
        return server.data(name).isFile() ? name : null;
    }
}

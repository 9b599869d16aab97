/*
 * Part of the backend stand-in: the lesson player's area. Course content (api_product/course) is assembled from the
 * unit files <data>/course/<courseId>/*.json in file-name order (each area writes its own unit file) plus the lessons
 * the app adds (api_product/add); a unit's lessons (api_info/list); a lesson's wave data (api_product/waveinfo, from
 * <data>/course/files/<id>/wave.json); edited lyrics (api_product/savesong: served afterwards
 * at the lyric's own URL); uploads (api_upload/token, service) and the word recording table (api_word/list, update,
 * from <data>/lessons/words.json). What the app posts lives in memory. The lesson media themselves (audio, lyrics,
 * zips) are plain files of the data folder, served by the stand-in. A lesson's questions are the questions area's
 * files (<data>/questions/question/<id>-<type>.json).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LessonApi implements Area {
    /** The lyric types as the app posts them, each also the lesson field holding that lyric's URL. */
    private static final List<String> LYRIC_TYPES = Arrays.asList("make_url", "comment_url", "en_url", "cn_url", "temp_url");

    private StandInServer server;
    private final Map<String, List<JsonObject>> addedLessons = new LinkedHashMap<>();
    private final Map<String, String> savedLyrics = new LinkedHashMap<>();
    private final Map<String, Exchange.Upload> uploads = new LinkedHashMap<>();
    private final List<JsonObject> words = new ArrayList<>();
    private int nextLessonId = 100001;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        try {
            JsonObject table = server.readJson("lessons/words.json", JsonObject.class);
            for (JsonElement w : table.getAsJsonArray("words")) {
                words.add(w.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.on("api_product/course", this::course);
        server.on("api_info/list", this::unitList);
        server.on("api_product/waveinfo", this::waveInfo);
        server.on("api_product/savesong", this::saveSong);
        server.on("api_product/add", this::add);
        server.on("api_upload/token", this::token);
        server.on("api_upload/service", this::upload);
        server.on("api_word/list", this::wordList);
        server.on("api_word/update", this::wordUpdate);
    }

    /** The files posted to api_upload/service, by the URL handed back. */
    public synchronized Map<String, Exchange.Upload> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    /** The lyric text api_product/savesong last kept for lesson id and type (e.g. "temp_url"), or null. */
    public synchronized String savedLyric(String id, String type) {
        return savedLyrics.get(id + "/" + type);
    }

    /** The units of a course: its unit files in name order, with the lessons added to each. */
    private synchronized List<JsonObject> units(String courseId) throws IOException {
        List<JsonObject> units = new ArrayList<>();
        if (courseId == null || !courseId.matches("\\d+")) {
            return units;
        }
        for (JsonObject unit : server.courseUnits(courseId)) {
            List<JsonObject> added = addedLessons.get(unit.get("id").getAsString());
            if (added != null) {
                for (JsonObject lesson : added) {
                    unit.getAsJsonArray("course").add(lesson.deepCopy());
                }
            }
            units.add(unit);
        }
        return units;
    }

    /** Every course folder's lessons, for the lookups by lesson id. */
    private List<JsonObject> allLessons() throws IOException {
        List<JsonObject> lessons = new ArrayList<>();
        File[] courses = server.data("course").listFiles(File::isDirectory);
        if (courses != null) {
            Arrays.sort(courses);
            for (File c : courses) {
                for (JsonObject unit : units(c.getName())) {
                    for (JsonElement l : unit.getAsJsonArray("course")) {
                        lessons.add(l.getAsJsonObject());
                    }
                }
            }
        }
        return lessons;
    }

    private JsonObject lesson(String id) throws IOException {
        for (JsonObject l : allLessons()) {
            if (l.get("id").getAsString().equals(id)) {
                return l;
            }
        }
        return null;
    }

    private String course(Exchange ex) throws IOException {
        String courseId = ex.param("id");
        List<JsonObject> units = units(courseId);
        if (units.isEmpty()) {
            return ex.fail("没有该课程");
        }
        JsonArray list = new JsonArray();
        int lessons = 0;
        for (JsonObject unit : units) {
            list.add(unit);
            lessons += unit.getAsJsonArray("course").size();
        }
        JsonObject grade = grade(courseId);
        JsonObject count = new JsonObject();
        count.addProperty("course", String.valueOf(lessons));
        count.addProperty("product_id", courseId);
        count.addProperty("product_name", grade != null ? grade.get("name").getAsString() : "");
        for (String key : new String[]{"word", "all", "new_num", "group_num", "diff"}) {
            count.addProperty(key, grade != null && grade.has(key) ? grade.get(key).getAsString() : "0");
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("count", count);
        return ex.ok(data);
    }

    /** The grade (course) of that id in the account area's data, or null. */
    private JsonObject grade(String courseId) throws IOException {
        JsonObject foredit = server.readJson("account/foredit.json", JsonObject.class);
        for (JsonElement g : foredit.getAsJsonArray("grade")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(courseId)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    /** One unit's lessons, a page at a time (p from 1, ps a page). */
    private String unitList(Exchange ex) throws IOException {
        String cid = ex.param("cid");
        int page = Math.max(1, parse(ex.param("p"), 1));
        int size = Math.max(1, parse(ex.param("ps"), 25));
        JsonArray lessons = new JsonArray();
        File[] courses = server.data("course").listFiles(File::isDirectory);
        for (File c : courses == null ? new File[0] : courses) {
            for (JsonObject unit : units(c.getName())) {
                if (unit.get("id").getAsString().equals(cid)) {
                    lessons.addAll(unit.getAsJsonArray("course"));
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(lessons.size(), page * size); i++) {
            list.add(lessons.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ex.ok(data);
    }

    private String waveInfo(Exchange ex) throws IOException {
        String id = ex.param("id");
        File wave = server.data("course/files/" + id + "/wave.json");
        if (id == null || !id.matches("\\d+") || !wave.isFile()) {
            return ex.fail("没有波形数据");
        }
        JsonObject data = new JsonObject();
        data.add("wave_pic", server.readJson("course/files/" + id + "/wave.json", JsonObject.class));
        return ex.ok(data);
    }

    /** Keeps the edited lyric and serves it from then on at the lesson's URL for that lyric type. */
    private synchronized String saveSong(Exchange ex) throws IOException {
        String id = ex.param("id");
        String type = ex.param("type");
        String content = ex.param("content");
        JsonObject lesson = lesson(id);
        if (lesson == null || type == null || !LYRIC_TYPES.contains(type) || content == null) {
            return ex.fail("保存失败");
        }
        savedLyrics.put(id + "/" + type, content);
        JsonElement url = lesson.get(type);
        if (url != null && !url.getAsString().isEmpty()) {
            String path = URI.create(url.getAsString()).getPath().replaceFirst("^/+", "");
            server.on(path, e -> savedLyric(id, type));
        }
        return ex.ok(null);
    }

    /** Adds the posted audios (names and URLs comma-separated, lyric URLs in the same places) as lessons of a unit. */
    private synchronized String add(Exchange ex) {
        String unitId = ex.param("unitid");
        String names = ex.param("name");
        String audios = ex.param("audio_url");
        if (empty(unitId) || empty(names) || empty(audios)) {
            return ex.fail("参数不完整");
        }
        String[] name = names.split(",", -1);
        String[] audio = audios.split(",", -1);
        String[] temp = ex.param("temp_url") == null ? new String[0] : ex.param("temp_url").split(",", -1);
        if (name.length != audio.length) {
            return ex.fail("音频与名称数量不一致");
        }
        List<JsonObject> added = addedLessons.computeIfAbsent(unitId, k -> new ArrayList<>());
        for (int i = 0; i < name.length; i++) {
            JsonObject l = new JsonObject();
            l.addProperty("id", String.valueOf(nextLessonId++));
            l.addProperty("parent_id", unitId);
            l.addProperty("course_name", name[i]);
            l.addProperty("url", audio[i]);
            l.addProperty("audio_url", audio[i]);
            l.addProperty("temp_url", i < temp.length ? temp[i] : "");
            l.addProperty("question_type", "7");
            l.addProperty("has_course", i < temp.length && !temp[i].isEmpty() ? 1 : 0);
            l.addProperty("updatetime", String.valueOf(System.currentTimeMillis() / 1000));
            l.addProperty("uid", ex.uid() == null ? "" : ex.uid());
            added.add(l);
        }
        return ex.ok(null);
    }

    /** An upload token in the storage service's form (access key, signature, encoded put policy) and its domain. */
    private String token(Exchange ex) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "cet6-lessons");
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = java.util.Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        // The access key and signature are fixed strings rather than a signature computed over the
        // encoded policy, so only the policy part carries real data, and a real storage service
        // checking the signature would refuse this token.
        data.addProperty("token", "standin-access-key:standin-signature:" + encoded);
        data.addProperty("domain", "http://upload.app.example/");
        return ex.ok(data);
    }

    /** Keeps the posted file and hands back the URL it is known by. */
    private synchronized String upload(Exchange ex) {
        Exchange.Upload file = ex.file("file");
        if (file == null || file.bytes.length == 0) {
            return ex.fail("没有上传文件");
        }
        String url = "http://www.app.example/uploads/user/" + (uploads.size() + 1) + "/" + file.fileName;
        uploads.put(url, file);
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        return ex.ok(data);
    }

    /** The words of one accent (en/am) in one recording state, optionally only word_no start..end. */
    private synchronized String wordList(Exchange ex) {
        String type = ex.param("type");
        if (!"en".equals(type) && !"am".equals(type)) {
            return ex.fail("类型错误");
        }
        int state = parse(ex.param("state"), 0);
        int start = parse(ex.param("start"), Integer.MIN_VALUE);
        int end = parse(ex.param("end"), Integer.MAX_VALUE);
        JsonArray list = new JsonArray();
        int count = 0;
        for (JsonObject w : words) {
            if (w.get(type + "_state").getAsInt() != state) {
                continue;
            }
            count++;
            int no = Integer.parseInt(w.get("word_no").getAsString());
            if (no >= start && no <= end) {
                JsonObject item = w.deepCopy();
                item.remove("en_state");
                item.remove("am_state");
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("count", count);
        return ex.ok(data);
    }

    /** Sets a word's recording (mp3_url) and state (1 recorded, 2 wrong, 3 checked) for one accent. */
    private synchronized String wordUpdate(Exchange ex) {
        String type = ex.param("type");
        int state = parse(ex.param("state"), -1);
        if ((!"en".equals(type) && !"am".equals(type)) || state < 0 || state > 3) {
            return ex.fail("参数错误");
        }
        for (JsonObject w : words) {
            if (w.get("word").getAsString().equals(ex.param("word"))) {
                if (ex.param("mp3_url") != null) {
                    w.addProperty(type + "_mp3", ex.param("mp3_url"));
                }
                w.addProperty(type + "_state", state);
                return ex.ok(null);
            }
        }
        return ex.fail("没有该单词");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int parse(String s, int otherwise) {
        try {
            return s == null || s.isEmpty() ? otherwise : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}

/*
 * Part of the backend stand-in: the word drills' area. A lesson's words are <data>/words/<lessonId>.json (the
 * api_product/word list: "name [phonogram] translation", en_comment, ismp3, diff, no); a lesson without one has the
 * words of its new-word lyric (make_url). Lessons and their lyric files are found through the course unit files
 * <data>/course/<courseId>/*.json. From these the area computes (api_question/hear is the sentence area's):
 *   api_product/word     ?courseid=L        the lesson's words
 *   api_product/make     ?id=L              the lesson's word lines
 *   api_question/word    ?cid=L             four-option questions per word (English/phonogram/Chinese), grouped by diff
 *   api_product/recite   POST id, content, type   the lesson's lyric of that type, the recited words marked #..##
 *   api_question/rate    ?cid=L&type=T      per question (tId), the share of users whose latest score posted to
 *                                           api_question/addresult for L+T+tId is above 0 (any drill's questions)
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordsApi implements Area {
    private static final String[] DIFF_NAMES = {"易", "中", "难", "重"};
    private static final String[] LYRIC_KEYS = {"make_url", "comment_url", "en_url", "cn_url"};
    private static final Pattern TIME = Pattern.compile("^\\[(\\d+):(\\d+)(?:\\.(\\d+))?\\](.*)$");

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.on("api_product/word", this::word);
        server.on("api_product/make", this::make);
        server.on("api_question/word", this::wordQuestions);
        server.on("api_product/recite", this::recite);
        server.on("api_question/rate", this::rate);
    }

    /** One word of a lesson. */
    static class Word {
        String name, phonogram, translate, line;
        JsonObject source;
    }

    private String word(Exchange ex) throws IOException {
        JsonArray list = courseWords(ex.param("courseid"));
        if (list == null) {
            return ex.fail("没有单词");
        }
        JsonObject data = new JsonObject();
        data.add("make", list);
        return ex.ok(data);
    }

    private String make(Exchange ex) throws IOException {
        List<Word> words = words(ex.param("id"));
        if (words.isEmpty()) {
            return ex.fail("没有生词");
        }
        JsonArray lines = new JsonArray();
        for (Word w : words) {
            lines.add(w.line);
        }
        JsonObject data = new JsonObject();
        data.add("make", lines);
        return ex.ok(data);
    }

    private String wordQuestions(Exchange ex) throws IOException {
        String cid = ex.param("cid");
        List<Word> words = words(cid);
        if (words.isEmpty()) {
            return ex.fail("没有单词");
        }
        List<Word> pool = pool(words);
        Map<Integer, JsonArray> groups = new LinkedHashMap<>();
        for (int i = 0; i < words.size(); i++) {
            Word w = words.get(i);
            JsonObject q = new JsonObject();
            q.addProperty("qid", cid + String.format(Locale.ROOT, "%03d", i + 1));
            q.addProperty("word", w.name);
            q.addProperty("phonogram", w.phonogram);
            q.addProperty("translate", w.translate);
            q.addProperty("audio_url", "");
            JsonArray opt = new JsonArray();
            for (Word o : options(cid, w, pool, w.name)) {
                JsonArray a = new JsonArray();
                a.add(o.name);
                a.add(o.phonogram);
                a.add(o.translate);
                opt.add(a);
            }
            q.add("opt", opt);
            int diff = w.source != null && w.source.has("diff") ? w.source.get("diff").getAsInt() : 0;
            groups.computeIfAbsent(diff, k -> new JsonArray()).add(q);
        }
        JsonArray list = new JsonArray();
        List<Integer> diffs = new ArrayList<>(groups.keySet());
        Collections.sort(diffs);
        for (int diff : diffs) {
            JsonObject g = new JsonObject();
            g.addProperty("name", diff >= 0 && diff < DIFF_NAMES.length ? DIFF_NAMES[diff] : String.valueOf(diff));
            g.addProperty("diff", diff);
            g.addProperty("num", groups.get(diff).size());
            g.add("list", groups.get(diff));
            list.add(g);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ex.ok(data);
    }

    private String recite(Exchange ex) throws IOException {
        String content = ex.param("content");
        if (content == null || content.trim().isEmpty()) {
            return ex.fail("背诵内容为空");
        }
        JsonObject lesson = server.lesson(ex.param("id"));
        int type = ex.param("type") != null && ex.param("type").matches("[0-3]") ? Integer.parseInt(ex.param("type")) : 2;
        List<String[]> lines = lesson == null ? null : lyric(lesson, LYRIC_KEYS[type]);
        if (lines == null) {
            return ex.fail("没有这个课程的字幕");
        }
        // the lesson's words in order, and the recited ones: the longest common run of the two is what was recited
        List<String> text = new ArrayList<>();
        List<Integer> lineEnds = new ArrayList<>();
        for (String[] line : lines) {
            text.addAll(Arrays.asList(line[1].trim().split("\\s+")));
            lineEnds.add(text.size());
        }
        List<String> said = tokens(content);
        boolean[] marked = lcs(text, said);
        StringBuilder out = new StringBuilder();
        int line = 0;
        for (int i = 0; i < text.size(); i++) {
            out.append(marked[i] ? "#" + text.get(i) + "##" : text.get(i));
            if (i + 1 == lineEnds.get(line)) {
                line++;
                if (i + 1 < text.size()) {
                    out.append("\r\n");
                }
            } else {
                out.append(' ');
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("content", out.toString());
        return ex.ok(data);
    }

    private String rate(Exchange ex) {
        String prefix = ex.param("cid") + ex.param("type");
        // each user's latest score per question, as api_question/addresult received them ("key-score,...")
        Map<String, Map<String, Double>> latest = new LinkedHashMap<>();
        for (Exchange posted : server.requests()) {
            String data = posted.param("data");
            if (!posted.path.equals("api_question/addresult") || data == null || posted.uid() == null) {
                continue;
            }
            for (String item : data.split(",")) {
                int dash = item.lastIndexOf('-');
                String key = dash < 0 ? "" : item.substring(0, dash);
                if (key.length() == prefix.length() + 3 && key.startsWith(prefix)) {
                    try {
                        latest.computeIfAbsent(posted.uid(), k -> new LinkedHashMap<>())
                                .put(key.substring(prefix.length()), Double.parseDouble(item.substring(dash + 1)));
                    } catch (NumberFormatException e) {
                        // not a score: the backend refuses the post
                    }
                }
            }
        }
        Map<String, int[]> counts = new java.util.TreeMap<>(); // tId -> {right, all}
        for (Map<String, Double> user : latest.values()) {
            for (Map.Entry<String, Double> e : user.entrySet()) {
                int[] c = counts.computeIfAbsent(e.getKey(), k -> new int[2]);
                c[0] += e.getValue() > 0 ? 1 : 0;
                c[1]++;
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty("qid", e.getKey());
            r.addProperty("rate", Math.round(100f * e.getValue()[0] / e.getValue()[1]));
            list.add(r);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ex.ok(data);
    }

    // ---------------------------------------------------------------- data

    /** The lesson's api_product/word list, or null. */
    private JsonArray courseWords(String lessonId) throws IOException {
        if (lessonId == null || !lessonId.matches("[\\w-]+")) {
            return null;
        }
        File f = server.data("words/" + lessonId + ".json");
        if (f.isFile()) {
            return server.readJson("words/" + lessonId + ".json", JsonArray.class);
        }
        JsonObject lesson = server.lesson(lessonId);
        List<String[]> lines = lesson == null ? null : lyric(lesson, "make_url");
        if (lines == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (String[] line : lines) {
            for (String part : line[1].split("<>")) {
                if (parse(part) != null) {
                    JsonObject w = new JsonObject();
                    w.addProperty("word", part.trim());
                    w.addProperty("en_comment", "");
                    w.addProperty("ismp3", 0);
                    w.addProperty("diff", 0);
                    w.addProperty("no", list.size() + 1);
                    list.add(w);
                }
            }
        }
        return list.size() == 0 ? null : list;
    }

    private List<Word> words(String lessonId) throws IOException {
        List<Word> words = new ArrayList<>();
        JsonArray list = courseWords(lessonId);
        if (list != null) {
            for (JsonElement e : list) {
                Word w = parse(e.getAsJsonObject().get("word").getAsString());
                if (w != null) {
                    w.source = e.getAsJsonObject();
                    words.add(w);
                }
            }
        }
        return words;
    }

    /** "name [phonogram] translation" as the app splits it, or null. */
    private static Word parse(String s) {
        int open = s.indexOf('[');
        int close = s.lastIndexOf(']');
        if (open <= 0 || close < open) {
            return null;
        }
        Word w = new Word();
        w.name = s.substring(0, open).trim();
        w.phonogram = s.substring(open, close + 1).trim();
        w.translate = s.substring(close + 1).trim();
        w.line = s.trim();
        return w.name.isEmpty() || w.translate.isEmpty() ? null : w;
    }

    /** The lesson's words first, then the other lessons' words: where distractors come from. */
    private List<Word> pool(List<Word> words) throws IOException {
        List<Word> pool = new ArrayList<>(words);
        File[] files = server.data("words").listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                for (Word w : words(f.getName().replace(".json", ""))) {
                    if (pool.stream().noneMatch(p -> p.name.equalsIgnoreCase(w.name))) {
                        pool.add(w);
                    }
                }
            }
        }
        return pool;
    }

    /** answer and three other words of the pool (none named in exclude), in an order fixed by seed. */
    private static List<Word> options(String seed, Word answer, List<Word> pool, String... exclude) {
        List<Word> others = new ArrayList<>();
        for (Word w : pool) {
            if (Arrays.stream(exclude).noneMatch(x -> x.equalsIgnoreCase(w.name))
                    && !w.translate.equals(answer.translate)) {
                others.add(w);
            }
        }
        Random random = new Random((seed + answer.name).hashCode());
        Collections.shuffle(others, random);
        List<Word> options = new ArrayList<>(others.subList(0, Math.min(3, others.size())));
        options.add(random.nextInt(options.size() + 1), answer);
        return options;
    }

    /** The timed lines {seconds, text} of the lesson's lyric under key (a URL naming a data file), or null. */
    private List<String[]> lyric(JsonObject lesson, String key) throws IOException {
        if (!lesson.has(key) || lesson.get(key).isJsonNull()) {
            return null;
        }
        String path;
        try {
            path = URI.create(lesson.get(key).getAsString()).getPath().replaceFirst("^/+", "");
        } catch (IllegalArgumentException e) {
            return null;
        }
        File f = server.data(path);
        if (path.isEmpty() || !f.isFile()) {
            return null;
        }
        List<String[]> lines = new ArrayList<>();
        for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            Matcher m = TIME.matcher(l.replace("\uFEFF", "").trim());
            if (m.matches() && !m.group(4).trim().isEmpty()) {
                double sec = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))
                        + (m.group(3) == null ? 0 : Double.parseDouble("0." + m.group(3)));
                lines.add(new String[]{String.valueOf(sec), m.group(4).trim()});
            }
        }
        lines.sort((a, b) -> Double.compare(Double.parseDouble(a[0]), Double.parseDouble(b[0])));
        return lines;
    }

    /** Lower-case words of a text, punctuation dropped. */
    private static List<String> tokens(String text) {
        List<String> tokens = new ArrayList<>();
        for (String t : text.split("\\s+")) {
            String w = t.replaceAll("[^\\p{L}\\p{N}'-]", "").toLowerCase(Locale.ROOT);
            if (!w.isEmpty()) {
                tokens.add(w);
            }
        }
        return tokens;
    }

    /** Which words of text belong to a longest common subsequence with said (compared as tokens). */
    private static boolean[] lcs(List<String> text, List<String> said) {
        int n = text.size();
        int m = said.size();
        String[] a = new String[n];
        for (int i = 0; i < n; i++) {
            List<String> t = tokens(text.get(i));
            a[i] = t.isEmpty() ? "\0" : t.get(0);
        }
        int[][] len = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                len[i][j] = a[i].equals(said.get(j)) ? len[i + 1][j + 1] + 1 : Math.max(len[i + 1][j], len[i][j + 1]);
            }
        }
        boolean[] marked = new boolean[n];
        for (int i = 0, j = 0; i < n && j < m; ) {
            if (a[i].equals(said.get(j))) {
                marked[i] = true;
                i++;
                j++;
            } else if (len[i + 1][j] >= len[i][j + 1]) {
                i++;
            } else {
                j++;
            }
        }
        return marked;
    }
}

/*
 * Part of the backend stand-in: the sentence area (api_question/hear, the 听句选词 / 听句选义 questions of a lesson).
 * Nothing is stored for it: each question is worked out from the lesson's own files, found through the course unit
 * files (<data>/course/<courseId>/*.json, the lesson's make_url, en_url and cn_url): one question per sentence of the
 * English lyric (its first and last lines are the title and end lines), the right words being that line's new words
 * (the new-word lyric at the same time) that the sentence holds, in the order it says them, and the other options
 * new words of the lesson's other lines. type 02011 shows the words, 02021 their meanings.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentencesApi implements Area {
    /** 选词: the options are words. */
    public static final String CHOOSE_WORD = "02011";
    /** 选义: the options are the words' meanings. */
    public static final String CHOOSE_MEANING = "02021";
    private static final int OPTIONS = 6;
    private static final Pattern TIME = Pattern.compile("^\\[(\\d+):(\\d+(?:\\.\\d+)?)\\](.*)$");
    private static final Pattern WORD = Pattern.compile("^(.+?)\\s*(\\[.*\\])\\s*(.+)$");

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.on("api_question/hear", this::hear);
    }

    private String hear(Exchange ex) throws IOException {
        String cid = ex.param("cid");
        String type = ex.param("type");
        if (!CHOOSE_WORD.equals(type) && !CHOOSE_MEANING.equals(type)) {
            return ex.fail("题型不存在");
        }
        JsonObject lesson = server.lesson(cid);
        if (lesson == null) {
            return ex.fail("没有该课程");
        }
        List<Line> en = lyric(lesson, "en_url");
        List<Line> cn = lyric(lesson, "cn_url");
        List<Line> newWords = lyric(lesson, "make_url");
        if (en.isEmpty() || newWords.isEmpty()) {
            return ex.fail("该课程没有句子题");
        }
        List<List<String[]>> wordsOf = new ArrayList<>();
        for (Line l : en) {
            wordsOf.add(words(at(newWords, l.time)));
        }
        JsonArray list = new JsonArray();
        for (int i = 1; i < en.size() - 1; i++) {
            final String sentence = en.get(i).text.toLowerCase(Locale.ROOT);
            if (sentence.isEmpty()) {
                continue;
            }
            String meaning = at(cn, en.get(i).time);
            List<String[]> right = new ArrayList<>();
            for (String[] w : wordsOf.get(i)) {
                if (sentence.contains(w[0].toLowerCase(Locale.ROOT))) {
                    right.add(w);
                }
            }
            right.sort(Comparator.comparingInt(w -> sentence.indexOf(w[0].toLowerCase(Locale.ROOT))));
            List<String[]> options = new ArrayList<>(right);
            for (int k = 1; k < en.size() && options.size() < OPTIONS; k++) {
                for (String[] w : wordsOf.get((i + k) % en.size())) {
                    if (options.size() < OPTIONS && !sentence.contains(w[0].toLowerCase(Locale.ROOT))
                            && !meaning.contains(gloss(w[2])) && !hasMeaning(options, w[2])) {
                        options.add(w);
                    }
                }
            }
            String qid = cid + String.format(Locale.ROOT, "%04d", i + 1);
            Collections.shuffle(options, new Random(qid.hashCode()));
            JsonObject q = new JsonObject();
            q.addProperty("qid", qid);
            q.addProperty("start", en.get(i).time / 1000.0);
            q.addProperty("end", en.get(i + 1).time / 1000.0);
            JsonArray opt = new JsonArray();
            for (String[] w : options) {
                JsonObject o = new JsonObject();
                o.addProperty("word", w[0]);
                o.addProperty("val", CHOOSE_WORD.equals(type) ? w[0] : w[2]);
                opt.add(o);
            }
            q.add("opt", opt);
            JsonArray answer = new JsonArray();
            for (String[] w : right) {
                answer.add(w[0]);
            }
            q.add("right", answer);
            list.add(q);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ex.ok(data);
    }

    /** The timed lines of the lesson's lyric the field names (its URL's path in the data folder), sorted by time. */
    private List<Line> lyric(JsonObject lesson, String field) throws IOException {
        List<Line> lines = new ArrayList<>();
        if (!lesson.has(field) || lesson.get(field).isJsonNull()) {
            return lines;
        }
        File file = server.data(URI.create(lesson.get(field).getAsString()).getPath().replaceFirst("^/+", ""));
        if (!file.isFile()) {
            return lines;
        }
        for (String s : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r?\n")) {
            Matcher m = TIME.matcher(s.replace("\uFEFF", "").trim());
            if (m.matches()) {
                int time = (int) Math.round((Integer.parseInt(m.group(1)) * 60 + Double.parseDouble(m.group(2))) * 1000);
                lines.add(new Line(time, m.group(3).trim()));
            }
        }
        lines.sort(Comparator.comparingInt(l -> l.time));
        return lines;
    }

    private static String at(List<Line> lines, int time) {
        for (Line l : lines) {
            if (l.time == time) {
                return l.text;
            }
        }
        return "";
    }

    /** The new words of a line ("word [phonetic] meaning", several joined by "<>"): {word, phonetic, meaning}. */
    private static List<String[]> words(String line) {
        List<String[]> words = new ArrayList<>();
        for (String s : line.split("<>")) {
            Matcher m = WORD.matcher(s.trim());
            if (m.matches()) {
                words.add(new String[]{m.group(1).trim(), m.group(2), m.group(3).trim()});
            }
        }
        return words;
    }

    /** The meaning without its part of speech: "v.推迟" gives "推迟". */
    private static String gloss(String meaning) {
        return meaning.substring(meaning.indexOf('.') + 1);
    }

    private static boolean hasMeaning(List<String[]> options, String meaning) {
        for (String[] o : options) {
            if (o[2].equals(meaning)) {
                return true;
            }
        }
        return false;
    }

    private static final class Line {
        final int time;
        final String text;

        Line(int time, String text) {
            this.time = time;
            this.text = text;
        }
    }
}

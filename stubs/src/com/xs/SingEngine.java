package com.xs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.xs.impl.OnEndCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the xs (second) speech scoring engine, a cloud service that can't be had here.
 * start() records until stop(); there is no microphone, so the recording (16 kHz mono WAV at the
 * wav path) is silence of that length, and the user is taken to have read the request's refText
 * in full: every word scores 100. Results come on the main thread, as {"result": {...}} shaped by
 * the request's coreType:
 * en.sent.score: overall, accuracy, integrity, fluency {overall, pause, speed (1 normal)}, details
 * (one per word: char, score, dp_type 0 read, tonescore 0 falling, is_pause 0);
 * en.word.score: overall, details (one per word: char, phone [{char, phid (letter numbers from 1,
 * joined by _), score}], stress [{char (the syllable's phones joined by _), ref (1 on the first
 * syllable), score}]), the phones guessed from the spelling (no dictionary here);
 * en.pred.score: overall, integrity, fluency.
 */
public class SingEngine extends BaseSingEngine {
    private static final int SAMPLE_RATE = 16000;
    private static final String[][] SPELLINGS = {
            {"tch", "ch"}, {"igh", "ay"}, {"sh", "sh"}, {"ch", "ch"}, {"th", "th"}, {"ph", "f"}, {"wh", "w"},
            {"ck", "k"}, {"ng", "ng"}, {"ee", "iy"}, {"ea", "iy"}, {"oo", "uw"}, {"ai", "ey"}, {"ay", "ey"},
            {"oa", "ow"}, {"ou", "aw"}, {"ow", "ow"}, {"oi", "oy"}, {"oy", "oy"}, {"au", "ao"}, {"aw", "ao"},
            {"ew", "uw"}, {"er", "er"}, {"ir", "er"}, {"ur", "er"}, {"ar", "aa"}, {"or", "ao"},
            {"a", "ae"}, {"b", "b"}, {"c", "k"}, {"d", "d"}, {"e", "eh"}, {"f", "f"}, {"g", "g"}, {"h", "hh"},
            {"i", "ih"}, {"j", "jh"}, {"k", "k"}, {"l", "l"}, {"m", "m"}, {"n", "n"}, {"o", "oo"}, {"p", "p"},
            {"q", "k"}, {"r", "r"}, {"s", "s"}, {"t", "t"}, {"u", "ah"}, {"v", "v"}, {"w", "w"}, {"x", "k_s"},
            {"y", "y"}, {"z", "z"}};
    private static final List<String> VOWELS = Arrays.asList("ih", "ae", "eh", "iy", "uw", "ey", "ow", "aw", "oy", "ao", "er", "aa", "oo", "ah", "ay");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResultListener listener;
    private OnEndCallback onEndCallback;
    private JSONObject newCfg;
    private JSONObject startCfg;
    private String wavPath;
    private boolean created;
    private boolean recording;
    private long startTime;

    public static SingEngine newInstance(Context context) {
        return new SingEngine();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setOnEndCallback(OnEndCallback onEndCallback) {
        this.onEndCallback = onEndCallback;
    }

    public void setAudioErrorCallback(AudioErrorCallback audioErrorCallback) {
        // the silent stand-in microphone never fails
    }

    public void setAudioType(AudioTypeEnum audioType) {
    }

    public void setServerType(CoreProvideTypeEnum serverType) {
    }

    public void setLogLevel(long level) {
    }

    public void disableVolume() {
    }

    public void setOpenVad(boolean open, String vadResource) {
    }

    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        return new JSONObject().put("appKey", appKey).put("secretKey", secretKey);
    }

    public void setNewCfg(JSONObject cfg) {
        newCfg = cfg;
    }

    public void createEngine() {
        if (newCfg == null || !newCfg.has("appKey")) throw new IllegalStateException("no init config");
        created = true;
    }

    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        return new JSONObject().put("userId", userId).put("request", request);
    }

    public void setStartCfg(JSONObject cfg) {
        startCfg = cfg;
    }

    public void setWavPath(String path) {
        wavPath = path;
    }

    public void start() {
        if (!created) throw new IllegalStateException("engine not created");
        recording = true;
        startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onReady();
                listener.onBegin();
            }
        });
    }

    public void stop() {
        if (!recording) return;
        recording = false;
        saveRecording(SystemClock.uptimeMillis() - startTime);
        final JSONObject request = startCfg == null ? new JSONObject() : startCfg.optJSONObject("request");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRecordStop();
                JSONObject result;
                try {
                    result = score(request.optString("coreType"), request.optString("refText"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                if (result == null) {
                    if (listener != null) listener.onEnd(1, "unsupported coreType " + request.optString("coreType"));
                    return;
                }
                if (listener != null) listener.onResult(result);
                if (onEndCallback != null) onEndCallback.onEnd(new ResultBody(0, result));
            }
        });
    }

    public void delete() {
        recording = false;
        created = false;
        listener = null;
        onEndCallback = null;
    }

    private void saveRecording(long millis) {
        if (wavPath == null) return;
        // The length comes only from the time between start and stop, since nothing is recorded
        // here, unlike the real engine: 1500 ms gives 24000 16-bit samples, which is 48000 data
        // bytes in a 48044-byte file whose zeroed samples are silence.
        int dataLen = (int) (millis * SAMPLE_RATE / 1000) * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLen);
        File file = new File(wavPath);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        } catch (IOException e) {
            Log.w("SingEngine", "recording not saved: " + e);
        }
    }

    /** The refText's words: split at spaces, without the punctuation around them. */
    private static List<String> words(String refText) {
        List<String> words = new ArrayList<>();
        for (String s : refText.trim().split("\\s+")) {
            String w = s.replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", "");
            if (!w.isEmpty()) words.add(w);
        }
        return words;
    }

    private static JSONObject score(String coreType, String refText) throws JSONException {
        List<String> words = words(refText);
        // Every word counts as read, while the real engine scores the speech it hears; an empty or
        // missing refText gives no words and an overall score of 0.
        int full = words.isEmpty() ? 0 : 100;
        JSONObject r = new JSONObject().put("overall", full);
        JSONArray details = new JSONArray();
        if ("en.sent.score".equals(coreType)) {
            for (String w : words) {
                details.put(new JSONObject().put("char", w).put("score", 100).put("dp_type", 0)
                        .put("tonescore", 0).put("is_pause", 0));
            }
            r.put("accuracy", full).put("integrity", full)
                    .put("fluency", new JSONObject().put("overall", full).put("pause", 0).put("speed", 1))
                    .put("details", details);
        } else if ("en.word.score".equals(coreType)) {
            for (String w : words) details.put(wordDetail(w));
            r.put("details", details);
        } else if ("en.pred.score".equals(coreType)) {
            r.put("integrity", full).put("fluency", full);
        } else {
            return null;
        }
        return new JSONObject().put("result", r);
    }

    /** A word's phones, guessed from its spelling, and its syllables, the first one stressed. */
    private static JSONObject wordDetail(String word) throws JSONException {
        String lower = word.toLowerCase();
        List<String> phones = new ArrayList<>();
        JSONArray phoneArray = new JSONArray();
        int i = 0;
        // Spelling rules, tried in SPELLINGS order with the longer ones first, take the place of
        // the phones the real engine recognizes: "hello" gives hh (phid 1), eh (2), l (3_4, the
        // doubled l) and oo (5).
        while (i < lower.length()) {
            String[] match = null;
            for (String[] s : SPELLINGS) {
                if (lower.startsWith(s[0], i)) {
                    match = s;
                    break;
                }
            }
            if (match == null) {            // not a letter: no sound
                i++;
                continue;
            }
            if (match[0].equals("y") && i > 0) match = new String[]{"y", "iy"};   // y after the first letter is a vowel
            int end = i + match[0].length();
            if (match[0].length() == 1 && !VOWELS.contains(match[1])) {
                while (end < lower.length() && lower.charAt(end) == lower.charAt(i)) end++;   // a doubled consonant is one sound
            }
            // A final e after a vowel, in a word of three or more letters, is silent: "cake" gives
            // k, ae, k, while "be" keeps its eh.
            boolean silentE = match[0].equals("e") && end == lower.length() && end >= 3 && hasVowel(phones);
            if (!silentE) {
                StringBuilder phid = new StringBuilder();
                for (int k = i + 1; k <= end; k++) phid.append(phid.length() == 0 ? "" : "_").append(k);
                for (String ph : match[1].split("_")) {
                    phones.add(ph);
                    phoneArray.put(new JSONObject().put("char", ph).put("phid", phid.toString()).put("score", 100));
                }
            }
            i = end;
        }
        // syllables: each vowel with the consonants before it, the one just before it when several
        JSONArray stress = new JSONArray();
        int from = 0;
        int lastVowel = -1;
        for (int k = 0; k <= phones.size(); k++) {
            boolean vowel = k < phones.size() && VOWELS.contains(phones.get(k));
            if (k == phones.size() || vowel && lastVowel >= 0) {
                // With consonants between two vowels, the last consonant starts the next syllable:
                // "paper" (p, ae, p, er) splits into p_ae, which is stressed, and p_er; two vowels
                // side by side are split between them.
                int to = k == phones.size() ? k : (k - lastVowel > 1 ? k - 1 : k);
                if (to > from) {
                    stress.put(new JSONObject().put("char", TextUtils.join("_", phones.subList(from, to)))
                            .put("ref", from == 0 ? 1 : 0).put("score", from == 0 ? 1 : 0));
                }
                from = to;
            }
            if (vowel) lastVowel = k;
        }
        return new JSONObject().put("char", word).put("phone", phoneArray).put("stress", stress);
    }

    private static boolean hasVowel(List<String> phones) {
        for (String ph : phones) if (VOWELS.contains(ph)) return true;
        return false;
    }
}

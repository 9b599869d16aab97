/*
 * Starts a speech evaluation on a SingEngine and converts phone codes to display symbols.
 * strtEvaluate builds a JSON request from a core type and reference text, points the engine at a
 * wav file, and starts it. getIPA88UK looks up one code in a table it rebuilds on every call.
 */
package com.jalriren.cet6.utils;

import com.xs.SingEngine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SSoundUtil {

    public final static String appKey = "YOUR_APP_KEY";
    public final static String secretKey = "YOUR_SECRET_KEY";
    /**
     * These strings are passed to strtEvaluate as coreType and end up in the request's "coreType"
     * field.
     */
    public final static String sentenceCoreType = "en.sent.score";
    public final static String wordCoreType = "en.word.score";
    public final static String cantoType = "en.pred.score";

    /**
     * Exact-key lookup. For example, "sh" gives "ʃ", and some keys such as "y uw" contain a space.
     * Several keys such as "axr" and "aa r" map to an empty string, while an unknown code returns
     * null, so callers must handle both.
     */
    public static String getIPA88UK(String mapName){
        Map<String,String> map = new HashMap<>();
        map.put("ih","ɪ");
        map.put("ax","\u04d9");
        map.put("oo","ɒ"); //英式/A:/
        map.put("aa","ɑ:");
        map.put("uh","ʊ");
        map.put("ah","ʌ");
        map.put("eh","e");
        map.put("ae","æ");
        map.put("iy","i:");
        map.put("er","ɜ:");
        map.put("axr","");
        map.put("ao","ɔ:");
        map.put("ao r","");
        map.put("uw","u:");
        map.put("y uw","ju:");
        map.put("aa r","");//英式/A:/
        map.put("ey","eɪ");
        map.put("ay","aɪ");
        map.put("oy","ɔɪ");
        map.put("aw","aʊ");
        map.put("ow","\u04d9\u028a");
        map.put("ir","\u026a\u0259"); //英式专用?
        map.put("ih r","");
        map.put("ar","e\u0259");
        map.put("eh r","");
        map.put("ur","\u028a\u0259");
        map.put("uh r","");
        map.put("p","p");
        map.put("k","k");
        map.put("m","m");
        map.put("s","s");
        map.put("f","f");
        map.put("sh","ʃ");
        map.put("ts","ts");
        map.put("b","b");
        map.put("g","g");
        map.put("n","n");
        map.put("z","z");
        map.put("v","v");
        map.put("zh","ʒ");
        map.put("dz","dz");
        map.put("t","t");
        map.put("l","l");
        map.put("ng","ŋ");
        map.put("th","θ");
        map.put("w","w");
        map.put("ch","tʃ");
        map.put("tr","tr");
        map.put("d","d");
        map.put("r","r");
        map.put("hh","h");
        map.put("dh","ð");
        map.put("y","j");
        map.put("jh","dʒ");
        map.put("dr","dr");
        String phonogram = map.get(mapName);
        return phonogram;
    }

    /**
     * The order matters: the wav path and start config must be set on the engine before start().
     * rank 100 goes into the request with the reference text. The name "guest" is passed to
     * buildStartJson.
     */
    public static void strtEvaluate(String speechEvaluatorString, String coreType, SingEngine singEngine, String wavName) {
        try {
            JSONObject request = new JSONObject();
            request.put("coreType", coreType);
            request.put("refText", speechEvaluatorString);
            request.put("rank", 100);
            // For example, wavName "w1" gives MusicUtil.getUserDir() + "SSound/w1.wav".
            singEngine.setWavPath(MusicUtil.getUserDir() + "SSound/" + wavName + ".wav");
            JSONObject startCfg = singEngine.buildStartJson("guest", request);
            singEngine.setStartCfg(startCfg);
            singEngine.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

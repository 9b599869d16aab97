/*
 * Turns an evaluation XML string into a Result by walking the pull parser's start tags. Each
 * sentence, word and syll is attached to the most recent parent seen. Header values come from the
 * tag whose name starts with read_. Without such a tag, or on any parse or number error, the
 * partial tree is thrown away and a fresh rejected Result with score 0 is returned.
 */
package com.jalriren.cet6.utils.result.xml;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.jalriren.cet6.utils.result.Result;
import com.jalriren.cet6.utils.result.entity.Sentence;
import com.jalriren.cet6.utils.result.entity.Syll;
import com.jalriren.cet6.utils.result.entity.Word;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * 评测结果xml解析：xml_result 下的 read_xxx 节点(总分、是否被拒、异常码)，及其 sentence / word / syll。
 * A result that can't be read comes back rejected, so the callers score it as a failed reading.
 */
public class XmlResultParser {

    public Result parse(String xml) {
        Result result = new Result();
        try {
            // Null and empty input go through the same catch as malformed XML.
            if (TextUtils.isEmpty(xml)) throw new XmlPullParserException("empty result");
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            boolean found = false;
            Sentence sentence = null;
            Word word = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // End tags are ignored, so nesting is tracked only by the last sentence and word
                // seen. A word that appears after its sentence has closed still joins that
                // sentence.
                if (type != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                if (tag.startsWith("read_")) {
                    found = true;
                    result.total_score = toFloat(parser, "total_score");
                    // parseBoolean ignores letter case and gives false for a missing attribute, so
                    // TRUE also marks the result rejected.
                    result.is_rejected = Boolean.parseBoolean(parser.getAttributeValue(null, "is_rejected"));
                    String exceptInfo = parser.getAttributeValue(null, "except_info");
                    if (exceptInfo != null) result.except_info = exceptInfo;
                } else if ("sentence".equals(tag) && found) {
                    sentence = new Sentence();
                    sentence.index = toInt(parser, "index");
                    sentence.content = parser.getAttributeValue(null, "content");
                    sentence.beg_pos = toInt(parser, "beg_pos");
                    sentence.end_pos = toInt(parser, "end_pos");
                    sentence.time_len = toInt(parser, "time_len");
                    sentence.total_score = toFloat(parser, "total_score");
                    sentence.word_count = toInt(parser, "word_count");
                    sentence.words = new ArrayList<>();
                    result.sentences.add(sentence);
                } else if ("word".equals(tag) && sentence != null) {
                    word = new Word();
                    word.index = toInt(parser, "index");
                    word.global_index = toInt(parser, "global_index");
                    word.content = parser.getAttributeValue(null, "content");
                    word.symbol = parser.getAttributeValue(null, "symbol");
                    word.beg_pos = toInt(parser, "beg_pos");
                    word.end_pos = toInt(parser, "end_pos");
                    word.time_len = toInt(parser, "time_len");
                    word.total_score = toFloat(parser, "total_score");
                    word.dp_message = toInt(parser, "dp_message");
                    word.sylls = new ArrayList<>();
                    sentence.words.add(word);
                } else if ("syll".equals(tag) && word != null) {
                    Syll syll = new Syll();
                    syll.content = parser.getAttributeValue(null, "content");
                    syll.beg_pos = toInt(parser, "beg_pos");
                    syll.end_pos = toInt(parser, "end_pos");
                    syll.time_len = toInt(parser, "time_len");
                    syll.dp_message = toInt(parser, "dp_message");
                    word.sylls.add(syll);
                }
            }
            if (!found) throw new XmlPullParserException("no evaluation in result");
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            Log.w("XmlResultParser", "unreadable result: " + e.getMessage());
            // A new object, so no half-filled sentences survive; except_info stays empty.
            result = new Result();
            result.is_rejected = true;
        }
        return result;
    }

    /**
     * A missing attribute reads as 0. A non-numeric value such as abc throws
     * NumberFormatException, and the whole result comes back rejected.
     */
    private static int toInt(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Same rule as toInt; for example total_score="3.5" reads 3.5f.
     */
    private static float toFloat(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : Float.parseFloat(value);
    }
}

package com.iflytek.cloud;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the iFlytek speech evaluator (a cloud scoring service that can't be had here).
 * There is no one to listen to, so the user is taken to read the text given, at 400 ms a word:
 * the recording ends after that time and "vad_eos" of silence (or "speech_timeout", or
 * stopEvaluating), its silent audio goes to "ise_audio_path", and the result, on the main thread,
 * is XML that scores every word of the text with full marks (5 of 5). A text with no words is
 * rejected. Result layout: xml_result / the category (read_sentence, read_word...) with content,
 * total_score, is_rejected, except_info / sentence / word / syll, positions in 10 ms frames.
 */
public class SpeechEvaluator extends SpeechModule {
    private static final Pattern HEADER = Pattern.compile("^\\s*\\[(\\w+)\\]\\s*\\n");
    private static final Pattern SENTENCE = Pattern.compile("[^.!?;\\n]+");

    private EvaluatorListener listener;
    private String text;
    private long startTime;
    private boolean evaluating;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public static SpeechEvaluator createEvaluator(Context context, InitListener initListener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        evaluator.init(initListener);
        return evaluator;
    }

    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        cancel();
        this.text = text == null ? "" : text;
        this.listener = listener;
        SpeechAudio.lastText = this.text;
        evaluating = true;
        startTime = SystemClock.uptimeMillis();
        long length = SpeechAudio.millis(SpeechAudio.words(this.text)) + intParam("vad_eos", 0);
        int timeout = intParam("speech_timeout", -1);
        if (timeout > 0 && timeout < length) length = timeout;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (evaluating && SpeechEvaluator.this.listener != null) {
                    SpeechEvaluator.this.listener.onBeginOfSpeech();
                }
            }
        });
        handler.postDelayed(finish, length);
        return ErrorCode.SUCCESS;
    }

    /** Ends the recording now; the result follows as when the speaker stops. */
    public void stopEvaluating() {
        if (evaluating) {
            handler.removeCallbacks(finish);
            handler.post(finish);
        }
    }

    /** Drops the evaluation in progress: no result comes. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        evaluating = false;
        listener = null;
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private void finish() {
        if (!evaluating) return;
        evaluating = false;
        EvaluatorListener l = listener;
        listener = null;
        String audioPath = params.get("ise_audio_path");
        if (audioPath != null) {
            try {
                SpeechAudio.writeWav(audioPath, SpeechAudio.silence(SystemClock.uptimeMillis() - startTime));
            } catch (IOException e) {
                Log.w("SpeechEvaluator", "recording not saved: " + e);
            }
        }
        if (l == null) return;
        l.onEndOfSpeech();
        l.onResult(new EvaluatorResult(score(text, params.get("category"))), true);
    }

    /** The result XML for the text as read in full: every word 5 of 5, each 40 frames long. */
    static String score(String text, String category) {
        if (category == null) category = "read_sentence";
        Matcher header = HEADER.matcher(text);
        if (header.find()) {
            category = "read_" + header.group(1);
            text = text.substring(header.end());
        }
        List<List<String>> sentences = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        Matcher m = SENTENCE.matcher(text);
        int wordCount = 0;
        while (m.find()) {
            List<String> words = SpeechAudio.words(m.group());
            if (words.isEmpty()) continue;
            sentences.add(words);
            contents.add(m.group().trim());
            wordCount += words.size();
        }
        String score = wordCount == 0 ? "0" : format(5f);
        try {
            XmlSerializer x = Xml.newSerializer();
            StringWriter out = new StringWriter();
            x.setOutput(out);
            x.startDocument("utf-8", null);
            x.startTag(null, "xml_result");
            x.startTag(null, category);
            x.attribute(null, "content", text.trim());
            x.attribute(null, "total_score", score);
            x.attribute(null, "is_rejected", String.valueOf(wordCount == 0));
            x.attribute(null, "except_info", "0");
            x.attribute(null, "word_count", String.valueOf(wordCount));
            int frame = 0;
            int global = 0;
            for (int i = 0; i < sentences.size(); i++) {
                List<String> words = sentences.get(i);
                x.startTag(null, "sentence");
                x.attribute(null, "index", String.valueOf(i));
                x.attribute(null, "content", contents.get(i));
                x.attribute(null, "beg_pos", String.valueOf(frame));
                x.attribute(null, "end_pos", String.valueOf(frame + 40 * words.size()));
                x.attribute(null, "time_len", String.valueOf(40 * words.size()));
                x.attribute(null, "total_score", score);
                x.attribute(null, "word_count", String.valueOf(words.size()));
                for (int j = 0; j < words.size(); j++, global++, frame += 40) {
                    x.startTag(null, "word");
                    x.attribute(null, "index", String.valueOf(j));
                    x.attribute(null, "global_index", String.valueOf(global));
                    x.attribute(null, "content", words.get(j));
                    x.attribute(null, "beg_pos", String.valueOf(frame));
                    x.attribute(null, "end_pos", String.valueOf(frame + 40));
                    x.attribute(null, "time_len", "40");
                    x.attribute(null, "total_score", score);
                    x.attribute(null, "dp_message", "0");
                    x.startTag(null, "syll");
                    x.attribute(null, "content", words.get(j));
                    x.attribute(null, "beg_pos", String.valueOf(frame));
                    x.attribute(null, "end_pos", String.valueOf(frame + 40));
                    x.attribute(null, "time_len", "40");
                    x.attribute(null, "dp_message", "0");
                    x.endTag(null, "syll");
                    x.endTag(null, "word");
                }
                x.endTag(null, "sentence");
            }
            x.endTag(null, category);
            x.endTag(null, "xml_result");
            x.endDocument();
            return out.toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String format(float f) {
        return String.format(Locale.US, "%.6f", f);
    }
}

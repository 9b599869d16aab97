/*
 * Runs a speech evaluation of a two-sentence text under Robolectric, drains the main looper so the
 * evaluator finishes, and parses the one final result string with XmlResultParser. It then checks
 * the score a screen would show, the sentence and word split, and that truncated, empty or
 * non-numeric input all end at the rejected score 49.
 */
package com.jalriren.cet6.utils.result.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.jalriren.cet6.utils.result.Result;
import com.jalriren.cet6.utils.result.entity.Sentence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmlResultParserTest {

    /** The score the evaluating screens show: 49 for a rejected reading, else total_score * 20. */
    private static int shownScore(Result r) {
        // r.except_info must be non-null here, including after parsing an empty string, or equals
        // throws a NullPointerException. Any of these cases gives 49 whatever total_score holds.
        if (r.is_rejected || r.except_info.equals("28673") || r.except_info.equals("28680") || r.except_info.equals("28690")) {
            return 49;
        }
        // Math.round on a float gives an int. A total_score of 5 gives 100, and 4.3 gives 86.
        return Math.round(r.total_score * 20);
    }

    @Test
    public void evaluatedSentenceGivesTheScoresShownAndAnUnreadableResultIsRejected() {
        SpeechEvaluator ise = SpeechEvaluator.createEvaluator(RuntimeEnvironment.getApplication(), null);
        ise.setParameter("category", "read_sentence");
        ise.setParameter("vad_eos", "1000");
        // Holds only the last result or an error text, so a size of 1 after the run means exactly
        // one of them arrived.
        final List<String> results = new ArrayList<>();
        ise.startEvaluating("Good morning, everyone. How are you?", null, new EvaluatorListener() {
            @Override
            public void onResult(EvaluatorResult result, boolean isLast) {
                // Partial results are dropped so that only the complete result string gets parsed.
                if (isLast) results.add(result.getResultString());
            }

            @Override
            public void onError(SpeechError error) {
                results.add("error " + error.getErrorCode());
            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
        assertTrue(ise.isEvaluating());
        // The evaluation stays pending until the posted and delayed UI-thread tasks run; this call
        // runs them, so the callbacks fire before the next assertion.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertFalse(ise.isEvaluating());
        assertEquals(1, results.size());

        Result result = new XmlResultParser().parse(results.get(0));
        assertEquals(100, shownScore(result));
        assertEquals(2, result.sentences.size());
        Sentence first = result.sentences.get(0);
        assertEquals(3, first.words.size());
        assertEquals("morning", first.words.get(1).content);
        assertEquals(5f, first.words.get(1).total_score, 0f);
        assertEquals("you", result.sentences.get(1).words.get(2).content);
        // Indices count on across sentences from zero. The first sentence takes 0 to 2, so the
        // third word of the second sentence is 3 + 2 = 5.
        assertEquals(5, result.sentences.get(1).words.get(2).global_index);

        // The first 80 characters cut the result string mid-way. Parsing must not throw, and the
        // result must come out rejected.
        assertEquals(49, shownScore(new XmlResultParser().parse(results.get(0).substring(0, 80))));
        assertEquals(49, shownScore(new XmlResultParser().parse("")));
        assertEquals(49, shownScore(new XmlResultParser().parse("<xml_result><read_sentence total_score=\"four\"/></xml_result>")));
    }
}

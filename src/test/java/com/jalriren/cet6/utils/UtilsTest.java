/*
 * Exercises the static helpers in Utils: settings and their defaults, saved drill state, error
 * collections, and pure helpers for question ids, times, lyrics, text and the spelling drill. Each
 * setter is followed by its getter on the same context. This shows which keys keep stored values
 * apart (course id, user id, index or flag) and what comes back when nothing was saved: null for
 * objects and a default for settings. Small factories at the end build cloze, sort and lyric items
 * with only the fields the tests need.
 */
package com.jalriren.cet6.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcTimeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Robolectric recreates the application for each test method, so values saved in one test are
     * not seen by the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsReadBackWhatTheirSettersWrote() {
        // Defaults the screens start from.
        assertFalse(Utils.getAutomaticReading(context));
        assertTrue(Utils.getSentenceTips(context));
        // The cloze speed defaults to 1; later in the class, 1 lets saved answers count as graded
        // and 0 does not.
        assertEquals(1, Utils.getSpotReadClozeSpeed(context));
        // The day plan score is keyed by index and user and falls back to "100" when unset.
        assertEquals("100", Utils.getDayPlanScore(context, 0, "u1"));
        assertEquals("无", Utils.getXiuMian(context));

        Utils.setAutomaticReading(context, true);
        Utils.setRapidlyListen(context, true);
        Utils.setSentenceTips(context, false);
        Utils.setSpeakNum(context, 2);
        Utils.setEvaluationSkip(context, 3);
        Utils.setSortDifficultModel(context, 2);
        Utils.setDictateDifficultModel(context, true);
        Utils.setSpotReadClozeSpeed(context, 0);
        Utils.setSpotReadTypefaceSize(context, 2);
        Utils.setSentenceReciteSetModel(context, 4);
        Utils.setXiuMian(context, "20分钟");
        assertTrue(Utils.getAutomaticReading(context));
        // Automatic evaluation was never set, so false here shows it is stored apart from
        // automatic reading.
        assertFalse(Utils.getAutomaticEvaluation(context));
        assertTrue(Utils.getRapidlyListen(context));
        assertFalse(Utils.getSentenceTips(context));
        assertEquals(2, Utils.getSpeakNum(context));
        assertEquals(3, Utils.getEvaluationSkip(context));
        // The sort difficulty is stored as an index into getLIds(), so model 2 selects the entry
        // "3".
        assertEquals("3", Utils.getLIds()[Utils.getSortDifficultModel(context)]);
        assertTrue(Utils.getDictateDifficultModel(context));
        assertEquals(0, Utils.getSpotReadClozeSpeed(context));
        assertEquals(2, Utils.getSpotReadTypefaceSize(context));
        assertEquals(4, Utils.getSentenceReciteSetModel(context));
        assertEquals("20分钟", Utils.getXiuMian(context));

        // Per user and per course values stay apart.
        Utils.setDayPlanScore(context, "30", 1, "u1");
        assertEquals("30", Utils.getDayPlanScore(context, 1, "u1"));
        // The score saved for u1 is not seen by u2, which still gets the "100" default.
        assertEquals("100", Utils.getDayPlanScore(context, 1, "u2"));
        Utils.setSpotReadPlayPosition(context, "m1", "u1", 5);
        assertEquals(5, Utils.getSpotReadPlayPosition(context, "m1", "u1"));
        // An unsaved play position reads as 0, here for another course id under the same user.
        assertEquals(0, Utils.getSpotReadPlayPosition(context, "m2", "u1"));
    }

    /**
     * Saved drill objects must come back only for the exact course and index they were saved
     * under, and saving null must clear the entry.
     */
    @Test
    public void drillStateComesBackForItsCourseOnly() {
        SentenceOverallUtil overall = new SentenceOverallUtil();
        overall.setPosition(3);
        Utils.setSentenceOverallUtil(context, overall, "m1", 1);
        assertEquals(3, Utils.getSentenceOverallUtil(context, "m1", 1).getPosition());
        // Changing either the course id or the index misses the saved state, so both are part of
        // the key.
        assertNull(Utils.getSentenceOverallUtil(context, "m2", 1));
        assertNull(Utils.getSentenceOverallUtil(context, "m1", 0));
        Utils.setSentenceOverallUtil(context, null, "m1", 1);
        assertNull(Utils.getSentenceOverallUtil(context, "m1", 1));

        // A cloze set saved for one user and course is graded by the speed setting after reloading.
        SpotReadSentenceClozeUtil right = cloze("m10001");
        // right is submitted and flagged right; wrong is submitted with its right flag left at its
        // default.
        right.setSubmit(true);
        right.setRight(true);
        SpotReadSentenceClozeUtil wrong = cloze("m10002");
        wrong.setSubmit(true);
        SpotReadSentenceClozeUtils clozes = new SpotReadSentenceClozeUtils();
        clozes.setSpotReadSentenceClozeUtilList(Arrays.asList(right, wrong));
        SpotReadSentenceUtil spotRead = new SpotReadSentenceUtil();
        spotRead.setSpotReadSentenceClozeUtils(clozes);
        Utils.setSpotReadSentenceUtil(context, spotRead, "m1", "u1", 0);
        // Another user under the same course and index gets nothing.
        assertNull(Utils.getSpotReadSentenceUtil(context, "m1", "u2", 0));
        SpotReadSentenceClozeUtils loaded = Utils.getSpotReadSentenceUtil(context, "m1", "u1", 0).getSpotReadSentenceClozeUtils();
        // The speed setting is read when getTrues and getFalses run, not when the set was saved,
        // so changing it after loading changes their result.
        Utils.setSpotReadClozeSpeed(context, 1);
        // With speed 1, submitted answers split by their right flag: index 0 is true and index 1
        // is false.
        assertEquals(Collections.singleton(0), loaded.getTrues(context));
        assertEquals(Collections.singleton(1), loaded.getFalses(context));
        Utils.setSpotReadClozeSpeed(context, 0);
        // With speed 0, no index counts as true even though the answers are unchanged.
        assertTrue(loaded.getTrues(context).isEmpty());

        // Audio edit marks: insert points (0) and cut points (1) of one track are kept apart.
        CutUtil insert = new CutUtil();
        insert.setChaTime(12000);
        // The insert mark is saved under flag 0; flag 1 for the same course reads null, and
        // getDeleteUtils with flag 2 has nothing either.
        Utils.setCutUtils(context, Collections.singletonList(insert), "m1", 0);
        assertEquals(12000, Utils.getCutUtils(context, "m1", 0).get(0).getChaTime());
        assertNull(Utils.getCutUtils(context, "m1", 1));
        assertNull(Utils.getDeleteUtils(context, "m1", 2));
    }

    /**
     * Error collections are kept per course id in one SentenceOverallUtil and split by the type
     * number passed in: 2 fills the English sort list, 3 the Chinese one, and the word question
     * list stays empty.
     */
    @Test
    public void errorCollectionsKeepOneCopyAndDropItWhenAnsweredRight() {
        assertNull(Utils.getSentenceOverallUtilError(context, "m1"));
        SentenceSortUtil sort = sort("I", "am", "Bill");
        Utils.setSentenceOverallUtilError(context, 2, "m1", sort);
        // A new object with the same answers is not added again, so duplicates are found by
        // content, not by object identity.
        Utils.setSentenceOverallUtilError(context, 2, "m1", sort("I", "am", "Bill"));
        Utils.setSentenceOverallUtilError(context, 3, "m1", sort("我", "是", "比尔"));
        SentenceOverallUtil error = Utils.getSentenceOverallUtilError(context, "m1");
        assertEquals(1, error.getEnSentenceOverallSortUtil().getSentenceSortUtils().size());
        assertEquals(1, error.getCnSentenceOverallSortUtil().getSentenceSortUtils().size());
        assertTrue(error.getWordSentenceOverallWordUtil().getSentenceQuestionUtils().isEmpty());
        // Nothing was saved under m2, so its collection is null rather than empty.
        assertNull(Utils.getSentenceOverallUtilError(context, "m2"));
        // Removing with the original object drops the matching English entry and leaves the
        // Chinese one.
        Utils.removeSentenceOverallUtilError(context, 2, "m1", sort);
        error = Utils.getSentenceOverallUtilError(context, "m1");
        assertTrue(error.getEnSentenceOverallSortUtil().getSentenceSortUtils().isEmpty());
        assertEquals(1, error.getCnSentenceOverallSortUtil().getSentenceSortUtils().size());

        // Spot-read errors: flag 0 adds (once, by sentence id), flag 1 removes.
        assertNull(Utils.getErrorSpotReadSentenceUtil(context, "m1", "u1", 1));
        // Calling twice with flag 0 and the same sentence id still leaves a single cloze entry.
        Utils.setErrorSpotReadSentenceUtil(context, 3, cloze("m10002"), "m1", "u1", 1, 0);
        Utils.setErrorSpotReadSentenceUtil(context, 3, cloze("m10002"), "m1", "u1", 1, 0);
        SpotReadSentenceUtil spotError = Utils.getErrorSpotReadSentenceUtil(context, "m1", "u1", 1);
        assertEquals(1, spotError.getSpotReadSentenceClozeUtils().getSpotReadSentenceClozeUtilList().size());
        // Type 3 went into the cloze list, so the sort list stays empty.
        assertTrue(spotError.getSpotReadSentenceSortUtils().getSpotReadSentenceSortUtils().isEmpty());
        // Flag 1 with a fresh object that has the same sentence id removes the stored one; the
        // container stays, now empty, and does not become null.
        Utils.setErrorSpotReadSentenceUtil(context, 3, cloze("m10002"), "m1", "u1", 1, 1);
        spotError = Utils.getErrorSpotReadSentenceUtil(context, "m1", "u1", 1);
        assertTrue(spotError.getSpotReadSentenceClozeUtils().getSpotReadSentenceClozeUtilList().isEmpty());
    }

    @Test
    public void idTimeAndTextHelpersOnLessonData() {
        // Question types are part id + type id, as the course screens join them.
        assertEquals("选词", Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[0]));
        assertEquals("排序", Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[2]));
        assertEquals("读背", Utils.getQuestionName(Utils.getPIds()[1] + Utils.getQIds()[11]));
        // Worked example: index 2 of the part ids is "03" and index 6 of the type ids is "07",
        // which join to "0307".
        assertEquals("0307", Utils.getPIds()[2] + Utils.getQIds()[6]);
        String qid = "0205003";
        // A longer question id carries the code in its first four characters: "0205003" gives "02"
        // + "05".
        assertEquals("听写", Utils.getQuestionName(qid.substring(0, 2) + qid.substring(2, 4)));
        // Letters start at index 0 ("C" is at 2), and index 26, just past Z, holds the empty
        // string.
        assertEquals("", Utils.get26Letter()[26]);
        assertEquals("C", Utils.get26Letter()[2]);

        // Ids and times.
        assertEquals("m10007", "m1" + Utils.getFourDigits(6 + 1));
        assertEquals("000", Utils.getThreeDigits(0));
        // 62500 ms is 1 minute, 2 seconds and 50 hundredths in mm:ss.xx form; playTime with 0 uses
        // the same format, and with 1 it drops the fraction, so 125000 ms gives "02:05".
        assertEquals("01:02.50", Utils.caculateTimeFormat(62500));
        assertEquals("01:02.50", Utils.playTime(62500, 0));
        assertEquals("02:05", Utils.playTime(125000, 1));

        LrcBean lrc = new LrcBean();
        lrc.items.add(item(1000, "Good morning!"));
        lrc.items.add(item(3500, "I'm Bill."));
        lrc.items.add(item(6000, "Goodbye."));
        // With -1 as the second argument, the line around the play time is picked: at 4000 ms that
        // is the line from 3500 to 6000, and at 0 it is the first line's span.
        assertArrayEquals(new int[]{3500, 6000}, Utils.getStarAndEndTime(lrc, -1, 4000));
        assertArrayEquals(new int[]{1000, 3500}, Utils.getStarAndEndTime(lrc, -1, 0));
        // Given the start time 3500 instead of -1, the result is the following line, 6000, ending
        // at -1 because no line comes after it.
        assertArrayEquals(new int[]{6000, -1}, Utils.getStarAndEndTime(lrc, 3500, 4000));
        // 3600 ms falls inside the 3500 line's span, so that line's text is returned.
        assertEquals("I'm Bill.", Utils.getLrcString(lrc, 3500 + 100));
        // getLrcEndTime gives the start of the next line, or -1 after the last line.
        assertEquals(6000, Utils.getLrcEndTime(lrc, 3500));
        assertEquals(-1, Utils.getLrcEndTime(lrc, 6000));

        // Text.
        assertEquals("听句选词第3题", Utils.getSpanned("听句选词" + Utils.colorHtml5("222222", "第") + 3
                + Utils.colorHtml5("222222", "题")).toString());
        // The colorHtml5 markup above disappears from getSpanned's text, and a CRLF pair becomes a
        // single newline.
        assertEquals("a\nb", Utils.getSpanned("a\r\nb").toString());
        // getX masks every letter with x and keeps the apostrophe, space and full stop.
        assertEquals("x'x xxxx.", Utils.getX("I'm Bill."));
        // pureString drops punctuation, including the apostrophe inside a word.
        assertEquals("dont", Utils.pureString("don't,"));
        // The spaces, the # markers and the comma are stripped and the word is lowercased, turning
        // " #Apple##, " into "apple".
        assertEquals("apple", Utils.getTureAnswerString(" #Apple##, "));
        // A single space maps to a fixed display text instead of being shown blank.
        assertEquals("空格", Utils.getTrueString(" "));
        assertEquals("00:01.00", Utils.formatBomToString("\uFEFF00:01.00"));
        // countStr counts matches from the given start index; "Bill" occurs twice.
        assertEquals(2, Utils.countStr("Bill, Bill!", "Bill", 0));
        // The sentence yields four items; the second is "morning", flagged new because of its #
        // ... ## wrapping, and the third is not new.
        List<SentenceReciteDate> recite = Utils.getSentenceReciteDates("Good #morning##, Mr. Wu!");
        assertEquals("morning", recite.get(1).getWord());
        assertTrue(recite.get(1).isNewWord());
        assertFalse(recite.get(2).isNewWord());
        assertEquals(4, recite.size());

        // Spelling drill: one chip per character, four options holding the chip in its own case.
        assertTrue(Utils.checkVowel("a", 0));
        assertFalse(Utils.checkVowel("y", 0));
        assertTrue(Utils.checkVowel("y", 2));
        assertFalse(Utils.checkVowel("b", 1));
        List<WordUtil> words = new ArrayList<>(Arrays.asList(
                new WordUtil("ice cream", "[aɪs kriːm]", "n.冰淇淋", "m1", 1),
                new WordUtil("Monday", "[ˈmʌndeɪ]", "n.星期一", "m1", 1),
                new WordUtil("ice cream", "[aɪs kriːm]", "n.冰淇淋", "m1", 1)));
        // The same list is edited and returned: the later "ice cream" is dropped and first
        // occurrences keep their order.
        assertSame(words, Utils.removeDuplicateWithOrder(words));
        assertEquals(2, words.size());
        List<List<String>> chips = new ArrayList<>();
        List<List<String>> copies = new ArrayList<>();
        List<List<List<String>>> options = new ArrayList<>();
        // For each word, initData fills the three empty lists: its characters as chips (the space
        // included), a same-length list of blank answers, and one option list per chip.
        Utils.initData(words, chips, copies, options);
        assertEquals(Arrays.asList("i", "c", "e", " ", "c", "r", "e", "a", "m"), chips.get(0));
        assertEquals(Collections.nCopies(9, ""), copies.get(0));
        // Monday's first chip is "M": its four options are distinct, include "M", and the first
        // and last are capitals, matching the chip's case.
        List<String> m = options.get(1).get(0);
        assertEquals(4, new HashSet<>(m).size());
        assertTrue(m.contains("M"));
        assertTrue(Utils.isCapital(m.get(0)) && Utils.isCapital(m.get(3)));
        // The space chip of "ice cream", at index 3, has a space among its options.
        assertTrue(options.get(0).get(3).contains(" "));
    }

    /**
     * Sets only the sentence id, the field that the spot-read error list matches entries on.
     */
    private static SpotReadSentenceClozeUtil cloze(String sentenceId) {
        SpotReadSentenceClozeUtil util = new SpotReadSentenceClozeUtil();
        util.setSentenceId(sentenceId);
        return util;
    }

    private static SentenceSortUtil sort(String... answers) {
        SentenceSortUtil util = new SentenceSortUtil();
        // Copying into an ArrayList keeps the stored answers from being the fixed-size list that
        // Arrays.asList returns.
        util.setAnswers(new ArrayList<>(Arrays.asList(answers)));
        return util;
    }

    private static LrcTimeItem item(int time, String content) {
        LrcTimeItem item = new LrcTimeItem();
        item.time = time;
        item.content = content;
        return item;
    }
}

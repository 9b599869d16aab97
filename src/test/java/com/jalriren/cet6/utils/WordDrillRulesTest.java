/*
 * Runs the drill builders in ReciteWordActivityConfig and NewOverAllConfig, the word parsing in
 * LrcParser and the loaders in GetNewWordHttps against the server from Backend.start and
 * Robolectric's application database. The helpers fetch lesson words and word questions through
 * the callbacks the app uses and block on Backend.await until a reply arrives, so each test builds
 * drills from served data. Besides counts and option contents, the tests check that a word stored
 * as known is skipped, that a new-word reply is cached and reused, and that error words are kept
 * apart by question type and lesson.
 */
package com.jalriren.cet6.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.entity.WordQuestionEntity;
import com.jalriren.cet6.gson.CourseWordGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.https.GetNewWordHttps;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.support.Backend;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;
import standin.StandInServer;

/**
 * The rules the word drills rest on, on the words and questions the stand-in serves for course 1's lesson 111 and
 * 112: which words a drill takes, how the match questions line up with them, how options are drawn, how words are
 * paged, and the error-word list.
 */
@RunWith(RobolectricTestRunner.class)
public class WordDrillRulesTest {
    /**
     * Kept so a test can compare the server's request count before and after a cached call.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        // Started before every test so each request has a backend to reach.
        server = Backend.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** The lesson's words as the word chooser asks for them. */
    private List<CourseWordUtil> courseWords(String lessonId) {
        // Holds a single entry, either the reply or null on error, for Backend.await to wait on.
        final List<String> replies = new ArrayList<>();
        OkHttpUtils.get().url("http://www.cet-words.example/api_product/word").addParams("courseid", lessonId)
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        replies.add(null);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        replies.add(response);
                    }
                });
        Backend.await(() -> replies.size() == 1);
        // A null from onError makes fromJson return null, so a failed fetch stops the test right
        // here.
        RequestResult<CourseWordGson> rr = new Gson().fromJson(replies.get(0),
                new TypeToken<RequestResult<CourseWordGson>>() {}.getType());
        assertEquals("0", rr.ret);
        // Only the make list of the reply is used as the lesson's words.
        return rr.data.make;
    }

    /**
     * Fetches the lesson's word questions through GetNewWordHttps; a failure stores null, which
     * the match drill builder treats as having no questions.
     */
    private List<WordQuestionEntity> wordQuestions(String lessonId) {
        final List<List<WordQuestionEntity>> got = new ArrayList<>();
        GetNewWordHttps https = new GetNewWordHttps();
        https.setWordQuestionListener(new InterfaceUtils.OnWordQuestionListener() {
            @Override
            public void onSuccess(List<WordQuestionEntity> entities) {
                got.add(entities);
            }

            @Override
            public void onFail(String error) {
                got.add(null);
            }
        });
        https.getWordQuestions(context, lessonId);
        Backend.await(() -> got.size() == 1);
        return got.get(0);
    }

    /**
     * Unlike the other helpers, this returns at once: the list gets the words or the error message
     * whenever the listener fires, and the caller decides whether to wait, which shows when a
     * cached reply arrives before the call returns.
     */
    private List<Object> newWords(String lessonId) {
        final List<Object> got = new ArrayList<>();
        GetNewWordHttps https = new GetNewWordHttps();
        https.setDownLoaderListener(new GetNewWordHttps.DownLoaderListener() {
            @Override
            public void onComplete(List<WordUtil> wordUtils) {
                got.add(wordUtils);
            }

            @Override
            public void onError(String msg) {
                got.add(msg);
            }
        });
        https.getNewWord(context, lessonId);
        return got;
    }

    @Test
    public void recitingTakesTheUnknownWordsAndItsMatchQuestionsLineUpWithThem() {
        List<CourseWordUtil> chosen = courseWords("111");
        assertEquals(12, chosen.size());
        // "absorb" was marked as known on the word list: no drill takes it any more
        MusicApplication.instance.getDaoSession().getWordUtilDao()
                .insertOrReplace(LrcParser.getWordUtil(chosen.get(1).getWord(), "111"));
        // The third argument selects the list: 1 gives every unknown word, and 0 gives only those
        // with audio.
        List<WordUtil> words = LrcParser.getWordUtils("111", chosen, 1);
        List<WordUtil> withAudio = LrcParser.getWordUtils("111", chosen, 0);
        // The reply's 12 words minus the one stored as known leave 11.
        assertEquals(11, words.size());
        assertEquals("abandon", words.get(0).getWordName());
        assertEquals("[əˈbændən]", words.get(0).getWordPhonogram());
        // The translation holds two meanings separated by "|"; the match drill below shows only
        // the part before it.
        assertEquals("v.放弃；抛弃|to leave a place or thing for ever", words.get(0).getWordTranslate());
        assertEquals("abundant", words.get(1).getWordName());
        assertEquals(9, withAudio.size()); // accommodate and advocate have no audio
        for (WordUtil w : withAudio) {
            assertEquals(1, w.getIsmp3());
        }

        List<WordQuestionEntity> questions = wordQuestions("111");
        assertEquals(4, questions.size()); // 易 中 难 重
        // Types 3 and 4 build the same drill in the two directions: the answers agree index by
        // index, and only the option text differs.
        DictationEnChMateUtil enCh = ReciteWordActivityConfig.initDictationEnChMateUtil(words, 3, questions);
        DictationEnChMateUtil chEn = ReciteWordActivityConfig.initDictationEnChMateUtil(words, 4, questions);
        // Options and answers are indexed like the words, one question per word.
        assertEquals(words.size(), enCh.getOptions().size());
        for (int i = 0; i < words.size(); i++) {
            WordUtil w = words.get(i);
            assertEquals(4, enCh.getOptions().get(i).size());
            assertEquals(new HashSet<>(enCh.getOptions().get(i)).size(), 4);
            int answer = enCh.getAnswers().get(i);
            assertEquals(answer, (int) chEn.getAnswers().get(i));
            // English to Chinese shows the meanings, Chinese to English the word and its phonogram
            assertEquals(w.getWordTranslate().split("\\|")[0], enCh.getOptions().get(i).get(answer));
            assertEquals(w.getWordName() + " " + w.getWordPhonogram(), chEn.getOptions().get(i).get(answer));
            // Nothing has been answered yet, so each answer starts at -1 and each score at -1.0.
            assertEquals(-1, (int) enCh.getMyAnswers().get(i));
            assertEquals(-1.0, enCh.getScore().get(i), 0);
        }
        // a word the lesson has no question for is left out of the match drill
        List<WordUtil> withStranger = new ArrayList<>(words);
        // The inserted word has no question in the lesson, so the built drill still has 11
        // entries.
        withStranger.add(1, LrcParser.getWordUtil("stranger [ˈstreɪndʒə] n.陌生人", "111"));
        assertEquals(words.size(), ReciteWordActivityConfig.initDictationEnChMateUtil(withStranger, 3, questions)
                .getOptions().size());
        // no questions at all: no match drill
        assertNull(ReciteWordActivityConfig.initDictationEnChMateUtil(words, 3, null));

        // five words a page: 11 words are three pages, each starting on its first word
        ReciteWordUtil pages = ReciteWordActivityConfig.initReciteWordUtil(words);
        assertEquals(3, pages.getPageNum());
        // 11 = 5 + 5 + 1, so the third page, index 2, holds one word and starts at position 0.
        assertEquals(0, (int) pages.getSelectPosition().get(2));
        // spelling: each word in letters, every answer blank, nothing scored
        DictationUtil spelling = ReciteWordActivityConfig.initDictationUtil(words);
        assertEquals("a", spelling.getWordChips().get(0).get(0));
        // "abandon" has seven letters, giving seven chips and seven blank answers, the last at
        // index 6.
        assertEquals(7, spelling.getCopyWordChips().get(0).size());
        assertEquals("", spelling.getCopyWordChips().get(0).get(6));
        // The third chip of "abandon" is "a", and its four options include it.
        assertEquals(4, spelling.getWordOptionLists2().get(0).get(2).size());
        assertTrue(spelling.getWordOptionLists2().get(0).get(2).contains("a"));
        // The last word, index 10, starts marked not true.
        assertFalse(spelling.getIsTrue().get(10));
    }

    @Test
    public void theNewWordPoolIsCachedAndGivesEachWordThreeOtherOptions() {
        List<Object> got = newWords("112");
        // The first load goes to the server, so the test waits for the listener.
        Backend.await(() -> got.size() == 1);
        @SuppressWarnings("unchecked")
        List<WordUtil> pool = (List<WordUtil>) got.get(0);
        assertEquals(10, pool.size());
        assertEquals("barrier", pool.get(0).getWordName());
        assertEquals("n.障碍；屏障", pool.get(0).getWordTranslate());
        // The reply was saved under the lesson id, and that saved copy is what the second call
        // reads.
        assertNotNull(Utils.getNewWordJson(context, "112"));
        // the second time comes from the saved reply, at once and without asking the backend
        int asked = server.requests().size();
        List<Object> again = newWords("112");
        // The cached words are already in the list when newWords returns, with no wait, and the
        // request count below is unchanged.
        assertEquals(1, again.size());
        assertEquals(10, ((List<?>) again.get(0)).size());
        assertEquals(asked, server.requests().size());
        // a lesson with no words: the error reaches the listener
        List<Object> none = newWords("999");
        Backend.await(() -> none.size() == 1);
        assertEquals("没有生词", none.get(0));

        List<WordUtil> lesson = new ArrayList<>();
        for (CourseWordUtil c : courseWords("111")) {
            lesson.add(LrcParser.getWordUtil(c.getWord(), "111"));
        }
        // The pool passed last supplies other words for wrong options; the third argument, 3,
        // matches the size of getChildSelectGroupPosition.
        EnChMateUtil enCh = NewOverAllConfig.initEnChMateUtil(lesson, 3, 3, pool);
        EnChMateUtil chEn = NewOverAllConfig.initEnChMateUtil(lesson, 4, 3, pool);
        assertEquals(3, enCh.getChildSelectGroupPosition().size());
        for (int i = 0; i < lesson.size(); i++) {
            WordUtil w = lesson.get(i);
            assertEquals(4, new HashSet<>(enCh.getOptions().get(i)).size());
            // Each word's own translation is among its four distinct options, and the
            // Chinese-to-English direction shows the word with its phonogram.
            assertTrue(enCh.getOptions().get(i).contains(w.getWordTranslate()));
            assertEquals(4, new HashSet<>(chEn.getOptions().get(i)).size());
            assertTrue(chEn.getOptions().get(i).contains(w.getWordName() + " " + w.getWordPhonogram()));
            assertEquals(-1, (int) enCh.getMyAnswers().get(i));
        }
        // two words and no pool: the drill still has four options a word
        EnChMateUtil small = NewOverAllConfig.initEnChMateUtil(lesson.subList(0, 2), 3, 1, null);
        // The second word, "absorb", still gets four distinct options, drawn from the two words
        // and without a pool, and its own meaning is among them.
        assertEquals(4, new HashSet<>(small.getOptions().get(1)).size());
        assertTrue(small.getOptions().get(1).contains("v.吸收；使专心"));
    }

    /**
     * With exactly four words in the pool, the drilled word's three wrong options can only be the
     * other three, so the first pool word's meaning must appear.
     */
    @Test
    public void aPoolOfFourWordsGivesEachOfThemThreeOtherOptions() {
        List<WordUtil> pool = new ArrayList<>();
        for (CourseWordUtil c : courseWords("111").subList(0, 4)) {
            pool.add(LrcParser.getWordUtil(c.getWord(), "111"));
        }
        // the third word of the pool, drilled alone: the other three are its options
        EnChMateUtil enCh = NewOverAllConfig.initEnChMateUtil(pool.subList(2, 3), 3, 1, pool);
        assertEquals(4, new HashSet<>(enCh.getOptions().get(0)).size());
        assertTrue(enCh.getOptions().get(0).contains(pool.get(0).getWordTranslate()));
    }

    /**
     * Error words are stored by question type, the second key and the lesson; adding a word again
     * keeps one copy in first-added order, and removing the last word makes the getter return
     * null.
     */
    @Test
    public void aWrongWordIsKeptOnceAndLeavesTheListWhenAnsweredRight() {
        WordUtil abandon = LrcParser.getWordUtil("abandon [əˈbændən] v.放弃；抛弃", "111");
        WordUtil absorb = LrcParser.getWordUtil("absorb [əbˈsɔːb] v.吸收；使专心", "111");
        assertNull(ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(context, "0102", "10001", "111"));
        ReciteWordActivityConfig.addOrRemoveWordUtil(context, "0102", "10001", "111", abandon, true);
        ReciteWordActivityConfig.addOrRemoveWordUtil(context, "0102", "10001", "111", absorb, true);
        // Adding "abandon" again still leaves two entries, with "absorb" second.
        ReciteWordActivityConfig.addOrRemoveWordUtil(context, "0102", "10001", "111", abandon, true);
        List<WordUtil> errors = ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(context, "0102", "10001", "111");
        assertEquals(2, errors.size());
        assertEquals("absorb", errors.get(1).getWordName());
        // kept per question type and lesson
        assertNull(ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(context, "0103", "10001", "111"));
        // false removes "abandon", leaving "absorb" alone at index 0.
        ReciteWordActivityConfig.addOrRemoveWordUtil(context, "0102", "10001", "111", abandon, false);
        errors = ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(context, "0102", "10001", "111");
        assertEquals(1, errors.size());
        assertEquals("absorb", errors.get(0).getWordName());
        ReciteWordActivityConfig.addOrRemoveWordUtil(context, "0102", "10001", "111", absorb, false);
        // With the last word removed, the getter returns null, as it did before any word was
        // added.
        assertNull(ReciteWordActivityConfig.getErrorDictationEnChMateWordUtil(context, "0102", "10001", "111"));
    }
}

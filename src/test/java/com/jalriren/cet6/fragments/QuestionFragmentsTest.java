/*
 * Tests two question fragments end to end against the backend that Backend.start brings up. The
 * helper get sends a request, waits until a callback has stored a reply, and unwraps the
 * RequestResult envelope. host attaches a fragment synchronously so its views can be clicked at
 * once. broadcasts counts what the application has sent. Each test first builds its question data
 * the way the app does: parsed JSON for silent fill, and downloaded lyrics plus interfere words
 * for custom cloze. It then drives the fragment's views and checks the state written back into
 * that same question object.
 */
package com.jalriren.cet6.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.InterfereGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.SilentFillGson;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.utils.SilentFill;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class QuestionFragmentsTest {
    /**
     * Request paths are appended to this base as they are, so they are written without a leading
     * slash.
     */
    private static final String API = "http://www.quizhost.example/";

    /**
     * The varargs are read as name/value pairs, a name at each even index and its value after it.
     * For example ("id", "134", "type", "3") adds id=134 and type=3. An odd count fails at
     * params[i + 1].
     */
    private static <T> T get(String path, Type type, String... params) {
        // A one-element array lets the anonymous callback write the reply. Null means no reply
        // yet, and the wait below depends on that.
        final String[] reply = new String[1];
        com.zhy.http.okhttp.builder.GetBuilder b = OkHttpUtils.get().url(API + path);
        for (int i = 0; i < params.length; i += 2) {
            b.addParams(params[i], params[i + 1]);
        }
        b.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // An error stores an empty string, so the wait still ends and the test fails on
                // the parse or the ret check instead of hanging.
                reply[0] = "";
            }

            @Override
            public void onResponse(String s, int id) {
                reply[0] = s;
            }
        });
        Backend.await(() -> reply[0] != null);
        RequestResult<T> rr = new Gson().fromJson(reply[0], type);
        // A ret of "0" marks success, and any other value fails here before data is returned.
        assertEquals("0", rr.ret);
        return rr.data;
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction before returning, so getView is already non-null when the
        // test looks up views right after host.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /**
     * Counts every broadcast the application has sent so far, so within one test the count is
     * cumulative.
     */
    private static int broadcasts(String action) {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += action.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Silent fill rules the drill's job test (QuestionDrillsTest.silentFill) does not reach: a question of two blanks is
     * right only when both are, each judged trimmed; a wrong question shows the key beside each blank.
     */
    @Test
    public void silentFillJudgesEveryBlankTrimmed() {
        Backend.start();
        SilentFillGson gson = get("api_product/question", new TypeToken<RequestResult<SilentFillGson>>() {
        }.getType(), "id", "134", "type", "3");
        // Index 2 is the question with two blanks, as the next assertion checks.
        SilentFill twoBlanks = gson.list.get(2);
        assertEquals(2, twoBlanks.getAnswer().size());
        List<String> myAnswers = new ArrayList<>();
        myAnswers.add(" will ");
        myAnswers.add("Way");
        twoBlanks.setMyAnswers(myAnswers); // as SilentFillActivity prepares it, then filled in

        SilentFillFragment fragment = SilentFillFragment.getInstance(twoBlanks, "134", 2);
        host(fragment);
        // This one button submits, redoes after a submit, and submits again. The test clicks it
        // three times in that order.
        View sure = fragment.getView().findViewById(R.id.silent_fill_fragment_tag_sure);
        sure.performClick();
        assertTrue(twoBlanks.isSubmit());
        assertFalse(twoBlanks.isRight()); // "Way" is not "way"
        // the submitted tags show the key beside each blank
        List<String> shown = new ArrayList<>();
        ViewGroup tags = fragment.getView().findViewById(R.id.silent_fill_fragment_tag);
        // Gathers the visible key texts under the tag group, in layout order.
        collectAnswers(tags, shown);
        assertEquals("[will, way]", shown.toString());

        sure.performClick(); // 重做
        // The answers are changed in place through getMyAnswers, so the fragment judges the same
        // list. " way" is trimmed to "way", so both blanks now match the key.
        twoBlanks.getMyAnswers().set(0, "will");
        twoBlanks.getMyAnswers().set(1, " way");
        sure.performClick();
        assertTrue(twoBlanks.isRight());
    }

    /**
     * Recursion is depth-first in child order, so the keys come out in blank order. Hidden answer
     * views are skipped, and a view that matches is not searched further.
     */
    private static void collectAnswers(View v, List<String> out) {
        if (v.getId() == R.id.silent_fill_fragment_tag_answer && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectAnswers(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Custom cloze rules the drill's job test (QuestionDrillsTest.customCloze) does not reach, on lesson 131's edit lyric
     * and marked words as the app downloads them: each blank offers its answer among four words; a word picked for a
     * capitalised answer is capitalised; a submitted blank takes no pick.
     */
    @Test
    public void customClozeOffersTheAnswerAndCapitalisesThePick() {
        Backend.start();
        String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/lrc/";
        // The download target is the cache lrc folder, with a name built from the title, the
        // type-5 lyric name and lesson id 131. Later reads use the same dir + name.
        String name = "Campus Radio" + LrcParser.getLrcTypeName(5) + "131.lrc";
        final File[] file = new File[1];
        OkHttpUtils.get().url("http://www.app.example/course/files/131/131_temp.lrc").build()
                .execute(new FileCallBack(dir, name) {
                    @Override
                    public void onResponse(File f, int id) {
                        file[0] = f;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A download error fails the test at once, rather than leaving the wait
                        // for a file that never arrives.
                        throw new AssertionError(e);
                    }
                });
        Backend.await(() -> file[0] != null);
        // The file is encoded in place first and then read back as edit lines, both through the
        // path dir + name.
        LrcParser.encodeLrc(dir + name);
        ArrayList<String> lines = LrcParser.getUserEditLrc(dir + name, true);
        InterfereGson interfere = get("api_product/interfere", new TypeToken<RequestResult<InterfereGson>>() {
        }.getType(), "courseid", "131");

        List<SpotReadSentenceClozeUtil> cloze = LrcParser.getSpotReadSentenceClozeUtil(
                LrcParser.getSpotReadQuestions(lines, interfere, "131", 1));
        assertEquals(7, cloze.size());
        SpotReadSentenceClozeUtil thank = null;
        for (SpotReadSentenceClozeUtil c : cloze) {
            for (int i = 0; i < c.getAnswers().size(); i++) {
                List<String> options = c.getOptions().get(i);
                assertEquals(4, options.size());
                boolean offered = false;
                for (String o : options) {
                    // The comparison ignores case because an option can be lower case while its
                    // answer is capitalised, e.g. "thank" offered for "Thank".
                    offered |= o.equalsIgnoreCase(c.getAnswers().get(i));
                }
                // The answer is the failure message, so a failure names the blank that was not
                // offered.
                assertTrue(c.getAnswers().get(i), offered);
            }
            // Keeps the question whose answers include "Thank" for the fragment part. If none did,
            // thank stays null and the calls below would fail.
            if (c.getAnswers().contains("Thank")) {
                thank = c;
            }
        }

        CustomClozeOptionFragment fragment = CustomClozeOptionFragment.getInstance(5, 0, thank, 6);
        host(fragment);
        ListView list = fragment.getView().findViewById(R.id.custom_cloze_option_fragment_grid);
        // The list row equals the option's index, and the click passes that row as both position
        // and id.
        int row = thank.getOptions().get(0).indexOf("thank");
        list.performItemClick(null, row, row);
        assertEquals("Thank", thank.getMyAnswers().get(0));
        // The pick sends exactly one CHOICE_OPTION broadcast.
        assertEquals(1, broadcasts(CustomClozeOptionFragment.CHOICE_OPTION));

        thank.setSubmit(true);
        // Any row other than the one holding "thank": row 1 if "thank" is at 0, otherwise row 0.
        int other = row == 0 ? 1 : 0;
        list.performItemClick(null, other, other);
        // Once the question is submitted, the click leaves the answer unchanged and sends no new
        // broadcast, so the cumulative count stays at 1.
        assertEquals("Thank", thank.getMyAnswers().get(0));
        assertEquals(1, broadcasts(CustomClozeOptionFragment.CHOICE_OPTION));
    }
}

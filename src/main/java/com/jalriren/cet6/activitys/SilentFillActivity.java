/*
 * Runs a fill-in-the-blank quiz in a ViewPager, with one SilentFillFragment per question plus a
 * progress bar, a score label and a position menu. onCreate either resumes the SilentFillUtil that
 * Utils saved under slot 0 or fetches the questions over HTTP, and both paths end in initFragment,
 * which builds the pager from the shared silentFills list. After an answer is checked, a
 * CHECK_ANSWER broadcast reaches the receiver, which recounts the score, records a ScoreEntity and
 * copies a wrong question into the slot-1 set. The error button swaps silentFillUtil and
 * silentFills between the main set and that wrong-question set, and onDestroy saves whichever set
 * is active back to its own slot.
 */
package com.jalriren.cet6.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.bean.ShareVo;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.fragments.SilentFillFragment;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.SilentFillGson;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.share.ShareActivity;
import com.jalriren.cet6.utils.SilentFill;
import com.jalriren.cet6.utils.SilentFillUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.GradeDialog;
import com.jalriren.cet6.views.MessageDialog;
import com.jalriren.cet6.views.QuestionProgress;
import com.jalriren.cet6.views.ScorePositionPopMenu;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * silentFills is kept as the list held by silentFillUtil, so the adapter, the score count and the
 * menu states all read the same question objects.
 */
public class SilentFillActivity extends BaseActivity implements View.OnClickListener {

    private QuestionProgress questionProgress;
    private ViewPager viewPager;
    private TextView titleTv;
    private TextView positionTv;
    private TextView scoreTv;
    private TextView errorTv;
    private TextView back;
    private TextView share;

    /**
     * Built on the first tap on positionTv and set back to null on each mode switch, so the next
     * tap rebuilds it from the new list's states.
     */
    private ScorePositionPopMenu scorePositionPopMenu;
    private List<SilentFill> silentFills;
    private SilentFillUtil silentFillUtil;
    private MessageDialog messageDialog;

    private String id;
    private String uId;
    private String title;
    /**
     * Index of the page shown. It is set from the saved select position in initFragment and on
     * each page change, and the receiver uses it to pick the question that was just checked.
     */
    private int pagerPosition;
    /**
     * True while the slot-1 wrong-question set is shown. In that mode no ScoreEntity is written,
     * no question is re-added to that set, and onDestroy saves to slot 1 instead of slot 0.
     */
    private boolean isErrorModel;

    /**
     * These four values identify this quiz's rows in ScoreDaoHelper; the same values go to the
     * insert and to the delete, so the two match.
     */
    private static final int SCORE_TYPE = 0;
    private static final String QUESTION_ID = "03";
    private static final String LEVEL_ID = "1";
    private static final String PAGE_ID = "03";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again from the saved or fetched questions: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_silent_fill);
        registerMyReceiver();
        initView();

        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        uId = MusicApplication.instance.getUserInfo().getUid();
        // The last argument picks the saved slot: 0 holds the main progress and 1 the
        // wrong-question set. A null result means nothing was saved, so the questions are fetched.
        silentFillUtil = Utils.getSilentFillUtil(getApplicationContext(), id, uId, 0);
        if (silentFillUtil == null) {
            initSilentFillUtil();
        } else {
            // A saved session exists, and the user either resumes it or discards it.
            messageDialog = new MessageDialog(this, "是否继续学习", 1);
            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    messageDialog.dismiss();
                    // Resuming keeps the saved answers and select position, so initFragment
                    // reopens the page left last.
                    silentFills = silentFillUtil.getSilentFills();
                    initFragment();
                }

                @Override
                public void onCancelClick(int type) {
                    messageDialog.dismiss();

                    // Discarding clears this quiz's stored score rows and the saved slot-0
                    // progress before refetching, so old rows do not mix with the new attempt.
                    ScoreDaoHelper.getInstance(getApplicationContext())
                            .deleteAllByMidAndSType(PAGE_ID, id, LEVEL_ID,
                                    SCORE_TYPE, QUESTION_ID);
                    Utils.setSilentFillUtil(getApplicationContext(), null, id, uId, 0);
                    initSilentFillUtil();
                }
            });
            messageDialog.show();
        }

        titleTv.setText(title);
    }

    /**
     * Fetches the question list asynchronously and builds the pager only in the success callback;
     * until then silentFills stays null and no pages exist.
     */
    private void initSilentFillUtil() {

        OkHttpUtils.get()
                .url("http://www.quizhost.example/api_product/question")
                .addParams("id", id)
                .addParams("type", "3")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s, int i) {
                Log.d("Question", s);
                RequestResult<SilentFillGson> rr = new Gson().fromJson(s, new TypeToken<RequestResult<SilentFillGson>>() {
                }.getType());

                // A ret of "0" counts as success; any other value shows the server's msg.
                if ("0".equals(rr.ret)) {
                    silentFills = rr.data.list;
                    if (silentFills != null) {
                        for (SilentFill silentFill : silentFills) {
                            // Each question gets one empty string per expected answer, so
                            // myAnswers has the same size as the answer list; three blanks give
                            // ["", "", ""].
                            List<String> myAnswers = new ArrayList<>();
                            for (int j = 0; j < silentFill.getAnswer().size(); j++) {
                                myAnswers.add("");
                            }
                            silentFill.setMyAnswers(myAnswers);
                        }
                        silentFillUtil = new SilentFillUtil();
                        silentFillUtil.setSilentFills(silentFills);
                        initFragment();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        questionProgress = (QuestionProgress) findViewById(R.id.silent_fill_question_progress);
        titleTv = (TextView) findViewById(R.id.silent_fill_title);
        viewPager = (ViewPager) findViewById(R.id.silent_fill_view_pager);
        viewPager.setSaveEnabled(false); // its saved state names pages that onCreate does not restore
        positionTv = (TextView) findViewById(R.id.silent_fill_position);
        scoreTv = (TextView) findViewById(R.id.silent_fill_score);
        errorTv = (TextView) findViewById(R.id.silent_fill_error);
        back = (TextView) findViewById(R.id.silent_fill_title_type);
        share = (TextView) findViewById(R.id.silent_fill_share);

        errorTv.setOnClickListener(this);
        positionTv.setOnClickListener(this);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**
     * Rebuilds the adapter over the current silentFills and restores the saved position. It is
     * called after the first load, after resuming and after each mode switch.
     */
    private void initFragment() {
        pagerPosition = silentFillUtil.getSelectPosition();
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SilentFillFragment.getInstance(silentFills.get(position), id, position);
            }

            @Override
            public int getCount() {
                return silentFills.size();
            }

            // POSITION_NONE marks every existing page as stale whenever the pager rechecks its
            // pages, so they are recreated from silentFills.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        // Keeps the counter, the progress bar, the saved select position and any open menu in step
        // with the page the user lands on.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                // Displayed numbers are 1-based: page index 0 shows as 1.
                positionTv.setText(String.valueOf(pagerPosition + 1));
                questionProgress.setNowWidth(pagerPosition + 1);
                silentFillUtil.setSelectPosition(position);
                if (scorePositionPopMenu != null) {
                    scorePositionPopMenu.initselectPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        scoreTv.setText(String.valueOf(initScore()));
        questionProgress.setMaxWidth(silentFills.size());
        questionProgress.setNowWidth(silentFillUtil.getSelectPosition() + 1);
        positionTv.setText(String.valueOf(silentFillUtil.getSelectPosition() + 1));
        // Called last, after the adapter exists, so the pager opens on the saved page. The labels
        // above are set directly because selecting index 0, which is already the current item,
        // fires no page-change callback.
        viewPager.setCurrentItem(silentFillUtil.getSelectPosition());
    }

    /**
     * Listens for the CHECK_ANSWER action; onDestroy unregisters the receiver.
     */
    private void registerMyReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.jalriren.cet6.fragments.SilentFillFragment.CHECK_ANSWER");
        registerReceiver(myReceiver, localIntentFilter);
    }

    /**
     * Writes one score row for the current page the first time it is checked, outside error mode.
     * An existing row is left as it is, so a later correct retry does not change a stored 0.0.
     */
    private void initScoreEntity() {
        if (!isErrorModel) {
            // The key joins id, a fixed segment, Utils.getThreeDigits(pagerPosition) and a
            // trailing "0". The same three-digit value is also passed to getScoreEntity below.
            String cId = id + "03031" + Utils.getThreeDigits(pagerPosition) + "0";
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext()).load(cId);

            if (scoreEntity == null) {
                scoreEntity = ScoreDaoHelper.getInstance(getApplicationContext()).getScoreEntity(
                        cId, id, PAGE_ID, QUESTION_ID, LEVEL_ID,
                        Utils.getThreeDigits(pagerPosition), SCORE_TYPE, pagerPosition, 0.0);
                // The score is 1.0 for a right answer and 0.0 otherwise.
                if (silentFills.get(pagerPosition).isRight()) {
                    scoreEntity.setScore(1.0);
                } else {
                    scoreEntity.setScore(0.0);
                }
                ScoreDaoHelper.getInstance(getApplicationContext()).insertOrReplace(scoreEntity);
            }
        }
    }

    /**
     * Counts the questions that are right and not marked redo. For example, five questions with
     * three right, one of which is redo, give 2.
     */
    private int initScore() {
        int score = 0;
        for (SilentFill silentFill : silentFills) {
            if (silentFill.isRight() && !silentFill.isRedo()) {
                score++;
            }
        }
        return score;
    }

    /**
     * Runs on each checked answer: it refreshes the score label, stores the page's ScoreEntity,
     * updates the open menu's counts and, in normal mode, records a wrong question in the slot-1
     * set. pagerPosition decides which question it looks at.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragments.SilentFillFragment.CHECK_ANSWER")) {
                scoreTv.setText(String.valueOf(initScore()));
                initScoreEntity();
                if (scorePositionPopMenu != null) {
                    scorePositionPopMenu.initPositionCount(getStates());
                }
                if (!silentFills.get(pagerPosition).isRight() && !isErrorModel) {
                    initErrorSilentFillUtil(silentFills.get(pagerPosition));
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view == errorTv) {
            // Leaving error mode: the wrong-question set is saved without the questions now
            // answered right, or saved as null if none remain. Then the main set is reloaded from
            // slot 0, where entering error mode stored it.
            if (isErrorModel) {
                SilentFillUtil sfu = new SilentFillUtil();
                List<SilentFill> sfs = new ArrayList<>(silentFills);
                // iterate backwards so removals don't shift the remaining indices
                for (int i = silentFills.size() - 1; i >= 0; i--) {
                    if (silentFills.get(i).isRight()) {
                        sfs.remove(i);
                    }
                }
                sfu.setSilentFills(sfs);
                if (sfs.size() == 0) {
                    sfu = null;
                }
                Utils.setSilentFillUtil(getApplicationContext(), sfu, id, uId, 1);

                errorTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(
                        getApplicationContext(), R.drawable.silent_fill_error_bg_1), null, null);
                silentFillUtil = Utils.getSilentFillUtil(getApplicationContext(), id, uId, 0);
                silentFills = silentFillUtil.getSilentFills();
            } else {
                // Entering error mode needs a saved wrong-question set. The main set is saved to
                // slot 0 first, so leaving error mode can restore it.
                SilentFillUtil sf = Utils.getSilentFillUtil(getApplicationContext(), id, uId, 1);
                if (sf == null) {
                    Toast.makeText(getApplicationContext(), "还没有错题", Toast.LENGTH_SHORT).show();
                    return;
                }

                Utils.setSilentFillUtil(getApplicationContext(), silentFillUtil, id, uId, 0);
                silentFillUtil = sf;
                silentFills = silentFillUtil.getSilentFills();
                errorTv.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(
                        getApplicationContext(), R.drawable.silent_fill_error_bg_2), null, null);
            }
            // Flipped after the swap and before initFragment. The popup is dropped so that it is
            // rebuilt for the new list.
            isErrorModel = !isErrorModel;
            scorePositionPopMenu = null;
            initFragment();
        } else if (view == positionTv) {
            if (scorePositionPopMenu == null) {
                scorePositionPopMenu = new ScorePositionPopMenu(this, 1, getStates());
                scorePositionPopMenu.setMenuCallBack(new ScorePositionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int position) {
                        viewPager.setCurrentItem(position);
                    }
                });
                // Measured once at creation so its measured width can set the horizontal offset
                // below.
                scorePositionPopMenu.getContentView().measure(
                        Utils.makeDropDownMeasureSpec(scorePositionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(scorePositionPopMenu.getHeight()));
                scorePositionPopMenu.initselectPosition(pagerPosition);
            }
            // Shifts the popup left by half its measured width; a width of 300 gives an x offset
            // of -150.
            int i = -scorePositionPopMenu.getContentView().getMeasuredWidth() / 2;
            PopupWindowCompat.showAsDropDown(scorePositionPopMenu, positionTv, i, 0, 8388615);
        } else if (view == back) {
            finish();
        } else if (view == share) {
            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
            ShareVo shareVo = new ShareVo();
            String parentTitle;
            // The course name in the share title and text depends on
            // MusicPlayService.getFragmentId(), and the score comes from initScore.
            if (MusicPlayService.getFragmentId() == 1) {
                parentTitle = MusicApplication.instance.getUserInfo().getVipcoursename();
            } else {
                parentTitle = MusicApplication.instance.getUserInfo().getFreecoursename();
            }
            shareVo.setShareTitle(parentTitle + "-" + title + "成绩排行榜");
            shareVo.setShareText("我在" + parentTitle + "中得了" + initScore()
                    + ",不服来战");
            shareVo.setShareImgUrl("http://www.quizhost.example/st/img/share.jpg");
            shareVo.setShareUrl("http://www.quizhost.example/question?cid=" + id + "&type=03031&uid=" + uId);
            shareVo.setShareUrl("http://www.quizhost.example/question/rank?cid=" + id);
            shareVo.setShareType(ShareVo.URL);
            intent.putExtra("bean", shareVo);
            intent.putExtra("screenType", 1);
            startActivity(intent);
        }
    }

    /**
     * Adds a fresh copy of a wrongly answered question to the slot-1 set, carrying its answer, its
     * title and one empty answer per blank. A question whose title is already in the set is not
     * added twice, and the set is created when slot 1 is empty.
     */
    private void initErrorSilentFillUtil(SilentFill silentFill) {
        SilentFill sf = new SilentFill();
        sf.setAnswer(silentFill.getAnswer());
        sf.setTitle(silentFill.getTitle());
        List<String> myAnswers = new ArrayList<>();
        for (int j = 0; j < silentFill.getAnswer().size(); j++) {
            myAnswers.add("");
        }
        sf.setMyAnswers(myAnswers);

        SilentFillUtil s = Utils.getSilentFillUtil(getApplicationContext(), id, uId, 1);
        if (s != null) {
            List<SilentFill> sfs = s.getSilentFills();
            boolean isHave = false;
            for (SilentFill silentFill1 : sfs) {
                if (sf.getTitle().equals(silentFill1.getTitle())) {
                    isHave = true;
                    break;
                }
            }
            if (!isHave) {
                sfs.add(sf);
            }
        } else {
            s = new SilentFillUtil();
            List<SilentFill> sfs = new ArrayList<>();
            sfs.add(sf);
            s.setSilentFills(sfs);
        }
        // Saved on every call, even when nothing was added.
        Utils.setSilentFillUtil(getApplicationContext(), s, id, uId, 1);
    }

    /**
     * Saves the active set to the slot that matches the mode. In normal mode it also builds a
     * GradeDialog, dismisses it and submits the score through it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        if (isErrorModel) {
            Utils.setSilentFillUtil(getApplicationContext(), silentFillUtil, id, uId, 1);
        } else {
            Utils.setSilentFillUtil(getApplicationContext(), silentFillUtil, id, uId, 0);
            GradeDialog gradeDialog = initGradeDialog();
            if (gradeDialog != null) {
                gradeDialog.dismiss();
                gradeDialog.submitScore(true);
            }
        }
    }

    private GradeDialog initGradeDialog() {
        // Null when the questions never loaded, so no dialog is built and nothing is submitted.
        if (silentFills == null) {
            return null;
        }
        String[] typeNames = new String[]{"填空"};
        String[] qIds = new String[]{"03"};
        String[] ls = new String[]{"1"};
        // One question type whose size is the number of questions in silentFills.
        int[] mSize = new int[]{silentFills.size()};
        GradeDialog gradeDialog = new GradeDialog(this, typeNames, id, "03", qIds, ls, mSize, 0);
        gradeDialog.show();
        return gradeDialog;
    }

    /**
     * Builds one state per question for the position menu: 1 means submitted and right, 0
     * submitted and wrong, and -1 not submitted or redo.
     */
    private List<Integer> getStates() {
        List<Integer> states = new ArrayList<>();
        for (int i = 0; i < silentFills.size(); i++) {
            SilentFill silentFill = silentFills.get(i);
            if (silentFill.isSubmit() && !silentFill.isRedo()) {
                if (silentFill.isRight()) {
                    states.add(1);
                } else {
                    states.add(0);
                }
            } else {
                states.add(-1);
            }
        }
        return states;
    }
}

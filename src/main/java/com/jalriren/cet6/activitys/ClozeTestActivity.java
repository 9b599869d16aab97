/*
 * Runs one cloze exercise. On create it restores a cached question for the music id and user
 * through Utils, or fetches one from the server and reshapes it. The reshaping turns blank words
 * in the title into "[a]" markers, answer letters into option text and option strings into word
 * lists. SpanController then draws the blanks inside questionTitleTv; for question type "4" each
 * blank gets its own ViewPager page whose choice returns by broadcast, while other types share one
 * word grid that can be tapped or dragged onto five category buttons. Submit and redo write or
 * delete per-blank score rows, onDestroy saves state and submits the grade, and
 * clozeTestUtils.get(0) plus oldPosition carry the shared state.
 */
package com.jalriren.cet6.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.fragments.ClozeTestOptionFragment;
import com.jalriren.cet6.gson.ClozeTestGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.tree.MenuNode;
import com.jalriren.cet6.utils.ClozeTestUtil;
import com.jalriren.cet6.utils.GsonUtils;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.GradeDialog;
import com.jalriren.cet6.views.ListenerScrollView;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.MessageDialog;
import com.jalriren.cet6.views.ReplaceSpan;
import com.jalriren.cet6.views.SpanController;
import com.jalriren.cet6.views.XGridView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as the click target for the blanks drawn by SpanController (ReplaceSpan.OnClick) and for
 * every button on the screen (View.OnClickListener), dispatching both through the two OnClick
 * methods below.
 */
public class ClozeTestActivity extends BaseActivity implements ReplaceSpan.OnClick, View.OnClickListener {

    /**
     * pId, lId and sType are concatenated with mId and qIds[0] into the id of each stored score
     * row in initScoreEntity, so changing any of them changes which rows later loads and deletes
     * find.
     */
    private final static String pId = "03";
    /**
     * Final reference to a one-slot array: the slot's contents are set in onCreate, and the array
     * itself is handed to GradeDialog as the list of question ids.
     */
    private final String[] qIds = new String[1];
    private final static String lId = "1";
    private final static int sType = 0;

    /**
     * Action broadcast by sendSubmitBroadcast after submit or redo when the question type is "4",
     * because that layout has no grid adapter here to refresh.
     */
    public static String ANSWER_SUBMIT = "com.jalriren.cet6.NewActivity.ClozeTestActivity.ANSWER_SUBMIT";

    private DragFloatActionButton scoreMart;
    private SpanController mSpc;
    private ViewPager viewPager;
    private ImageButton bakc;
    private Button submit;
    private TextView title;
    private TextView questionTitleTv;
    /**
     * Index into menuNodes of the entry this screen shows; getMenuNode overwrites it with the
     * index it finds before toNextClozeTest passes it to the next screen.
     */
    private int position;

    private ListenerScrollView scrollView;

    /**
     * Set by OnClick when the user taps a blank, so that initSpanData skips auto-scrolling for a
     * blank that is already on screen; initSpanData clears it again.
     */
    private boolean isSpanClick;


    private XGridView myGridView;
    private RelativeLayout optionBg;
    private Button optionNoun;
    private Button optionVerb;
    private Button optionAdj;
    private Button optionAdverb;
    private Button optionOther;

    /**
     * Screen position and size of each category button, refreshed by the layout listeners in
     * initView and compared against drag coordinates in onMove to find the button under the
     * finger.
     */
    private int optionNounX;
    private int optionNounY;
    private int optionNounWidth;
    private int optionNounHeigth;

    private int optionVerbX;
    private int optionVerbY;
    private int optionVerbWidth;
    private int optionVerbHeigth;

    private int optionAdjX;
    private int optionAdjY;
    private int optionAdjWidth;
    private int optionAdjHeigth;

    private int optionAdverbX;
    private int optionAdverbY;
    private int optionAdverbWidth;
    private int optionAdverbHeigth;

    private int optionOtherX;
    private int optionOtherY;
    private int optionOtherWidth;
    private int optionOtherHeigth;

    /**
     * moveType is the category button currently under a dragged grid item, -1 meaning none;
     * checkType is the category whose word list the grid shows, starting at 4, the same value a
     * freshly fetched question stores with setCheckType(4).
     */
    private int moveType = -1;
    private int checkType = 4;

    /**
     * Compared with "4" throughout to choose between the per-blank pager and the shared word grid.
     */
    private String questionType;

    private String uId;
    private String mId;

    private ClozeTestdapter clozeTestdapter;
    private LoadingDialog dialog;

    /**
     * Category word lists read from the first question in initAdapter; options points at whichever
     * of them matches checkType, and that list is what ClozeTestdapter shows.
     */
    private List<String> optionOthers;
    private List<String> optionNouns;
    private List<String> optionAdjs;
    private List<String> optionAdverbs;
    private List<String> optionVerbs;
    private List<String> options;

    private LinearLayout manyOptionBg;
    /**
     * Only element 0 is read anywhere in this class; null means nothing was cached and no fetch
     * has succeeded yet.
     */
    private List<ClozeTestUtil> clozeTestUtils;
    private FragmentPagerAdapter adapter;
    private MessageDialog messageDialog;
    private MessageDialog messageDialog1;
    /**
     * Deserialized from the "menus" extra and passed on unchanged to the next screen; entries with
     * isMenu set are headings that navigation skips.
     */
    private List<MenuNode> menuNodes;

    /**
     * Binds the views, routes clicks to onClick, links over-scrolling to toNextClozeTest, and
     * records the screen bounds of the five category buttons for drag hit testing.
     */
    private void initView() {
        bakc = (ImageButton) findViewById(R.id.cloze_test_back);
        submit = (Button) findViewById(R.id.cloze_test_submit);
        title = (TextView) findViewById(R.id.cloze_test_title);
        viewPager = (ViewPager) findViewById(R.id.cloze_test_view_pager);
        questionTitleTv = (TextView) findViewById(R.id.cloze_test_question_title);
        scrollView = (ListenerScrollView) findViewById(R.id.cloze_test_scroll);
        myGridView = (XGridView) findViewById(R.id.cloze_test_option_xgrid);
        optionBg = (RelativeLayout) findViewById(R.id.cloze_test_option_bg);
        optionNoun = (Button) findViewById(R.id.cloze_option_noun);
        optionVerb = (Button) findViewById(R.id.cloze_option_verb);
        optionAdj = (Button) findViewById(R.id.cloze_option_adj);
        optionAdverb = (Button) findViewById(R.id.cloze_option_adverb);
        optionOther = (Button) findViewById(R.id.cloze_option_other);
        manyOptionBg = (LinearLayout) findViewById(R.id.cloze_test_many_option_bg);
        scoreMart = (DragFloatActionButton) findViewById(R.id.cloze_test_mart);

        bakc.setOnClickListener(this);
        submit.setOnClickListener(this);
        // ListenerScrollView reports a direction flag, and toNextClozeTest turns it into a move to
        // the next or previous exercise in menuNodes.
        scrollView.setOnScrollListener(new ListenerScrollView.OnScrollListener() {
            @Override
            public void onScroll(boolean isNext) {
                toNextClozeTest(isNext);
            }
        });

        scoreMart.setOnClickListener(this);

        /**********************监听**************************/
        optionNoun.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A global layout listener fires after each layout pass, so the stored
                        // bounds follow the button if the layout moves it; getLocationOnScreen
                        // fills location with x then y.
                        int[] location = new int[2];
                        optionNoun.getLocationOnScreen(location);
                        optionNounX = location[0];
                        optionNounY = location[1];
                        optionNounWidth = optionNoun.getWidth();
                        optionNounHeigth = optionNoun.getHeight();
                        Log.d("optionNoun", optionNounX + "--" + optionNounY + "--" + optionNounWidth + "--" + optionNounHeigth);
                    }
                });
        // Same bounds capture as above for the verb button.
        optionVerb.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] location = new int[2];
                        optionVerb.getLocationOnScreen(location);
                        optionVerbX = location[0];
                        optionVerbY = location[1];
                        optionVerbWidth = optionNoun.getWidth();
                        optionVerbHeigth = optionNoun.getHeight();
                    }
                });
        // Same bounds capture for the adjective button.
        optionAdj.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] location = new int[2];
                        optionAdj.getLocationOnScreen(location);
                        optionAdjX = location[0];
                        optionAdjY = location[1];
                        optionAdjWidth = optionNoun.getWidth();
                        optionAdjHeigth = optionNoun.getHeight();
                    }
                });
        // Same bounds capture for the adverb button.
        optionAdverb.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] location = new int[2];
                        optionAdverb.getLocationOnScreen(location);
                        optionAdverbX = location[0];
                        optionAdverbY = location[1];
                        optionAdverbWidth = optionNoun.getWidth();
                        optionAdverbHeigth = optionNoun.getHeight();
                    }
                });
        // Same bounds capture for the other button, which is the default category.
        optionOther.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] location = new int[2];
                        optionOther.getLocationOnScreen(location);
                        optionOtherX = location[0];
                        optionOtherY = location[1];
                        optionOtherWidth = optionNoun.getWidth();
                        optionOtherHeigth = optionNoun.getHeight();
                    }
                });
        optionNoun.setOnClickListener(this);
        optionVerb.setOnClickListener(this);
        optionAdj.setOnClickListener(this);
        optionAdverb.setOnClickListener(this);
        optionOther.setOnClickListener(this);

    }

    /**
     * Only forwards the event to the superclass; no touch handling is added at this level.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Looks one step past the current entry, in the scroll direction, for a non-menu node; if none
     * exists a toast is shown and nothing else happens.
     */
    private void toNextClozeTest(boolean toNext) {
        if (menuNodes != null) {
            MenuNode menuNode;
            if (toNext) {
                menuNode = getMenuNode(position + 1, toNext);
            } else {
                menuNode = getMenuNode(position - 1, toNext);
            }
            if (menuNode == null) {
                Toast.makeText(getApplicationContext(), "划不动了", Toast.LENGTH_SHORT).show();
            } else {
                // Starts a fresh copy of this activity for the found node and finishes this one,
                // so the back button returns past the whole chain of exercises instead of through
                // each of them.
                MusicBean music = menuNode.music;
                Intent intent = new Intent(getApplicationContext(), ClozeTestActivity.class);
                intent.putExtra("mId", music.getId());
                intent.putExtra("musicTitle", music.getTitle());
                intent.putExtra("questionType", music.getQuestion_type());
                // position here is the index of the found node, because getMenuNode has already
                // written it into this.position.
                intent.putExtra("position", position);
                intent.putExtra("menus", GsonUtils.objectToString(menuNodes));
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Walks recursively one step at a time in the given direction, skipping entries with isMenu
     * set, and returns null once it falls off either end. Example: for [menu, item, menu, item],
     * starting at 2 going forward checks 2 (a menu), then 3 (an item) and sets position to 3; from
     * 3 going forward it reaches 4, equal to size, and returns null.
     */
    private MenuNode getMenuNode(int position, boolean toNext) {
        MenuNode menuNode;
        // The check uses == size rather than >= because each step moves by one from a valid index,
        // so the walk reaches exactly size first.
        if (position == menuNodes.size() || position < 0) {
            menuNode = null;
        } else {
            menuNode = menuNodes.get(position);
            if (!menuNode.isMenu) {
                this.position = position;
            } else {
                if (toNext) {
                    menuNode = getMenuNode(position + 1, toNext);
                } else {
                    menuNode = getMenuNode(position - 1, toNext);
                }
            }
        }
        return menuNode;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; it receives the CHOICE_ANSWER
     * broadcasts sent when a choice is picked on a pager page.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ClozeTestOptionFragment.CHOICE_ANSWER);
        registerReceiver(myReceiver, filter);
    }

    /**
     * Carries no extras: receivers only learn that the submit state changed and must read it from
     * the shared question object.
     */
    private void sendSubmitBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ANSWER_SUBMIT);
        sendBroadcast(intent);
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    private int oldPosition = -1;


    /**
     * Called when the user taps a blank; a tap on the blank that is already current does nothing.
     * Otherwise it reveals the option area (the category grid, or the pager moved to that blank's
     * page) and makes the blank current.
     */
    @Override
    public void OnClick(TextView textView, int position, ReplaceSpan replaceSpan) {
        if (position != oldPosition) {
            isSpanClick = true;
            if (optionBg.getVisibility() == View.GONE) {
                optionBg.setVisibility(View.VISIBLE);
            }
            // Types other than "4" share one word grid for every blank, so only the container has
            // to be shown; type "4" has one page per blank.
            if (!questionType.equals("4")) {
                if (manyOptionBg.getVisibility() == View.GONE) {
                    manyOptionBg.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewPager.getVisibility() == View.GONE) {
                    viewPager.setVisibility(View.VISIBLE);
                }
                viewPager.setCurrentItem(position);
            }
            initSpanData(position);
        }

    }

    /**
     * 获得点击ReplaceSpan在字符串中位置
     *
     * @param position
     * @return
     */
    private int getTextPosition(int position) {
        String s = clozeTestUtils.get(0).getTitle();
        char[] chars = s.toCharArray();
        int p = 0;
        for (int i = 0; i < chars.length; i++) {
            if (String.valueOf(chars[i]).equals("[")) {
                if (p == position) {
                    return i;
                } else {
                    p++;
                }
            }
        }
        return 0;
    }

    /**
     * 获得文本中所在行的底部坐标
     *
     * @param textView
     * @param offset
     * @return
     */
    private int getTextViewSelectionBottomY(TextView textView, int offset) {
        Layout layout = textView.getLayout();

        int selectionLine = layout.getLineForOffset(offset);
        Rect bounds = new Rect();
        textView.getLineBounds(selectionLine, bounds);
        return bounds.bottom;
    }

    /**
     * Receives a choice made on the page of a type "4" blank, writes it into that blank and moves
     * the pager to the next page unless this was the last one.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ClozeTestOptionFragment.CHOICE_ANSWER)) {
                int position = intent.getIntExtra("position", 0);
                String answer = intent.getStringExtra("answer");
                mSpc.setData(answer, position);
                if (position + 1 < adapter.getCount()) {
                    // Changing the page fires onPageSelected, which makes the next blank current
                    // and scrolls the text to it.
                    viewPager.setCurrentItem(position + 1);
                }
            }
        }
    };

    /**
     * Marks the blank as current in the spans and, unless the change came from a tap, scrolls to
     * bring its line into view. Going backwards puts the line bottom 200 px below the top of the
     * viewport; going forwards puts it at the bottom edge. Example: with a viewport of 800 px and
     * a line bottom at 1500, forward scrolls to 700 and backward to 1300.
     */
    private void initSpanData(int position) {
        mSpc.setData(position);
        if (!isSpanClick) {
            int n = scrollView.getHeight();
            int tp = getTextPosition(position);
            int curYPosition;
            if (oldPosition > position) {
                curYPosition = getTextViewSelectionBottomY(questionTitleTv, tp) - 200;
            } else {
                curYPosition = getTextViewSelectionBottomY(questionTitleTv, tp) - n;
            }
            scrollView.scrollTo(0, curYPosition);
        }
        // oldPosition is the blank that grid taps fill and that later calls compare against to
        // pick the scroll direction.
        oldPosition = position;
        isSpanClick = false;
    }


    @Override
    public void onClick(View view) {
        if (view == bakc) {
            finish();
        } else if (view == submit) {
            // Not yet submitted: compare each filled answer with the correct one (ignoring
            // surrounding spaces) and ask for confirmation at the first mismatch, otherwise submit
            // at once.
            if (!clozeTestUtils.get(0).isSubmit()) {
                // 没提交
                final List<String> myAnswers = clozeTestUtils.get(0).getMyAnswers();
                final List<String> answers = clozeTestUtils.get(0).getAnswer();
                boolean isSure = true;
                for (int i = 0; i < myAnswers.size(); i++) {
                    // myAnswers and answers are built together in getClozeTestUtil with one entry
                    // per blank, which is what makes indexing answers by i valid here.
                    if (!myAnswers.get(i).trim().equals(answers.get(i).trim())) {
                        isSure = false;
                        // The dialog and its listener are built once and reused by later
                        // mismatched submits.
                        if (messageDialog == null) {
                            messageDialog = new MessageDialog(this, "您的答案有误,是否继续提交", 0);
                            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                @Override
                                public void onSureClick() {
                                    // The confirmed path repeats the direct-submit steps below:
                                    // store scores, flag submitted, redraw the text and change the
                                    // button label.
                                    initScoreEntity(myAnswers, answers);
                                    clozeTestUtils.get(0).setSubmit(true);
                                    questionTitleTv.invalidate();
                                    submit.setText("重做");

                                    if (questionType.equals("4")) {
                                        sendSubmitBroadcast();
                                    } else {
                                        clozeTestdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onCancelClick(int type) {

                                }
                            });
                        }
                        messageDialog.show();
                        // Stops at the first mismatch so only one dialog is shown; isSure stays
                        // false and the direct submit below is skipped.
                        break;
                    }
                }
                if (isSure) {
                    initScoreEntity(myAnswers, answers);
                    clozeTestUtils.get(0).setSubmit(true);
                    questionTitleTv.invalidate();
                    submit.setText("重做");

                    if (questionType.equals("4")) {
                        sendSubmitBroadcast();
                    } else {
                        clozeTestdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // 重做
                clozeTestUtils.get(0).setSubmit(false);
                for (int i = 0; i < clozeTestUtils.get(0).getMyAnswers().size(); i++) {
                    clozeTestUtils.get(0).getMyAnswers().set(i, "");
                }
                mSpc.setData();
                initSpanData(0);
                submit.setText("提交");
                if (questionType.equals("4")) {
                    sendSubmitBroadcast();
                } else {
                    clozeTestdapter.notifyDataSetChanged();
                }
                // 清除数据据库数据
                ScoreDaoHelper scoreDaoHelper = ScoreDaoHelper.getInstance(getApplicationContext());
                // Without this delete, initScoreEntity would find the old rows and keep the
                // previous scores after a redo.
                scoreDaoHelper.deleteAllByMidAndSType(pId, mId, 0, qIds[0]);
            }
        } else if (view == optionNoun) {
            // Indices 0–4 (noun, verb, adjective, adverb, other) are the same category numbers
            // used by initOptions, initMoveTypeBg and the drag hit test.
            initCheckOptionType(0, false);
        } else if (view == optionVerb) {
            initCheckOptionType(1,false);
        } else if (view == optionAdj) {
            initCheckOptionType(2,false);
        } else if (view == optionAdverb) {
            initCheckOptionType(3,false);
        } else if (view == optionOther) {
            initCheckOptionType(4,false);
        } else if (view == scoreMart) {
            initGradeDialog();
        }
    }

    /**
     * Builds a grade dialog for this single part, sized by the number of blanks, and shows it; it
     * is returned so that onDestroy can reuse it to submit the score.
     */
    private GradeDialog initGradeDialog() {
        String[] pTitles = new String[1];
        pTitles[0] = "完型填空";
        String[] lIds = {"1"};
        int[] mSize = new int[1];
        mSize[0] = clozeTestUtils.get(0).getAnswer().size();
        GradeDialog gradeDialog = new GradeDialog(ClozeTestActivity.this, pTitles, mId, "03", qIds, lIds, mSize, 0);
        gradeDialog.show();
        return gradeDialog;
    }

    /**
     * Writes one score row per blank, scored 1.0 when the normalized answer strings match and 0.0
     * otherwise. The row id is the concatenation mId + pId + qIds[0] + lId +
     * Utils.getThreeDigits(i) + sType. Rows that already exist are left untouched, so a second
     * submit without redo keeps the first scores.
     */
    private void initScoreEntity(List<String> myAnswers, List<String> answers) {
        for (int i = 0; i < myAnswers.size(); i++) {
            String cId = mId + pId + qIds[0] + lId + Utils.getThreeDigits(i) + sType;
            ScoreEntity load = ScoreDaoHelper.getInstance(getApplicationContext()).load(cId);
            if (load == null) {
                ScoreDaoHelper daoHelper = ScoreDaoHelper.getInstance(getApplicationContext());
                load = daoHelper.getScoreEntity(cId, mId, "03", qIds[0], "1", Utils.getThreeDigits(i), sType, i, 0.0);
                // Both sides go through Utils.getTureAnswerString before comparing, unlike the
                // trim-only check in onClick, so the stored score and the confirmation dialog can
                // apply different comparisons.
                if (Utils.getTureAnswerString(myAnswers.get(i)).equals(Utils.getTureAnswerString(answers.get(i)))) {
                    load.setScore(1.0);
                } else {
                    load.setScore(0.0);
                }
                daoHelper.insertOrReplace(load);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again from the saved or fetched questions: restored ones would lack what getInstence sets
        setContentView(R.layout.activity_cloze_test);
        initView();
        registerMyReceiver();

        mId = getIntent().getStringExtra("mId");
        String musicTitle = getIntent().getStringExtra("musicTitle");
        questionType = getIntent().getStringExtra("questionType");
        position = getIntent().getIntExtra("position", 0);
        uId = MusicApplication.instance.getUserInfo().getUid();
        menuNodes = GsonUtils.stringToListBean(getIntent().getStringExtra("menus"), MenuNode.class);

        title.setText(musicTitle);
        // Returns null when nothing has been saved for this mId and uId, which is the case that
        // leads to the server fetch.
        clozeTestUtils = Utils.getClozeTestUtils(getApplicationContext(), mId, uId);


        // qIds belongs to this screen and holds one slot, set here from the question type. It becomes part of
        // every score key and delete call made afterwards.
        if (questionType.equals("4")) {
            qIds[0] = "04";
        } else {
            qIds[0] = "05";
        }

        // The loading dialog has to exist before either branch below shows it; initAdapter or the
        // fetch callback dismisses it.
        initLoadingDialog();
        if (clozeTestUtils == null) {
            dialog.show();
            getClozeTestUtil();
        } else {
            // Continue rebuilds the screen from the cached state; cancel deletes the stored scores
            // and fetches again, replacing the cached question.
            if (messageDialog1 == null) {
                messageDialog1 = new MessageDialog(this, "是否继续学习?", 0);
                messageDialog1.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        dialog.show();
                        initAdapter(clozeTestUtils.get(0).getMaxOption(), clozeTestUtils.get(0).getOptionNum());
                    }

                    @Override
                    public void onCancelClick(int type) {
                        ScoreDaoHelper scoreDaoHelper = ScoreDaoHelper.getInstance(getApplicationContext());
                        scoreDaoHelper.deleteAllByMidAndSType(pId, mId, 0, qIds[0]);
                        dialog.show();
                        getClozeTestUtil();
                    }
                });
            }
            messageDialog1.show();
        }
    }

    /**
     * Not cancellable by back or outside touch, so the user cannot act before initAdapter runs or
     * the fetch fails.
     */
    private void initLoadingDialog() {
        LoadingDialog.Builder builder = new LoadingDialog.Builder(ClozeTestActivity.this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false);
        dialog = builder.create();
    }

    /**
     * Unregisters the receiver, and if a question was loaded, saves it for the next visit's
     * "continue" prompt and submits the score through a grade dialog that is opened and closed at
     * once.
     */
    @Override
    public void onDestroy() {
        unregisterMyReceiver();

        if (clozeTestUtils != null && clozeTestUtils.size() > 0) {
            Utils.setClozeUtils(getApplicationContext(), clozeTestUtils, mId, uId);

            GradeDialog gradeDialog = initGradeDialog();
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
        }
        super.onDestroy();
    }


    /**
     * Paints the button under a dragged item with the hover colour, returns the previously hovered
     * one to the plain colour and records the new moveType; -1 paints nothing and only clears.
     */
    private void initMoveTypeBg(int type) {
        if (type != moveType) {
            switch (type) {
                case 0:
                    optionNoun.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.S21B0FF));
                    break;
                case 1:
                    optionVerb.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.S21B0FF));
                    break;
                case 2:
                    optionAdj.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.S21B0FF));
                    break;
                case 3:
                    optionAdverb.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.S21B0FF));
                    break;
                case 4:
                    optionOther.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.S21B0FF));
                    break;
            }
            switch (moveType) {
                case 0:
                    optionNoun.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.list_item_line));
                    break;
                case 1:
                    optionVerb.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.list_item_line));
                    break;
                case 2:
                    optionAdj.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.list_item_line));
                    break;
                case 3:
                    optionAdverb.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.list_item_line));
                    break;
                case 4:
                    optionOther.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.list_item_line));
                    break;
            }
            moveType = type;

            // Leaving the checked button resets it to the plain colour, so it is repainted as
            // checked here without changing checkType. Example: checkType 4, dragging over 4 then
            // off it: first 4 gets the hover colour, then the plain colour, and this line restores
            // its checked colour.
            if (moveType != checkType) {
                initCheckOptionType(checkType,true);
            }
        }
    }

    /**
     * Paints the given category as checked. With isMove true it only repaints; with false it also
     * clears the old checked button, stores the new type on the question, switches the grid to
     * that list and refreshes it. When type equals checkType and isMove is false, nothing happens.
     */
    private void initCheckOptionType(int type,boolean isMove) {
        if (type != checkType || isMove) {
            switch (type) {
                case 0:
                    optionNoun.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.title_bar_bg_color));
                    break;
                case 1:
                    optionVerb.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.title_bar_bg_color));
                    break;
                case 2:
                    optionAdj.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.title_bar_bg_color));
                    break;
                case 3:
                    optionAdverb.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.title_bar_bg_color));
                    break;
                case 4:
                    optionOther.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.title_bar_bg_color));
                    break;
            }

            if (!isMove) {
                switch (checkType) {
                    case 0:
                        optionNoun.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.list_item_line));
                        break;
                    case 1:
                        optionVerb.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.list_item_line));
                        break;
                    case 2:
                        optionAdj.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.list_item_line));
                        break;
                    case 3:
                        optionAdverb.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.list_item_line));
                        break;
                    case 4:
                        optionOther.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.color.list_item_line));
                        break;
                }
                checkType = type;
                // Storing checkType on the question lets the cached state reopen on the same
                // category through the call in initAdapter.
                clozeTestUtils.get(0).setCheckType(checkType);
                options = initOptions(type);
                clozeTestdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps a category index to its word list; any other value, including -1, gives null.
     */
    private List<String> initOptions(int type) {
        List<String> options = null;
        switch (type) {
            case 0:
                options = optionNouns;
                break;
            case 1:
                options = optionVerbs;
                break;
            case 2:
                options = optionAdjs;
                break;
            case 3:
                options = optionAdverbs;
                break;
            case 4:
                options = optionOthers;
                break;
        }
        return options;
    }

    /**
     * Builds the blank spans from the title and then one of the two answer UIs. Both onCreate's
     * continue path and a successful fetch end here, and the final dismiss closes the loading
     * dialog either of them opened.
     */
    private void initAdapter(String maxOption, final List<String> optionNum) {

        mSpc = new SpanController(getApplicationContext(), maxOption, clozeTestUtils.get(0));
        // optionNum is the list of words that preceded each blank in the source title, collected
        // in getClozeTestUtil.
        mSpc.makeData(ClozeTestActivity.this, questionTitleTv, clozeTestUtils.get(0).getTitle(), optionNum);

        if (questionType.equals("4")) {
            viewPager.setAdapter(adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Each page is given its blank index, the page count and the shared question
                    // object, which it uses to read its choices and the submit state.
                    return ClozeTestOptionFragment.getInstence(position, clozeTestUtils.get(0).getOptions().size(), clozeTestUtils.get(0));
                }

                @Override
                public int getCount() {
                    return clozeTestUtils.get(0).getOptions().size();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) {
                    initSpanData(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });
        } else {
            optionOthers = clozeTestUtils.get(0).getOptionOthers();
            optionNouns = clozeTestUtils.get(0).getOptionNouns();
            optionAdjs = clozeTestUtils.get(0).getOptionAdjs();
            optionAdverbs = clozeTestUtils.get(0).getOptionAdverbs();
            optionVerbs = clozeTestUtils.get(0).getOptionVerbs();
            // options starts on the default category 4; the next call switches it only when the
            // saved checkType differs.
            options = initOptions(checkType);

            clozeTestdapter = new ClozeTestdapter();
            myGridView.setAdapter(clozeTestdapter);
            initCheckOptionType(clozeTestUtils.get(0).getCheckType(),false);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!clozeTestUtils.get(0).isSubmit()) {
                        List<String> myAnswers = clozeTestUtils.get(0).getMyAnswers();
                        String s = ((String) clozeTestdapter.getItem(position)).trim();
                        for (int i = 0; i < myAnswers.size(); i++) {
                            if (s.equals(myAnswers.get(i))) {
                                myAnswers.set(i, "");
                                mSpc.setData("", i);
                                break;
                            }
                        }
                        myAnswers.set(oldPosition, s);
                        mSpc.setData(s, oldPosition);
                        if (oldPosition + 1 < myAnswers.size()) {
                            initSpanData(oldPosition + 1);
                        }
                        clozeTestdapter.notifyDataSetChanged();
                    }
                }
            });
            myGridView.setOnItemMoveListener(new XGridView.OnItemMoveListener() {
                @Override
                public void onMove(int x, int y) {
                    int type = -1;
                    if (x > optionNounX && x < (optionNounX + optionNounWidth)
                            && y > optionNounY && y < (optionNounY + optionNounHeigth)) {
                        type = 0;
                    } else if (x > optionVerbX && x < (optionVerbX + optionVerbWidth)
                            && y > optionVerbY && y < (optionVerbY + optionVerbHeigth)) {
                        type = 1;
                    } else if (x > optionAdjX && x < (optionAdjX + optionAdjWidth)
                            && y > optionAdjY && y < (optionAdjY + optionAdjHeigth)) {
                        type = 2;
                    } else if (x > optionAdverbX && x < (optionAdverbX + optionAdverbWidth)
                            && y > optionAdverbY && y < (optionAdverbY + optionAdverbHeigth)) {
                        type = 3;
                    } else if (x > optionOtherX && x < (optionOtherX + optionOtherWidth)
                            && y > optionOtherY && y < (optionOtherY + optionOtherHeigth)) {
                        type = 4;
                    }
                    initMoveTypeBg(type);
                }

                @Override
                public void onUp(int position) {
                    if (moveType != -1) {
                        if (moveType != checkType) {
                            String option = options.get(position);
                            options.remove(position);
                            initOptions(moveType).add(option);
                            clozeTestdapter.notifyDataSetChanged();
                        }
                        initMoveTypeBg(-1);
                    }
                }
            });
        }
        dialog.dismiss();
    }

    /**
     * Fetches the question for mId and questionType, reshapes the first item into the form
     * SpanController and the adapters read, and calls initAdapter; on failure only a toast is
     * shown and the loading dialog is dismissed.
     */
    private void getClozeTestUtil() {
        OkHttpUtils.get()
                .url("http://www.quiz-server.example/api_product/question")
                .addParams("id", mId)
                .addParams("type", questionType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<ClozeTestGson> result = gson.fromJson(response, new TypeToken<RequestResult<ClozeTestGson>>() {
                        }.getType());
                        // A ret of "0" means success; any other value shows the server's msg.
                        if ("0".equals(result.ret)) {
                            clozeTestUtils = result.data.list;
                            if (clozeTestUtils != null && clozeTestUtils.size() > 0) {
                                ClozeTestUtil clozeTestUtil = clozeTestUtils.get(0);
                                // The title is split on single spaces, so each underscore-run
                                // blank has to be its own space-separated token to be found below.
                                List<String> titles = Arrays.asList(clozeTestUtil.getTitle().split(" "));
                                List<String> myAnswers = new ArrayList<>();
                                List<String> answrs = new ArrayList<>();
                                List<List<String>> optionsList = new ArrayList<>();
                                // Each option string holds one choice per line; the result is one
                                // list of choices per option string.
                                for (String option : clozeTestUtil.getOption()) {
                                    optionsList.add(Arrays.asList(option.split("\n")));
                                }
                                for (int i = 0; i < clozeTestUtil.getAnswer().size(); i++) {
                                    String answer = clozeTestUtil.getAnswer().get(i);
                                    // Type "4" gives each blank its own choice list (index i);
                                    // other types share one word bank, list 0. Example: answer " C
                                    // " for blank 2 of type "4" becomes the trimmed third line of
                                    // option list 2; a letter outside A–Z leaves an empty answer.
                                    int n = questionType.equals("4") ? i : 0;
                                    String answerText = "";
                                    switch (answer.replace(" ", "")) {
                                        case "A":
                                            answerText = optionsList.get(n).get(0).trim();
                                            break;
                                        case "B":
                                            answerText = optionsList.get(n).get(1).trim();
                                            break;
                                        case "C":
                                            answerText = optionsList.get(n).get(2).trim();
                                            break;
                                        case "D":
                                            answerText = optionsList.get(n).get(3).trim();
                                            break;
                                        case "E":
                                            answerText = optionsList.get(n).get(4).trim();
                                            break;
                                        case "F":
                                            answerText = optionsList.get(n).get(5).trim();
                                            break;
                                        case "G":
                                            answerText = optionsList.get(n).get(6).trim();
                                            break;
                                        case "H":
                                            answerText = optionsList.get(n).get(7).trim();
                                            break;
                                        case "I":
                                            answerText = optionsList.get(n).get(8).trim();
                                            break;
                                        case "J":
                                            answerText = optionsList.get(n).get(9).trim();
                                            break;
                                        case "K":
                                            answerText = optionsList.get(n).get(10).trim();
                                            break;
                                        case "L":
                                            answerText = optionsList.get(n).get(11).trim();
                                            break;
                                        case "M":
                                            answerText = optionsList.get(n).get(12).trim();
                                            break;
                                        case "N":
                                            answerText = optionsList.get(n).get(13).trim();
                                            break;
                                        case "O":
                                            answerText = optionsList.get(n).get(14).trim();
                                            break;
                                        case "P":
                                            answerText = optionsList.get(n).get(15).trim();
                                            break;
                                        case "Q":
                                            answerText = optionsList.get(n).get(16).trim();
                                            break;
                                        case "R":
                                            answerText = optionsList.get(n).get(17).trim();
                                            break;
                                        case "S":
                                            answerText = optionsList.get(n).get(18).trim();
                                            break;
                                        case "T":
                                            answerText = optionsList.get(n).get(19).trim();
                                            break;
                                        case "U":
                                            answerText = optionsList.get(n).get(20).trim();
                                            break;
                                        case "V":
                                            answerText = optionsList.get(n).get(21).trim();
                                            break;
                                        case "W":
                                            answerText = optionsList.get(n).get(22).trim();
                                            break;
                                        case "X":
                                            answerText = optionsList.get(n).get(23).trim();
                                            break;
                                        case "Y":
                                            answerText = optionsList.get(n).get(24).trim();
                                            break;
                                        case "Z":
                                            answerText = optionsList.get(n).get(25).trim();
                                            break;
                                    }
                                    answrs.add(answerText);
                                    // One empty slot per answer, so myAnswers and answers stay the
                                    // same length.
                                    myAnswers.add("");
                                }
                                String tt = "";
                                List<String> titleNum = new ArrayList<String>();
                                // Rebuilds the title: each token holding "___" becomes "[a]" with
                                // any text before the first underscore put in front and any text
                                // after the last one kept after it; a token directly before a
                                // blank is left out of the text and added to titleNum instead.
                                // Example: ["The","(1)","____","cat"] gives "The [a] cat " and
                                // titleNum ["(1)"].
                                for (int i = 0; i < titles.size(); i++) {
                                    String t = titles.get(i);
                                    String title = "";
                                    if (i + 1 < titles.size()) {
                                        title = titles.get(i + 1);
                                    }

                                    if (t.contains("___")) {
                                        int ym = t.lastIndexOf("_") + 1;
                                        int zm = t.indexOf("_");
                                        if (zm != 0) {
                                            String substring1 = t.substring(0, zm);
                                            tt += substring1;
                                        }
                                        if (ym != t.length()) {
                                            String substring = t.substring(ym, t.length());
                                            tt += "[a]" + substring + " ";
                                        } else {
                                            tt += "[a] ";
                                        }
                                    } else if (title.contains("___")) {
                                        titleNum.add(t);
                                    } else {
                                        tt += t + " ";
                                    }
                                }
                                // The longest trimmed choice across every list, handed to
                                // SpanController as maxOption.
                                String max = "";
                                for (List<String> option : optionsList) {
                                    for (String s : option) {
                                        if (s.trim().length() > max.length()) {
                                            max = s.trim();
                                        }
                                    }
                                }
                                clozeTestUtil.setTitle(tt);
                                clozeTestUtil.setAnswer(answrs);
                                clozeTestUtil.setMyAnswers(myAnswers);
                                clozeTestUtil.setOptions(optionsList);
                                clozeTestUtil.setTitles(titles);
                                clozeTestUtil.setMaxOption(max);
                                clozeTestUtil.setOptionNum(titleNum);
                                clozeTestUtil.setCheckType(4);

                                List<String> optionNouns = new ArrayList<String>();
                                List<String> optionVerbs = new ArrayList<String>();
                                List<String> optionAdjs = new ArrayList<String>();
                                List<String> optionAdverbs = new ArrayList<String>();
                                // The copy constructor makes "other" a separate list holding every
                                // word of the first option list, so moving words between
                                // categories never changes getOptions(); the other four categories
                                // start empty.
                                List<String> optionOthers = new ArrayList<String>(clozeTestUtils.get(0).getOptions().get(0));

                                clozeTestUtil.setOptionAdjs(optionAdjs);
                                clozeTestUtil.setOptionNouns(optionNouns);
                                clozeTestUtil.setOptionVerbs(optionVerbs);
                                clozeTestUtil.setOptionAdverbs(optionAdverbs);
                                clozeTestUtil.setOptionOthers(optionOthers);

                                initAdapter(max, titleNum);
                            } else {
                                Toast.makeText(getApplicationContext(), "没有题型", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                        }
                        // Runs on every response path; on success initAdapter has already
                        // dismissed the dialog too.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Grid adapter over options, the list of the currently checked category; a null options shows
     * an empty grid.
     */
    private class ClozeTestdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return options != null ? options.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return options != null ? options.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClozeTestUtil clozeTestUtil = clozeTestUtils.get(0);
            HolderView holderView;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.word_model_list_item, parent, false);
                holderView = new HolderView();
                holderView.type = (TextView) convertView.findViewById(R.id.word_model_list_item_name);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            List<String> myAnswers = clozeTestUtil.getMyAnswers();
            // Colours a word by how it is used. Before submit a placed word is highlighted and an
            // unused one is grey. After submit a placed word is highlighted only if its first slot
            // in myAnswers equals its first slot in answers and red otherwise, and an unused word
            // stays grey.
            String s = options.get(position).trim();
            if (clozeTestUtil.isSubmit()) {
                List<String> answers = clozeTestUtil.getAnswer();
                if (myAnswers.contains(s)) {
                    if (myAnswers.indexOf(s) == answers.indexOf(s)) {
                        holderView.type.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                    } else {
                        holderView.type.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    }
                } else {
                    holderView.type.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                }
            } else {
                if (myAnswers.contains(s)) {
                    holderView.type.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                } else {
                    holderView.type.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                }
            }
            // Labels rows with letters by grid position, so a word's letter changes when words
            // move between categories.
            holderView.type.setText(Utils.get26Letter()[position] + ". " + s);
            return convertView;
        }

        /**
         * Holds the row's TextView on the recycled view's tag so getView avoids a findViewById on
         * reuse.
         */
        class HolderView {
            TextView type;
        }
    }
}

/*
 * Runs one sentence-ordering exercise: the user taps word options in a TagFlowLayout to append
 * them to an answer row in a RecyclerView, reorders that row by dragging, by arrow buttons or by
 * tap-to-select, and double-taps an item to remove it. Answer lists, submitted flags, score and
 * rate come from the shared SentenceSortUtil, with a separate list set per difficulty chosen in
 * initSortModel, and the two adapters and the drag callback all work on those same list objects.
 * Most control arrives as broadcasts (check, play, redo, stop, difficulty change, rate), filtered
 * by page position, parent page position and type. A check allows up to three tries, then scores
 * the answer, stores it through ScoreDaoHelper and reveals the subtitle text.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.ImageEditorActivity;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MyItemTouchHelperCallback;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.SentenceSortUtil;
import com.jalriren.cet6.utils.SpaceItemDecoration2;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.FlowLayoutManager;
import com.jalriren.cet6.views.MyRecyclerView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Sentence sort fragment.
 */

public class SentenceOverallSortChildFragment extends Fragment implements View.OnClickListener{
    /**
     * Player passed in by the parent; here it is only queried for isPlaying and duration, and
     * paused before a screenshot report.
     */
    private MediaPlayer mediaPlayer;
    private RelativeLayout speechWordBg;//有声原句按钮
    private ImageView englishWord;//词标签
    /**
     * Each of the four LrcBean fields feeds initLrcType for one tab, and lrcType picks which one
     * is shown.
     */
    private LrcBean englishWordLrcBean;
    private ImageView notesWord;//注标签
    private LrcBean notesWordLrcBean;
    private ImageView translateWord;//译标签
    private LrcBean translateWordLrcBean;
    private ImageView newWord;//生标签
    private LrcBean newWordLrcBean;
    private TextView lrcTv;
    //判断是词、注、译、生
    // 0是生词，1是注
    // 2是词，3是译
    // 默认 ：如果ID是2，则默认是词，否则默认是译
    private int lrcType = -1;
    private MyRecyclerView myRecyclerView;
    private View answerView;
    /**
     * Option words are drawn here; chosen ones stay in place but greyed out, and prefilled ones
     * are hidden.
     */
    private TagFlowLayout tagFlowLayout;
    private ImageView checkAnswerBg;//正确/错误
    /**
     * Only the values 2 and 3 are acted on in initLrcBg and initScore; any other value leaves the
     * panels untouched and scores zero.
     */
    private int id;//字幕版还是有声原句版
    private int parentPagePosition;//当前页面的位置,区分外面传进来是第几页，即paassage的位置
    private SentenceSortUtil sentenceSortUtil;
    private int pagePosition;//内部的页面，即无论flow还是spinner  第几页，也就是 0,1,2
    /**
     * Indices into getOptions() already moved into the answer row, in the same order as
     * userAnswers. Both lists are obtained from sentenceSortUtil for the current difficulty and
     * handed by reference to the tag adapter closure, FlowAdapter and the drag callback, so all of
     * them see the same edits.
     */
    private List<Integer> selectOption;
    private List<String> userAnswers;
    /**
     * Local copy of the current difficulty's submitted flag; initSubmit writes it back to
     * sentenceSortUtil after each change.
     */
    private boolean isSubmit;
    private String mId;
    private LinearLayout checkLrcBg;
    private int type;//1是做错的，0是全部做题的
    /**
     * Holds the left and right arrows; initMoveBg shows it only when the row holds words beyond
     * the prefilled ones.
     */
    private LinearLayout moveBg;
    private ImageView moveLeft;
    private ImageView moveRight;
    private Button rateBt;
    private Button share;
    /**
     * isResume and isVisibleToUser together decide when sendRedoOrSureBroadcast runs: whichever of
     * onResume and a visible hint comes second sends it.
     */
    private boolean isResume;
    private boolean isVisibleToUser;
    /**
     * Time of the last ACTION_DOWN on an answer item; the drag check in FlowAdapter measures the
     * hold from it, and it goes back to 0 on up or cancel.
     */
    private long startTime;
    private RelativeLayout dotBg;
    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;
    private View dot5;
    /**
     * Color sets per answer item: color1 for items in place or not yet submitted, color2, ending
     * in red instead of gray, for a submitted item that differs from the answer at that index.
     */
    private int[]color1;
    private int[]color2;
    private String pId;
    private String qId;
    /**
     * Indexed by sortModel (0 to 3) when building the score key and the share key, so it needs one
     * entry per difficulty.
     */
    private String[] lIds;
    private int sType;
    private double[]scores={0.5,1,1.5,2};
    private String cId;
    private String tId;
    /**
     * Checks left before the answer becomes final; checkAnswer decrements it and REDO restores it
     * to 3.
     */
    private int answerNum = 3;
    private LinearLayout report_error;
    private SeekBar seekBar;
    /**
     * Drives seek bar progress during PLAY; cancelled by STOP, by hiding the page and in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Result of the last checkAnswer, read by initScore and sent in the check and remove-check
     * broadcasts.
     */
    private boolean isTrue;

    //当前的做题模式，初步指定四个模式，0/1/2/3--简单/普通/困难/地狱
    // 也可以说  4种难度
    private int sortModel;

    private String musicTitle;

    private LinearLayout cleanAnswer;//清空区, 点击后触发
    /**
     * Renders userAnswers as the answer row; itemTouchHelper and its callback perform drags and
     * arrow moves on the same lists.
     */
    private FlowAdapter flowAdapter;
    private ItemTouchHelper itemTouchHelper;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;

    /**
     * Rebuilt by setUserAnswerTv with one color set per answer item.
     */
    private List<int[]> colors = new ArrayList<>();

    /**
     * Builds the fragment by writing its fields directly rather than through an arguments Bundle.
     * tId is derived from pagePosition via Utils.getThreeDigits and later becomes part of the
     * score key.
     */
    public static SentenceOverallSortChildFragment getInstance(int id, int parentPagePosition,
                                                               int pagePosition, MediaPlayer mediaPlayer,
                                                               SentenceSortUtil sentenceSortUtil,
                                                               String musicTitle, String mId,
                                                               LrcBean englishWordLrcBean,
                                                               LrcBean notesWordLrcBean,
                                                               LrcBean translateWordLrcBean,
                                                               LrcBean newWordLrcBean,
                                                               int type, String pId, String qId,
                                                               String[] lIds, int sType){
        SentenceOverallSortChildFragment sf = new SentenceOverallSortChildFragment();
        sf.id = id;
        sf.parentPagePosition = parentPagePosition;
        sf.sentenceSortUtil = sentenceSortUtil;
        sf.pagePosition = pagePosition;
        sf.mId = mId;
        sf.mediaPlayer = mediaPlayer;
        sf.englishWordLrcBean = englishWordLrcBean;
        sf.notesWordLrcBean = notesWordLrcBean;
        sf.translateWordLrcBean = translateWordLrcBean;
        sf.newWordLrcBean = newWordLrcBean;
        sf.type = type;
        sf.pId = pId;
        sf.qId = qId;
        sf.lIds = lIds;
        sf.sType = sType;
        sf.tId = Utils.getThreeDigits(pagePosition);
        sf.musicTitle = musicTitle;
        return sf;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first because initSortModel writes into checkAnswerBg, moveBg and the
        // lyric views. initSortModel in turn must run before the adapters are built, since it sets
        // selectOption and userAnswers, and its adapter null checks skip the refresh on this first
        // pass.
        View view = inflater.inflate(R.layout.senetence_sort_fragment, container, false);
        initView(view);
        registerMyReceiver();
        initSortModel();
        // The color sets are filled only after initSortModel, which is fine because its
        // setUserAnswerTv call is skipped while flowAdapter is still null.
        color1 = new int[]{
                ContextCompat.getColor(getContext(),R.color.background),
                ContextCompat.getColor(getContext(),R.color.F4F4F4),
                ContextCompat.getColor(getContext(),R.color.text_gray5)
        };
        color2 = new int[]{
                ContextCompat.getColor(getContext(),R.color.background),
                ContextCompat.getColor(getContext(),R.color.F4F4F4),
                ContextCompat.getColor(getContext(),R.color.red)
        };
        // The tag adapter reads the selectOption field on every getView, so after initSortModel
        // swaps lists a notifyDataChanged call is enough to redraw it.
        tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(sentenceSortUtil.getOptions()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.sentence_sort_fragment_grid_adapter, tagFlowLayout,false);
                FrameLayout bg = (FrameLayout) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
                TextView tv = (TextView) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                tv.setText(s);
                // Chosen options are greyed out. Those whose order in selectOption falls inside
                // the prefilled prefix are hidden entirely: with 15 answers the prefix is 15 - 12
                // = 3, so the first three selections (indexOf 0 to 2) are GONE. With 12 or fewer
                // answers the bound is zero or negative and nothing is hidden.
                if (selectOption.contains(position)){
                    if (selectOption.indexOf(position) < sentenceSortUtil.getAnswers().size()-12){
                        bg.setVisibility(View.GONE);
                    }else {
                        bg.setVisibility(View.VISIBLE);
                    }
                    bg.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.d9d9d9_shape));
                    tv.setTextColor(ContextCompat.getColor(getContext(),R.color.d9d9d9));
                }else {
                    bg.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.white_shape));
                    tv.setTextColor(ContextCompat.getColor(getContext(),R.color.A2));
                }
                return view;
            }

            @Override
            public boolean setSelected(int position, String s) {
                // Returning false means no tag starts in the library's selected state; selection
                // is tracked only through selectOption.
                return false;
            }
        });
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Taps do nothing after submission. In any difficulty other than 0 a tap is
                // refused while audio plays, and an option already in selectOption is not added
                // twice.
                if (!isSubmit){
                    if (sortModel!=0 && mediaPlayer.isPlaying()){
                        return false;
                    }
                    if (!selectOption.contains(position)){
                        selectOption.add(position);
                        // The option text is appended to userAnswers at the same index its option
                        // index takes in selectOption, keeping the two lists aligned for later
                        // removal by index.
                        userAnswers.add(sentenceSortUtil.getOptions().get(position));
                        adapter.notifyDataChanged();
                        initMoveBg();
                        // The newly added item becomes the highlighted item for the arrow buttons;
                        // setUserAnswerTv then rebinds the row so the highlight shows.
                        movePosition = userAnswers.size()-1;
                        setUserAnswerTv();
                    }
                }
                return true;
            }
        });
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        // The 3 dp gap is converted to pixels with the display metrics before being given to the
        // decoration.
        myRecyclerView.addItemDecoration(new SpaceItemDecoration2((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,getResources().getDisplayMetrics())));
        myRecyclerView.setLayoutManager(flowLayoutManager);
        myRecyclerView.setAdapter(flowAdapter = new FlowAdapter(userAnswers));
        // The callback receives the same list and adapter references plus the answer count;
        // initSortModel later hands it new lists through initData when the difficulty changes.
        myItemTouchHelperCallback = new MyItemTouchHelperCallback(userAnswers,
                flowAdapter,selectOption,getContext(),sentenceSortUtil.getAnswers().size());
        itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(myRecyclerView);
        // lrcType is a field, so a chosen tab survives a rebuilt view; only while it is still -1
        // is it defaulted, to 2 when id is 2 and to 3 otherwise.
        if (lrcType==-1){
            if (id ==2){
                lrcType =2;
            }else {
                lrcType =3;
            }
        }

        // First coloring and visibility pass for the answer row, now that flowAdapter and both
        // color sets exist.
        setUserAnswerTv();
        initLrcType();
        initRate();
        return view;
    }
    /**
     * Reads the stored difficulty and binds selectOption, userAnswers and isSubmit to that
     * difficulty's own set in sentenceSortUtil, so each difficulty keeps separate progress; a
     * value outside 0 to 3 leaves the fields as they were. It then prefills, redraws the verdict
     * mark and lyric panel, and, when SORT_SET calls it again, points both adapters and the drag
     * callback at the new lists.
     */
    private void initSortModel(){
        sortModel = Utils.getSortDifficultModel(getContext());
        switch (sortModel){
            case 0:
                selectOption = sentenceSortUtil.getSelectOption();
                isSubmit = sentenceSortUtil.getIsSubmit();
                userAnswers = sentenceSortUtil.getUserAnswers();
                break;
            case 1:
                selectOption = sentenceSortUtil.getSelectOption2();
                isSubmit = sentenceSortUtil.isSubmit2();
                userAnswers = sentenceSortUtil.getUserAnswers2();
                break;
            case 2:
                selectOption = sentenceSortUtil.getSelectOption3();
                isSubmit = sentenceSortUtil.isSubmit3();
                userAnswers = sentenceSortUtil.getUserAnswers3();
                break;
            case 3:
                selectOption = sentenceSortUtil.getSelectOption4();
                isSubmit = sentenceSortUtil.isSubmit4();
                userAnswers = sentenceSortUtil.getUserAnswers4();
                break;
        }
        initAnswer();
        // A difficulty already submitted has its verdict mark redrawn right away; otherwise any
        // mark left from another difficulty is hidden.
        if (isSubmit){
            checkAnswer();
        }else {
            checkAnswerBg.setVisibility(View.GONE);
        }
        initLrcBg();
        // On the first call from onCreateView the adapters and callback do not exist yet, so these
        // refreshes only take effect on later calls.
        if (adapter!=null){
            adapter.notifyDataChanged();
        }
        if (flowAdapter!=null){
            flowAdapter.initList(userAnswers);
            setUserAnswerTv();
        }
        if (myItemTouchHelperCallback!=null){
            myItemTouchHelperCallback.initData(userAnswers,selectOption);
        }
    }
    /**
     * 答案超过12个时，先把前面不能移动的部分放入用户回答区
     */
    private int movePosition;//当前选中、可左右移动的位置
    /**
     * Prefills only into an empty row and only when there are more than 12 answer words. It copies
     * the first size - 12 words in their correct order and, for each, records the first option
     * index with the same text that is not yet used. Example: 15 answers give 3 prefilled words
     * and movePosition 3; in every other case movePosition starts at 0.
     */
    private void initAnswer(){
        if (userAnswers.size() == 0 && sentenceSortUtil.getAnswers().size()>12){
            for (String answer: sentenceSortUtil.getAnswers()) {
                // Stops once the prefix length answers.size() - 12 is reached.
                if (userAnswers.size()>= sentenceSortUtil.getAnswers().size()-12){
                    break;
                }
                userAnswers.add(answer);
                for (int i = 0; i < sentenceSortUtil.getOptions().size(); i++) {
                    // The contains check skips option indices already taken, so a word that
                    // appears twice in the sentence maps to two different options.
                    if (answer.equals(sentenceSortUtil.getOptions().get(i)) && !selectOption.contains(i)){
                        selectOption.add(i);
                        break;
                    }
                }
            }
            movePosition = userAnswers.size();
        }else {
            movePosition = 0;
        }
        initMoveBg();
    }

    /**
     * 只有用户选了预置部分以外的答案时，才会出现移动区
     */
    private void initMoveBg(){
        // With 15 answers the move buttons appear only once the row holds 4 or more items, i.e. at
        // least one word past the 3 prefilled ones; with 12 or fewer answers any non-empty row
        // shows them.
        if (userAnswers.size() == 0 || userAnswers.size() <= sentenceSortUtil.getAnswers().size()-12){
            moveBg.setVisibility(View.GONE);
        }else {
            moveBg.setVisibility(View.VISIBLE);
        }
    }
    private void setUserAnswerTv(){
        // The colors list is rebuilt from scratch on each call. After submission each item is
        // compared with the answer at the same index: "a b c" against "a c b" gives color1,
        // color2, color2. Before submission every item gets color1, and the joined string only
        // serves to test whether the row is empty, which hides both the clear button and the
        // answer area.
        colors.clear();
        flowAdapter.notifyDataSetChanged();
        if (isSubmit){
            for (int i = 0; i < userAnswers.size(); i++) {
                if (userAnswers.get(i).equals(sentenceSortUtil.getAnswers().get(i))){
                    colors.add(color1);
                }else {
                    colors.add(color2);
                }
            }
        }else {
            String answer = "";
            for (String s: userAnswers){
                answer += s +" " ;
                colors.add(color1);
            }
            if (TextUtils.isEmpty(answer)){
                cleanAnswer.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
            }else {
                cleanAnswer.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Correct means the same length and equal words at every index. A wrong try that is not final
     * consumes one chance and returns before any mark is shown. Starting from 3: the first wrong
     * check leaves 2, the second leaves 1, the third reaches the answerNum == 1 case, shows the
     * error mark and drops the count to 0, which the SURE handler treats as final. A correct
     * answer shows the true mark at once and also decrements the count.
     */
    private void checkAnswer(){
        List<String> answer = sentenceSortUtil.getAnswers();
        isTrue = false;
        // Unequal lengths are wrong without comparing words, which also keeps the index loop
        // within both lists.
        if (userAnswers.size() == answer.size()){
            for (int i = 0; i < answer.size(); i++) {
                if (!userAnswers.get(i).equals(answer.get(i))){
                    isTrue = false;
                    break;
                }
                isTrue = true;
            }
        }else {
            isTrue = false;
        }
        if (!isTrue){
            // When the current difficulty is already marked submitted, a wrong answer is final at
            // once and no retries are given.
            if (answerNum !=1 && !isSubmit){
                answerNum--;
                // The toast reports the chances left after this decrement.
                Toast.makeText(getContext(), "剩余" + answerNum +"答题机会", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (isTrue){
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.answer_true));
        }else {
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.answer_error));
        }
        checkAnswerBg.setVisibility(View.VISIBLE);
        answerNum--;
    }
    /**
     * For id 2 the lyric text and its panel replace the option tags only after submission, so the
     * sentence stays hidden while answering. For id 3 the lyric is always shown and the audio
     * button is hidden, and only the lower panel waits for submission. Other id values change
     * nothing.
     */
    private void initLrcBg(){
        if (id==2){
            if (isSubmit){
                lrcTv.setVisibility(View.VISIBLE);
                checkLrcBg.setVisibility(View.VISIBLE);
                tagFlowLayout.setVisibility(View.GONE);
            }else {
                lrcTv.setVisibility(View.GONE);
                checkLrcBg.setVisibility(View.GONE);
                tagFlowLayout.setVisibility(View.VISIBLE);
            }
        }else if (id ==3){
            lrcTv.setVisibility(View.VISIBLE);
            speechWordBg.setVisibility(View.GONE);
            if (isSubmit){
                checkLrcBg.setVisibility(View.VISIBLE);
            }else {
                checkLrcBg.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Resets all four tab icons to their inactive images, then activates the one for lrcType and
     * loads that LrcBean's text at the sentence start time.
     */
    private void initLrcType(){
            translateWord.setImageResource(R.drawable.ci_yi_false);
            englishWord.setImageResource(R.drawable.ci_ying_false);
            notesWord.setImageResource(R.drawable.ci_zhu_false);
            newWord.setImageResource(R.drawable.ci_sheng_false);
            String lrcContent = "";
            switch (lrcType){
                case 0:
                    newWord.setImageResource(R.drawable.ci_sheng);
                    lrcContent = LrcParser.initLrcBeanItem(newWordLrcBean,sentenceSortUtil.getStartTime());
                    break;
                case 1:
                    notesWord.setImageResource(R.drawable.ci_zhu);
                    lrcContent = LrcParser.initLrcBeanItem(notesWordLrcBean,sentenceSortUtil.getStartTime());
                    break;
                case 2:
                    englishWord.setImageResource(R.drawable.ci_ying);
                    lrcContent = LrcParser.initLrcBeanItem(englishWordLrcBean,sentenceSortUtil.getStartTime());
                    break;
                case 3:
                    translateWord.setImageResource(R.drawable.ci_yi);
                    lrcContent = LrcParser.initLrcBeanItem(translateWordLrcBean,sentenceSortUtil.getStartTime());
                    break;
            }
            // Replacing "##" before "#" matters: the reverse order would turn each "##" into two
            // opening tags. Example: "a #word## b" becomes "a <u>word</u> b". The step runs only
            // when "##" is present.
            if (lrcContent.contains("#") && lrcContent.contains("##")){
                lrcContent = lrcContent.replace("##","</u>").replace("#","<u>");
            }
            // CRLF line breaks become <br/> so they survive HTML parsing, which would otherwise
            // collapse them.
            if (lrcContent.contains("\r\n")){
                lrcContent = lrcContent.replace("\r\n","<br/>");
            }
            // The flag-taking fromHtml overload exists from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT>=24){
                lrcTv.setText(Html.fromHtml(lrcContent	,Html.FROM_HTML_MODE_COMPACT));
            }else {
                lrcTv.setText(Html.fromHtml(lrcContent));
            }

    }
    /**
     * A correct answer scores a per-word rate times the number of answer words, the rate set by
     * difficulty and id: difficulty 1 with id 2 and 10 words gives 0.15 * 10 = 1.5. A wrong
     * answer, or an id other than 2 or 3, scores 0. The score is always set on sentenceSortUtil
     * but persisted only when type is 0.
     */
    private void initScore(){
        double score =0;
        if (isTrue){
            switch (sortModel){
                case 0:
                    if (id==2){
                        score = 0.1 * sentenceSortUtil.getAnswers().size();
                    }else if (id ==3){
                        score = 0.08 * sentenceSortUtil.getAnswers().size();
                    }
                    break;
                case 1:
                    if (id==2){
                        score = 0.15 * sentenceSortUtil.getAnswers().size();
                    }else if (id ==3){
                        score = 0.12 * sentenceSortUtil.getAnswers().size();
                    }
                    break;
                case 2:
                    if (id==2){
                        score = 0.2 * sentenceSortUtil.getAnswers().size();
                    }else if (id ==3){
                        score = 0.12 * sentenceSortUtil.getAnswers().size();
                    }
                    break;
                case 3:
                    if (id==2){
                        score = 0.3 * sentenceSortUtil.getAnswers().size();
                    }else if (id ==3){
                        score = 0.2 * sentenceSortUtil.getAnswers().size();
                    }
                    break;
            }
            // The SentenceDataHelperUtil call, keyed by pId+qId, the user's uid and mId, runs with
            // false only for a correct answer in type 1 and with true only for a wrong answer in
            // type 0; other combinations skip it.
            if (type==1){
                SentenceDataHelperUtil.addOrRemoveSentenceSortUtil(getContext(),String.valueOf(pId+qId), MusicApplication.instance.getUserInfo().getUid(),mId,sentenceSortUtil,false);
            }
        }else {
            if (type ==0){
                SentenceDataHelperUtil.addOrRemoveSentenceSortUtil(getContext(),String.valueOf(pId+qId), MusicApplication.instance.getUserInfo().getUid(),mId,sentenceSortUtil,true);
            }
        }
        sentenceSortUtil.setScore(score);
        //只有type==0的时候才储存，即做题的时候
        if (type ==0){
            initScoreEntity(score);
        }
    }
    /**
     * The row key concatenates mId, pId, qId, the difficulty's lIds entry, tId and sType, so each
     * page and difficulty has its own row. An existing row is loaded and its score overwritten;
     * otherwise a new entity is built from the same parts, and insertOrReplace stores it either
     * way.
     */
    private void initScoreEntity(double score){
        if (type ==0){
            cId = mId +pId + qId+lIds[sortModel]+tId + sType;
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (scoreEntity ==null){
                scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId,mId,pId,qId,lIds[sortModel],tId,sType,pagePosition,0);
            }
            scoreEntity.setScore(score);
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
        }
    }
    /**
     * Looks up every view the fragment uses and sets this fragment as click listener on the
     * interactive ones; onClick tells them apart by reference.
     */
    private void initView(View view) {
        myRecyclerView = (MyRecyclerView) view.findViewById(R.id.sentence_sort_fragment_user_answer);
        answerView = view.findViewById(R.id.sentence_sort_fragment_user_answer_view);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        checkAnswerBg = (ImageView) view.findViewById(R.id.sentence_sort_fragment_check_user_answer);
        checkLrcBg = (LinearLayout) view.findViewById(R.id.sentence_sort_fragment_top_bg_below);
        englishWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_english_word);
        notesWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_notes_word);
        translateWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_translate_word);
        newWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_new_word);
        speechWordBg = (RelativeLayout) view.findViewById(R.id.sentence_sore_fragment_speech_word);
        lrcTv = (TextView) view.findViewById(R.id.sentence_sore_fragment_lrc);
        report_error = (LinearLayout) view.findViewById(R.id.report_error);
        cleanAnswer = (LinearLayout) view.findViewById(R.id.sentence_sort_fragment_clean_user_answer);
        seekBar = (SeekBar) view.findViewById(R.id.music_seek);
        moveBg = (LinearLayout) view.findViewById(R.id.sentence_sore_fragment_move_bg);
        moveLeft = (ImageView) view.findViewById(R.id.sentence_sort_fragment_move_left);
        moveRight = (ImageView) view.findViewById(R.id.sentence_sort_fragment_move_right);
        rateBt = (Button) view.findViewById(R.id.sentence_sore_fragment_rang);
        share = (Button) view.findViewById(R.id.sentence_sore_fragment_share);
        TextView sentenceId = (TextView) view.findViewById(R.id.sentence_sore_fragment_sentence_id);
        // sentenceSortUtil must already be set, as getInstance does, because its sentence id is
        // read here.
        sentenceId.setText(sentenceSortUtil.getSentenceId());

        seekBarBg = (RelativeLayout) view.findViewById(R.id.seek_bar_bg);
        dot1 = view.findViewById(R.id.seek_dot1);
        dot2 = view.findViewById(R.id.seek_dot2);
        dot3 = view.findViewById(R.id.seek_dot3);
        dot4 = view.findViewById(R.id.seek_dot4);
        dot5 = view.findViewById(R.id.seek_dot5);
        dotBg = (RelativeLayout) view.findViewById(R.id.seek_bar_dot_bg);

        speechWordBg.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        cleanAnswer.setOnClickListener(this);
        report_error.setOnClickListener(this);
        newWord.setOnClickListener(this);
        moveLeft.setOnClickListener(this);
        moveRight.setOnClickListener(this);
        share.setOnClickListener(this);

        dot1.setOnClickListener(this);
        dot2.setOnClickListener(this);
        dot3.setOnClickListener(this);
        dot4.setOnClickListener(this);
        dot5.setOnClickListener(this);
    }
    /**
     * A rate of -1 means none is available and shows dashes; any other value is shown with a
     * percent sign.
     */
    private void initRate(){
        if (sentenceSortUtil.getRate()==-1){
            rateBt.setText("正确率:--");
        }else {
            rateBt.setText(String.valueOf("正确率:"+ sentenceSortUtil.getRate() +"%"));
        }
    }
    /**
     * The six actions added here are told apart by the branches of myReceiver.
     */
    private void registerMyReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallSortFragment.SURE");
        filter.addAction("com.jalriren.cet6.views.SortSetDialog.SORT_SET");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallSortFragment.PLAY");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallSortFragment.REDO");
        filter.addAction("com.jalriren.cet6.fragments.SentenceOverallSortFragment.STOP");
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.RATE");
        getContext().registerReceiver(myReceiver,filter);
    }
    /**
     * Broadcasts the current isSubmit value; callers update isSubmit first so the broadcast
     * carries the new state.
     */
    private void sendRedoOrSureBroadcast(){
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(),isSubmit);
    }
    /**
     * Writes isSubmit back to the flag of the current difficulty, mirroring the reads in
     * initSortModel.
     */
    private void initSubmit(){
        switch (sortModel){
            case 0:
                sentenceSortUtil.setIsSubmit(isSubmit);
                break;
            case 1:
                sentenceSortUtil.setSubmit2(isSubmit);
                break;
            case 2:
                sentenceSortUtil.setSubmit3(isSubmit);
                break;
            case 3:
                sentenceSortUtil.setSubmit4(isSubmit);
                break;
        }
    }
    /**
     * Page-specific actions compare the intent's position, parentPagePosition and type extras,
     * each defaulting to 0, with this fragment's values, so only fragments whose three values
     * match respond.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallSortFragment.SURE")){
                int position = intent.getIntExtra("position",0);
                int parentPagePosition = intent.getIntExtra("parentPagePosition",0);
                int checkType = intent.getIntExtra("type",0);
                if (pagePosition == position && SentenceOverallSortChildFragment.this.parentPagePosition == parentPagePosition && checkType==type){
                    if (!isSubmit){
                        checkAnswer();
                        // Finalizes only when correct or when no chances remain; a wrong try with
                        // chances left has already shown its toast in checkAnswer and stops here.
                        if (isTrue || answerNum==0){
                            initScore();
                            StartIntentConfig.checkToMainShareIntent(getContext(),musicTitle,mId);
                            sendCheckAnswerBroadcast(isTrue);
                            // isSubmit is set before sendRedoOrSureBroadcast and initSubmit so
                            // both see the final state, and before initLrcBg and setUserAnswerTv
                            // so the lyric is revealed and wrong items turn red.
                            isSubmit = true;
                            sendRedoOrSureBroadcast();
                            initSubmit();
                            initLrcBg();
                            initLrcType();
                            setUserAnswerTv();
                        }
                    }
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.views.SortSetDialog.SORT_SET")){
                // A difficulty change rebinds this page to that difficulty's lists and submitted
                // state.
                initSortModel();
            }
            else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallSortFragment.PLAY")){
                if (!isSubmit){
                    int position = intent.getIntExtra("position",0);
                    int parentPagePosition = intent.getIntExtra("parentPagePosition",0);
                    int checkType = intent.getIntExtra("type",0);
                    if (pagePosition == position && SentenceOverallSortChildFragment.this.parentPagePosition == parentPagePosition && checkType==type){
                        // The seek bar spans the sentence: end - start milliseconds, where an end
                        // of -1 means the media's end less 300 ms.
                        int start = sentenceSortUtil.getStartTime();
                        int end = sentenceSortUtil.getEndTime();
                        if (end==-1){
                            end = mediaPlayer.getDuration()-300;
                        }
                        int max = end-start;
                        seekBar.setMax(max);
                        // The countdown resumes from the current progress. Example: start 1000,
                        // end 6000, max 5000 and progress 2000 give a 3000 ms timer; with 1000 ms
                        // left onTick sets 2000 + 3000 - 1000 = 4000. On finish the bar resets to
                        // 0 and hides.
                        final int progress = seekBar.getProgress();
                        final int millisInFuture = max-progress;
                        seekBar.setVisibility(View.VISIBLE);
                        countDownTimer = new CountDownTimer(millisInFuture,100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                seekBar.setProgress((int) (progress + millisInFuture - millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {
                                seekBar.setProgress(0);
                                seekBar.setVisibility(View.GONE);
                            }
                        };
                        countDownTimer.start();
                        // In difficulties 2 and 3 the answer row and its selections are emptied
                        // each time playback starts.
                        if (sortModel >=2){
                            userAnswers.clear();
                            selectOption.clear();
                            adapter.notifyDataChanged();
                            setUserAnswerTv();
                        }
                    }
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallSortFragment.REDO")){
                int position = intent.getIntExtra("position",0);
                int parentPagePosition = intent.getIntExtra("parentPagePosition",0);
                int checkType = intent.getIntExtra("type",0);
                if (pagePosition == position && SentenceOverallSortChildFragment.this.parentPagePosition == parentPagePosition && checkType==type){
                    // Redo reverses submission for this difficulty: the flag is cleared and
                    // stored, chances go back to 3, the score becomes -1, the lists are emptied
                    // and prefilled again by initAnswer, and the verdict mark is hidden before
                    // both broadcasts announce the reset.
                    isSubmit = false;
                    initSubmit();
                    answerNum =3;
                    userAnswers.clear();
                    sentenceSortUtil.setScore(-1);
                    selectOption.clear();
                    initAnswer();
                    adapter.notifyDataChanged();
                    setUserAnswerTv();
                    initLrcBg();
                    initLrcType();
                    checkAnswerBg.setVisibility(View.GONE);
                    sendRedoOrSureBroadcast();
                    sendRemoveCheckAnswerBroadcast();
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.fragments.SentenceOverallSortFragment.STOP")){
                int position = intent.getIntExtra("position", 0);
                int  parentPagePosition = intent.getIntExtra("parentPagePosition",0);
                int checkType = intent.getIntExtra("type",0);
                if (pagePosition == position && SentenceOverallSortChildFragment.this.parentPagePosition == parentPagePosition && checkType==type){
                    // Stopping cancels the progress timer and hides the bar; the progress value is
                    // kept, so the next PLAY resumes from it.
                    if (countDownTimer!=null){
                        countDownTimer.cancel();
                        seekBar.setVisibility(View.GONE);
                    }
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.RATE")){
                int checkType = intent.getIntExtra("type",0);
                int parentId = intent.getIntExtra("id",0);
                int pPosition = intent.getIntExtra("parentPosition",0);
                // The rate action matches on id and parentPosition rather than pagePosition, so
                // every child page with the same parent, id and type refreshes its rate text.
                if (checkType == type && parentId == id && pPosition == parentPagePosition){
                    initRate();
                }
            }
        }
    };
    /**
     * The receiver is registered in onCreateView and unregistered in onDestroyView, so each view
     * holds a single registration.
     */
    private void unregisterMyReceiver(){
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running progress timer so it does not tick after the fragment is gone.
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page stops the progress timer and hides the bar.
        if (!isVisibleToUser){
            if (countDownTimer!=null){
                countDownTimer.cancel();
                seekBar.setVisibility(View.GONE);
            }
        }
        this.isVisibleToUser = isVisibleToUser;
        // Re-announces the submitted state when the page becomes visible, but only after onResume
        // has run; onResume covers the opposite order.
        if (isVisibleToUser && isResume){
            sendRedoOrSureBroadcast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        if (isVisibleToUser){
            sendRedoOrSureBroadcast();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the audio button go through OnClick() for single/double-tap detection; the four
        // tab icons switch lrcType and redraw only when it actually changes.
        if (v==speechWordBg){
            OnClick();
        }else if (v==newWord){
            if (lrcType !=0){
                lrcType=0;
                initLrcType();
            }
        }else if (v==englishWord){
            if (lrcType !=2){
                lrcType=2;
                initLrcType();
            }
        }else if (v==notesWord){
            if (lrcType !=1){
                lrcType=1;
                initLrcType();
            }
        }else if (v==translateWord){
            if (lrcType !=3){
                lrcType=3;
                initLrcType();
            }
        }else if (v==cleanAnswer){
            // Clearing is blocked after submission; clearing and then prefilling restores the
            // fixed prefix, so only the user's own words are removed.
            if (!isSubmit){
                userAnswers.clear();
                selectOption.clear();
                initAnswer();
                adapter.notifyDataChanged();
                setUserAnswerTv();
            }
        }
        else if (v ==report_error){
            // Playback is paused before the window capture. The screenshot is inserted into
            // MediaStore and its Uri passed as data to ImageEditorActivity, with mId, a lrc type
            // label, the sentence start time and screenType 1. A null path from insertImage means
            // the save failed: a toast is shown and nothing starts.
            if (mediaPlayer!=null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            String times = Utils.playTime(sentenceSortUtil.getStartTime(),0);
            // This local string shadows the int field of the same name inside this branch only.
            String lrcType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", times);
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null,null);
            if (path == null){
                Toast.makeText(getContext(), "截图保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = Uri.parse(path);
            intent.setData(uri);
            startActivity(intent);
        }
        else if (v ==moveLeft){
            // moveTo shifts the highlighted item one slot left in the shared lists and
            // movePosition follows it; the check against 0 keeps it in range. A full rebind is
            // deferred by 300 ms through a timer that acts only in onFinish, which redraws the
            // highlight at its new place.
            if (!isSubmit && movePosition>0){
                int toPosition = movePosition-1;
                myItemTouchHelperCallback.moveTo(movePosition,toPosition);
                movePosition = toPosition;
                new CountDownTimer(300,100){
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        flowAdapter.notifyDataSetChanged();
                    }
                }.start();
            }
        }
        else if (v ==moveRight){
            // Mirror of the left move, bounded by the last index of userAnswers.
            if (!isSubmit && movePosition<userAnswers.size()-1){
                int toPosition = movePosition+1;
                myItemTouchHelperCallback.moveTo(movePosition,toPosition);
                movePosition = toPosition;
                new CountDownTimer(300,100){
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        flowAdapter.notifyDataSetChanged();
                    }
                }.start();
            }
        }
        else if (v == share){
            // The share key combines pId, qId and the current difficulty's lIds entry; the local
            // type string shadows the int field.
            String type = pId+qId+lIds[sortModel];
            String name = Utils.getQuestionName(pId + qId);
            SendBroadcastUtil.sendShareBroadcast(getContext(),type,name);
        }
        else if (v ==dot1){
            // The dots jump to quarters of the sentence: segment index 0 to 3 is sent with the
            // play broadcast and the bar moves to 0, 1/4, 1/2 or 3/4 of max, e.g. 1250 for dot2
            // when max is 5000.
            SendBroadcastUtil.sendPlayBroadcast(getContext(),parentPagePosition,false,0);
            seekBar.setProgress(0);
        }else if (v==dot2){
            SendBroadcastUtil.sendPlayBroadcast(getContext(),parentPagePosition,false,1);
            seekBar.setProgress(seekBar.getMax()/4);
        }else if (v==dot3){
            SendBroadcastUtil.sendPlayBroadcast(getContext(),parentPagePosition,false,2);
            seekBar.setProgress(seekBar.getMax()/2);
        }else if (v==dot4){
            SendBroadcastUtil.sendPlayBroadcast(getContext(),parentPagePosition,false,3);
            seekBar.setProgress(seekBar.getMax()*3/4);
        }

    }
    /**
     * Can run from the worker thread of the single-tap delay, when the fragment may already be
     * detached; getContext then returns null and nothing is sent.
     */
    private void sendPlayBroadcast(boolean isStart){
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("position",parentPagePosition);
        intent.putExtra("type",1);
        intent.putExtra("isStart",isStart);
        intent.setAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        context.sendBroadcast(intent);
    }
    private void OnClick(){
        // Tells a single from a double tap within 200 ms. A second tap inside the window plays
        // with isStart true at once and sets isDoubleClick; otherwise the tap time is recorded and
        // a worker thread waits 200 ms, clears firstClickTime and, if no second tap set
        // isDoubleClick meanwhile, plays with isStart false. Taps at 0 and 150 ms give one double
        // tap; at 0 and 250 ms, two single taps.
        if (firstClickTime>0) {//大于零说明第二次点击了
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime-firstClickTime<200){//说明双击
                playOnClick(true);
                firstClickTime =0;//第二次点击了，赋值为零。防止三个连击等
                isDoubleClick = true;
                return;
            }
        }
        firstClickTime = System.currentTimeMillis();
        isDoubleClick = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    firstClickTime = 0;
                    if (!isDoubleClick){
                        playOnClick(false);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    private void playOnClick(boolean isStart){
        sendPlayBroadcast(isStart);
    }
    /**
     * Carries the verdict plus parentPagePosition, pagePosition and type, the same identifiers the
     * incoming page broadcasts are filtered on.
     */
    private void sendCheckAnswerBroadcast(boolean isTrue){
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        intent.putExtra("isTrue",isTrue);
        intent.putExtra("parentPagePosition",parentPagePosition);
        intent.putExtra("pagePosition",pagePosition);
        intent.putExtra("type",type);
        getContext().sendBroadcast(intent);
    }
    public static final String CHECK_ANSWER = "com.jalriren.cet6.fragments.SentenceOverallSortChildFragment.CHECK_ANSWER";
    public static final String REMOVE_CHECK_ANSWER = "com.jalriren.cet6.fragments.SentenceOverallSortChildFragment.REMOVE_CHECK_ANSWER";
    /**
     * Sent on redo with the same extras; isTrue still holds the last verdict at that point.
     */
    private void sendRemoveCheckAnswerBroadcast(){
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("isTrue",isTrue);
        intent.putExtra("parentPagePosition",parentPagePosition);
        intent.putExtra("pagePosition",pagePosition);
        intent.putExtra("type",type);
        getContext().sendBroadcast(intent);
    }
    /**
     * Assigned inside onCreateView; the tag click listener and several handlers call
     * notifyDataChanged on it.
     */
    private TagAdapter<String> adapter;
    private long firstClickTime =0,secondClickTime=0;
    private boolean isDoubleClick;//是否双击

    /**
     * Draws the answer row. It keeps its own list reference, so initList must be called when the
     * difficulty switches to another list.
     */
    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<String> list;

        public FlowAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Answer items reuse the same item layout as the option tags.
            return new MyHolder(View.inflate(getContext(),R.layout.sentence_sort_fragment_grid_adapter,null));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            TextView textView = ((MyHolder)holder).text;
            FrameLayout bg = ((MyHolder)holder).bg;
            // After submission a word that differs from the answer at the same index is drawn red.
            if (isSubmit && !list.get(position).equals(sentenceSortUtil.getAnswers().get(position))){
                textView.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
            }else {
                textView.setTextColor(ContextCompat.getColor(getContext(),R.color.text_gray5));
            }
            // Background priority: a prefilled prefix item keeps its fixed style, then the
            // movePosition item is highlighted, then the rest are plain. With 15 answers positions
            // 0 to 2 are fixed.
            if (sentenceSortUtil.getAnswers().size()>12 && position < sentenceSortUtil.getAnswers().size()-12){
                bg.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.white_main_shape));
            }else if (movePosition==position){
                bg.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.s7fffaa_shape));
            } else {
                bg.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.white_shape));
            }
            textView.setText(list.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only movable items react: none after submission, and when there are more
                    // than 12 answers only positions from answers.size() - 12 onward.
                    if (!isSubmit && (sentenceSortUtil.getAnswers().size()<=12
                            || (sentenceSortUtil.getAnswers().size()>12 && position >= sentenceSortUtil.getAnswers().size() - 12))){
                        OnClick(position);
                    }
                }
            });
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    switch (MotionEventCompat.getActionMasked(ev)){
                        case MotionEvent.ACTION_DOWN:
                            startTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A drag starts only after the finger has been down for more than 100
                            // ms, so a short tap still reaches the click listener.
                            if (System.currentTimeMillis()-startTime > 100 && !isSubmit
                                    && (sentenceSortUtil.getAnswers().size()<=12
                                    || (sentenceSortUtil.getAnswers().size()>12 && position >= sentenceSortUtil.getAnswers().size() - 12))){
                                itemTouchHelper.startDrag(holder);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            startTime=0;
                    }
                    // Returning false leaves the event to the regular click handling as well.
                    return false;
                }

            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class MyHolder extends RecyclerView.ViewHolder{

            private TextView text;
            private FrameLayout bg;
            public MyHolder(View itemView) {
                super(itemView);
                text = (TextView) itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                bg = (FrameLayout) itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
            }
        }
        /**
         * Swaps in another difficulty's list and redraws the whole row.
         */
        public void initList(List<String> list){
            this.list = list;
            notifyDataSetChanged();
        }
    }
    private RelativeLayout seekBarBg;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(!isDoubleClick){
                movePosition = msg.what;
                flowAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Same 200 ms double-tap logic as OnClick(), for answer items. A double tap removes the item
     * at that index from both userAnswers and selectOption; since position is an int, List.remove
     * treats it as an index, relying on the two lists sharing order. movePosition is pulled back
     * to the new last item if it fell off the end, giving -1 for an empty row. A single tap goes
     * through the handler after the delay.
     */
    private void OnClick(final int position){

        if (firstClickTime>0) {//大于零说明第二次点击了
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime-firstClickTime<200){//说明双击
                firstClickTime =0;//第二次点击了，赋值为零。防止三个连击等
                isDoubleClick = true;
                selectOption.remove(position);
                userAnswers.remove(position);
                if (movePosition >= userAnswers.size()){
                    movePosition = userAnswers.size()-1;
                }
                adapter.notifyDataChanged();
                initMoveBg();
                setUserAnswerTv();
                return;
            }
        }
        firstClickTime = System.currentTimeMillis();
        isDoubleClick = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    firstClickTime = 0;
                    // Message.what carries the tapped index to the handler.
                    Message message = new Message();
                    message.what = position;
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

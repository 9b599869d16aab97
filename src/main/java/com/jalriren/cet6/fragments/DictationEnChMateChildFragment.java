/*
 * Shows one four-option word quiz page (English-to-Chinese, Chinese-to-English or
 * listen-and-choose, chosen by id 3, 4 or 5) inside a parent fragment. The host creates it with
 * getInstance and must then call initData with the word, options and correct index before the view
 * is built, because onCreateView reads options and wordUtil straight away. The first tap on an
 * option fixes myAnswer, colours the correct and chosen options, stores a score row keyed by cId
 * unless type is 1, and broadcasts submit and play intents to the host. The error button opens a
 * screenshot in an image editor, and the share button broadcasts a share request.
 */
package com.jalriren.cet6.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.ImageEditorActivity;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.ReciteWordActivityConfig;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

/**
 * 单词巩固的内容
 */

public class DictationEnChMateChildFragment extends Fragment implements View.OnClickListener {

    /**
     * Action of the play broadcast; the receiver must filter on this exact string, so changing it
     * stops playback.
     */
    public static final String PLAY = "com.jalriren.cet6.fragments.DictationEnChMateChildFragment.PLAY";
    private int position;
    private int id, parentPosition;
    private NewWordDao newWordDao;
    private int type;
    private String mId, uId;
    private String pId;
    private String qId;
    private String lId;
    private int sType;
    private String tId;
    private String cId;
    private TextView questionA, questionB, questionC, questionD, wordPhonetic, questionName;
    private RelativeLayout speechWord;
    private Button error, share;
    private WordUtil wordUtil;
    private List<String> options;
    private int answer;
    private ImageView answerBg;
    /**
     * -1 means not answered yet; 0 to 3 stand for options A to D. initData can restore an earlier
     * answer so a rebuilt page shows its result at once.
     */
    private int myAnswer = -1;
    /**
     * Becomes true once a result has been shown; in showAnswer it makes the right-answer word list
     * call happen only on the first reveal.
     */
    private boolean isAnswerShow;
    private boolean answerIsTrue;
    /**
     * Review-mode list of tIds indexed by position; when it has an entry for this position it
     * replaces the tId set in getInstance.
     */
    private List<String> tIds;

    /**
     * 信息完善部分
     *
     * @param position     item在fragment中的顺序
     * @param id           传入的问题编号
     */
    public static DictationEnChMateChildFragment getInstance(int position, int id, int parentPosition, NewWordDao newWordDao,
                                                             int type, String mId, String pId, String qId, String[] lIds, int sType, String uId) {
        DictationEnChMateChildFragment wf = new DictationEnChMateChildFragment();
        wf.position = position;
        wf.id = id;
        wf.parentPosition = parentPosition;
        wf.newWordDao = newWordDao;
        wf.type = type;
        wf.mId = mId;
        wf.uId = uId;
        wf.pId = pId;
        wf.qId = qId;
        // Only the first entry of lIds is used, so the array must hold at least one element or
        // this line throws.
        wf.lId = lIds[0];
        wf.sType = sType;
        // Default tId comes from position through Utils.getThreeDigits; onCreateView may override
        // it.
        wf.tId = Utils.getThreeDigits(position);
        return wf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.translate_fragment, null);
        if (tIds != null && tIds.size() > position) {//复习的tId是根据position来的
            tId = tIds.get(position);
        }
        // Built after the tId override because cId is the key ScoreDaoHelper loads and stores by.
        // For example, mId "M1", pId "P2", qId "Q3", lId "L4", tId "005" and sType 1 give
        // "M1P2Q3L40051".
        cId = mId + pId + qId + lId + tId + sType;
        initView(view);
        //设置ABCD选项字母
        questionA.setText(String.valueOf("A、" + options.get(0)));
        questionB.setText(String.valueOf("B、" + options.get(1)));
        questionC.setText(String.valueOf("C、" + options.get(2)));
        questionD.setText(String.valueOf("D、" + options.get(3)));
        //对于单词请求的特殊处理
        if (id == 3) {//英译汉
            wordPhonetic.setText(wordUtil.getWordPhonogram());
            questionName.setText(wordUtil.getWordName());
            questionName.setVisibility(View.VISIBLE);
            wordPhonetic.setVisibility(View.VISIBLE);
        } else if (id == 4) {//汉译英
            questionName.setText(wordUtil.getWordTranslate());
            questionName.setVisibility(View.VISIBLE);
            wordPhonetic.setVisibility(View.VISIBLE);
        } else if (id == 5) {//听义选词
            wordPhonetic.setText(wordUtil.getWordPhonogram());
            questionName.setText(wordUtil.getWordName());
            questionName.setVisibility(View.INVISIBLE);
            wordPhonetic.setVisibility(View.INVISIBLE);
        }

        speechWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWordPlayBroadcast();
            }
        });
        questionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The -1 check makes the first tap final; later taps on any option do nothing.
                // showAnswer runs before initScoreDao because it sets answerIsTrue, which picks
                // the stored score.
                if (myAnswer == -1) {
                    myAnswer = 0;
                    //展示结果
                    showAnswer();
                    initScoreDao();
                    //发送发音广播
                    sendWordPlayBroadcast();
                }
            }
        });
        questionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAnswer == -1) {
                    myAnswer = 1;
                    //展示结果
                    showAnswer();
                    initScoreDao();
                    //发送发音广播
                    sendWordPlayBroadcast();
                }
            }
        });
        questionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAnswer == -1) {
                    myAnswer = 2;
                    //展示结果
                    showAnswer();
                    initScoreDao();
                    //发送发音广播
                    sendWordPlayBroadcast();
                }
            }
        });
        questionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myAnswer == -1) {
                    myAnswer = 3;
                    //展示结果
                    showAnswer();
                    initScoreDao();
                    //发送发音广播
                    sendWordPlayBroadcast();
                }
            }
        });
        //如果已经作答，显示答案
        if (myAnswer != -1) {
            showAnswer();
        } else {
            answerBg.setVisibility(View.GONE);
        }

        return view;
    }

    private void initScoreDao() {
        //提交并记录分数
        sendSubmitBroadcast();
        // type 1 skips score storage. If a row for cId already exists it is left unchanged, so the
        // first answer's score stands: 0.2 when right, 0 when wrong.
        if (type != 1) {
            //检查是否已经点过
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (scoreEntity == null) {
                // The 0d passed here is overwritten at once by the score chosen below.
                scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lId, tId, sType, position, 0d);
                if (answerIsTrue) {
                    scoreEntity.setScore(0.2d);
                } else {
                    scoreEntity.setScore(0d);
                }
                ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
            }
        }
    }

    private void initView(View view) {
        questionA = (TextView) view.findViewById(R.id.question_a);
        questionB = (TextView) view.findViewById(R.id.question_b);
        questionC = (TextView) view.findViewById(R.id.question_c);
        questionD = (TextView) view.findViewById(R.id.question_d);
        wordPhonetic = (TextView) view.findViewById(R.id.word_phonetic);
        questionName = (TextView) view.findViewById(R.id.question_name);
        speechWord = (RelativeLayout) view.findViewById(R.id.speech_word);
        answerBg = (ImageView) view.findViewById(R.id.answer_bg);
        error = (Button) view.findViewById(R.id.word_error);
        share = (Button) view.findViewById(R.id.word_share);
        share.setOnClickListener(this);
        error.setOnClickListener(this);
    }

    /**
     * Must be called before onCreateView; it sets the data the view reads and the restored answer
     * state.
     */
    public void initData(WordUtil wordUtil, List<String> options, int answer, boolean is_answer_show, int myAnswer, List<String> tIds) {
        this.wordUtil = wordUtil;
        this.options = options;
        this.answer = answer;
        this.isAnswerShow = is_answer_show;
        this.myAnswer = myAnswer;
        this.tIds = tIds;
    }

    /**
     * Marks the correct option in the title bar colour, reveals the hidden word for id 5, and sets
     * answerIsTrue for initScoreDao and the play broadcast.
     */
    private void showAnswer() {
        answerBg.setVisibility(View.VISIBLE);
        if (id == 5) {
            questionName.setVisibility(View.VISIBLE);
            wordPhonetic.setVisibility(View.VISIBLE);
        }
        //按正确答案改变字体颜色
        switch (answer) {
            case 0:
                questionA.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                break;
            case 1:
                questionB.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                break;
            case 2:
                questionC.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                break;
            case 3:
                questionD.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                break;
        }
        if (myAnswer == answer) {
            // On a right answer in type 1, the update keyed by pId + qId runs with false only on
            // the first reveal, so a restored page marked as shown does not repeat it.
            if (!isAnswerShow) {//没显示答案才需要记录答对答错
                isAnswerShow = true;
                if (type == 1) {
                    ReciteWordActivityConfig.addOrRemoveWordUtil(getContext(), pId + qId, uId, mId, wordUtil, false);
                }
            }
            answerIsTrue = true;
            answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        } else {
            // A wrong answer always marks the page as shown, and in type 0 the update with true
            // runs each time this branch runs, including when a saved wrong answer is redrawn.
            isAnswerShow = true;//标记为显示答案
            answerIsTrue = false;
            answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            //按自己写的改变字体颜色
            switch (myAnswer) {
                case 0:
                    questionA.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
                case 1:
                    questionB.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
                case 2:
                    questionC.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
                case 3:
                    questionD.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    break;
            }
            if (type == 0) {
                ReciteWordActivityConfig.addOrRemoveWordUtil(getContext(), pId + qId, uId, mId, wordUtil, true);
            }
        }
    }

    /**
     * 发送发音的广播
     */
    private void sendWordPlayBroadcast() {
        Intent intent = new Intent();
        // The "id" extra carries parentPosition, not the question type id, so the receiver can
        // tell which parent page sent it.
        intent.putExtra("id", parentPosition);
        intent.setAction(PLAY);
        intent.putExtra("isAnswerShow", isAnswerShow);
        intent.putExtra("myAnswer", myAnswer);
        intent.putExtra("answerIsTrue", answerIsTrue);
        intent.putExtra("type", type);
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送提交的广播
     */
    private void sendSubmitBroadcast() {
        Intent intent = new Intent();
        // Submit action with no extras; it is sent before the score row is written.
        intent.setAction("com.jalriren.cet6.NewActivity.ReciteWordsActivity.SURE");
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // The error button captures the window as a bitmap, inserts it into MediaStore and passes
        // the returned Uri to ImageEditorActivity. insertImage returns null on failure, and then
        // nothing opens.
        if (view == error) {
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", Utils.playTime(0, 0));
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (path == null) {
                return;
            }
            Uri uri = Uri.parse(path);
            intent.setData(uri);
            startActivity(intent);
        } else if (view == share) {
            sendShareBroadcast();
        }
    }

    private void sendShareBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.NewActivity.ReciteWordsActivity.SHARE");
        // The "type" extra is pId + qId + "1". typeName is set only for ids 3, 4 and 5, so for any
        // other id the broadcast has no typeName extra.
        intent.putExtra("type",pId+qId+"1");
        if (id==3){
            intent.putExtra("typeName","英汉");
        } else if (id==4){
            intent.putExtra("typeName","汉英");
        }else if (id==5){
            intent.putExtra("typeName","听义");
        }
        getContext().sendBroadcast(intent);
    }
}

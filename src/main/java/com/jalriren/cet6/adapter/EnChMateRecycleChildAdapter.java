/*
 * Shows one four-option multiple-choice question per word and scores the first choice made for
 * each. The constructor works out the correct option for every question up front: id 3 matches
 * options against the word's translation, and id 4 matches them against the word name once the
 * phonogram is stripped. An option tap writes the choice into myAnswers only while it is still -1,
 * then showAnswer colours the options, sets the result image, records the score and, when type is
 * 0, saves a wrongly answered word through newWordDao. setIsShow reports each answer or speech tap
 * to the listener and flags the group's last question. The lists passed in are shared, so answers
 * survive rebinds and are redrawn from myAnswers.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnChMateRecycleChildAdapter extends RecyclerView.Adapter<EnChMateRecycleChildAdapter.EnChMateViewHolder> {
    private Context context;
    private List<WordUtil> wordUtils;
    // answerIndexs 为正确答案的位置
    private Map<Integer, Integer> answerIndexs = new HashMap<>();
    // options 为选项的描述
    private List<List<String>> options;
    // 我的选项
    private List<Integer> myAnswers;
    // 是否显示过正确答案
    private List<Boolean> isAnserShow;
    // 哪种学习形式
    private int id;
    // 哪种学习形式
    private int type;
    private NewWordDao newWordDao;
    private List<Double> scores;
    private InterfaceUtils.OnClickWordPlay onClickWordPlay;

    public EnChMateRecycleChildAdapter(int id, NewWordDao newWordDao, int type, Context context, List<WordUtil> wordUtils,
                                       List<List<String>> options, List<Integer> myAnswers, List<Boolean> isAnserShow, List<Double> scores) {
        this.context = context;
        this.wordUtils = wordUtils;
        this.options = options;
        this.myAnswers = myAnswers;
        this.isAnserShow = isAnserShow;
        this.id = id;
        this.newWordDao = newWordDao;
        this.type = type;
        this.scores = scores;
        // Assumes options has at least as many entries as wordUtils, one option list per word.
        for (int i = 0; i < wordUtils.size(); i++) {
            answerIndexs.put(i, getAnswer(options.get(i), wordUtils.get(i)));
        }
    }

    /**
     * Returns the first matching option index, or -1 when none matches or id is neither 3 nor 4.
     * With id 4, an option like "run [rʌn]" and the phonogram "[rʌn]" becomes "run" after the
     * space and phonogram are removed, and it then matches the word name "run".
     */
    private int getAnswer(List<String> option, WordUtil wordUtil) {
        for (int i = 0; i < option.size(); i++) {
            // id 为页面
            if (id == 3) {
                // 翻译
                if (option.get(i).equals(wordUtil.getWordTranslate())) {
                    return i;
                }
            } else if (id == 4) {
                // wordName
                String op = option.get(i).replace(" " + wordUtil.getWordPhonogram(), "");
                String wo = wordUtil.getWordName();
                if (op.equals(wo)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public EnChMateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.translate_fragment, parent, false);
        EnChMateViewHolder enChMateViewHolder = new EnChMateViewHolder(view);
        return enChMateViewHolder;
    }

    @Override
    public void onBindViewHolder(final EnChMateViewHolder holder, final int position) {
        // Each option list must hold at least four strings, one per letter A to D.
        holder.questionA.setText("A、" + options.get(position).get(0));
        holder.questionB.setText("B、" + options.get(position).get(1));
        holder.questionC.setText("C、" + options.get(position).get(2));
        holder.questionD.setText("D、" + options.get(position).get(3));
        // With id 3 the word and its phonetic are asked for, and the options are translations.
        // With id 4 the translation is asked for, and the options are words.
        if (id == 3) {
            holder.wordPhonetic.setText(wordUtils.get(position).getWordPhonogram());
            holder.questionName.setText(wordUtils.get(position).getWordName());
        } else if (id == 4) {
            holder.questionName.setText(wordUtils.get(position).getWordTranslate());
        }
        holder.speechWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the speech area sends the same notification as answering, which includes
                // the group-finished flag on the last question.
                setClickValid(position);
            }
        });
        holder.questionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 marks an unanswered question. The guard makes the first choice final, and
                // later taps on any option do nothing.
                if (myAnswers.get(position) == -1) {
                    myAnswers.set(position, 0);
                    showAnswer(position, holder);
                    setIsShow(position);
                }
            }
        });
        holder.questionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myAnswers.get(position) == -1) {
                    myAnswers.set(position, 1);
                    showAnswer(position, holder);
                    setIsShow(position);
                }
            }
        });
        holder.questionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myAnswers.get(position) == -1) {
                    myAnswers.set(position, 2);
                    showAnswer(position, holder);
                    setIsShow(position);
                }
            }
        });
        holder.questionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myAnswers.get(position) == -1) {
                    myAnswers.set(position, 3);
                    showAnswer(position, holder);
                    setIsShow(position);
                }
            }
        });
        // Rebinding an answered question redraws its result; views are recycled, so text colours
        // are reset first.
        holder.questionA.setTextColor(holder.defaultColors);
        holder.questionB.setTextColor(holder.defaultColors);
        holder.questionC.setTextColor(holder.defaultColors);
        holder.questionD.setTextColor(holder.defaultColors);
        // A stored answer is shown again on rebind. The isAnserShow and scores checks inside
        // showAnswer stop the score toast from repeating.
        if (myAnswers.get(position) != -1) {
            showAnswer(position, holder);
        } else {
            holder.answerBg.setVisibility(View.GONE);
        }
    }

    private void setClickValid(int position) {
        setIsShow(position);
    }

    /**
     * 通知监听者播放单词,组内最后一题时要求显示组完成提示
     *
     * @param position
     */
    private void setIsShow(int position) {
        // The child list holds at most five words, so (position + 1) % 5 == 0 means the fifth
        // word. The second test covers a shorter last group: with two words, position 1 is last.
        if ((position + 1) % 5 == 0 || position == wordUtils.size() - 1) {
            if (onClickWordPlay != null) {
                onClickWordPlay.onClickedPlay(true);
            }
        } else {
            if (onClickWordPlay != null) {
                onClickWordPlay.onClickedPlay(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return wordUtils.size();
    }

    public static class EnChMateViewHolder extends RecyclerView.ViewHolder {
        private TextView wordPhonetic;
        private TextView questionName;
        private TextView questionA;
        private TextView questionB;
        private TextView questionC;
        private TextView questionD;
        private ImageView answerBg;
        private RelativeLayout speechWord;
        /**
         * Taken from option A before any colour change, and used to reset all four options when a
         * view is rebound.
         */
        private ColorStateList defaultColors;

        //构造函数
        public EnChMateViewHolder(View itemView) {
            super(itemView);
            questionA = (TextView) itemView.findViewById(R.id.question_a);
            questionB = (TextView) itemView.findViewById(R.id.question_b);
            questionC = (TextView) itemView.findViewById(R.id.question_c);
            questionD = (TextView) itemView.findViewById(R.id.question_d);
            defaultColors = questionA.getTextColors();
            wordPhonetic = (TextView) itemView.findViewById(R.id.word_phonetic);
            questionName = (TextView) itemView.findViewById(R.id.question_name);
            speechWord = (RelativeLayout) itemView.findViewById(R.id.speech_word);
            answerBg = (ImageView) itemView.findViewById(R.id.answer_bg);
        }
    }

    /**
     * 显示答案
     *
     * @param position
     * @param viewHolder
     */
    private void showAnswer(int position, EnChMateViewHolder viewHolder) {
        viewHolder.answerBg.setVisibility(View.VISIBLE);
        // Highlights the correct option. A -1 index matches no case, so nothing is highlighted.
        switch (answerIndexs.get(position)) {
            case 0:
                viewHolder.questionA.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                break;
            case 1:
                viewHolder.questionB.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                break;
            case 2:
                viewHolder.questionC.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                break;
            case 3:
                viewHolder.questionD.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                break;
        }
        // A correct answer sets isAnserShow and a score of 1.0 only once. The "+1" toast appears
        // only if the question had never been scored, that is, while it was still -1.
        if (myAnswers.get(position) == answerIndexs.get(position)) {
            if (!isAnserShow.get(position)) {
                isAnserShow.set(position, true);
                if (scores.get(position) == -1) {
                    Toast.makeText(context, "得分+1", Toast.LENGTH_SHORT).show();
                }
                scores.set(position, 1.0);
            }
            viewHolder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.answer_true));
        } else {
            // A wrong answer is scored 0.0 only if the question was never scored, so a score that
            // was already recorded stays as it is.
            if (scores.get(position) == -1) {
                Toast.makeText(context, "得分+0", Toast.LENGTH_SHORT).show();
                scores.set(position, 0.0);
            }
            viewHolder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.answer_error));
            // Marks the option the user picked in red, in addition to the correct one highlighted
            // above.
            switch (myAnswers.get(position)) {
                case 0:
                    viewHolder.questionA.setTextColor(ContextCompat.getColor(context, R.color.red));
                    break;
                case 1:
                    viewHolder.questionB.setTextColor(ContextCompat.getColor(context, R.color.red));
                    break;
                case 2:
                    viewHolder.questionC.setTextColor(ContextCompat.getColor(context, R.color.red));
                    break;
                case 3:
                    viewHolder.questionD.setTextColor(ContextCompat.getColor(context, R.color.red));
                    break;
            }
            // type == 0 时把答错的单词加入生词本
            if (type == 0) {
                newWordDao.insertOrReplace(wordUtils.get(position));
            }
        }
    }

    /**
     * Set by the parent after it creates this adapter, and needed for any play or group-finished
     * notification.
     */
    public void setOnClickWordPlay(InterfaceUtils.OnClickWordPlay onClickWordPlay) {
        this.onClickWordPlay = onClickWordPlay;
    }
}

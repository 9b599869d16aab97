/*
 * Lists the word options of a sentence exercise and marks which blank, if any, the learner filled
 * with each option. Each row is an OptionUtil whose candidate words are checked against every
 * learner answer in order. The first non-empty answer found among the row's candidates sets the
 * blank number and highlight, and after submitting sets a correct or red text colour. The id
 * passed in decides whether the text before "]" is stripped and whether the "more" button is
 * shown.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.OptionUtil;
import com.jalriren.cet6.utils.SpotReadSentenceWordUtil;

import java.util.List;

public class SpotReadSentenceWordChildFragmentListAdapter extends BaseAdapter {
    private Context context;
    private List<OptionUtil> options;
    private List<String> myAnswers;
    private List<String> answers;
    /**
     * Zero keeps the full option text and shows the "more" button; any other value strips the
     * prefix and hides the button.
     */
    private int id;
    private String[] optionHead = {"A、", "B、", "C、", "D、", "E、", "F、"};
    private SpotReadSentenceWordUtil spotReadSentenceWordUtil;

    /**
     * The answer lists are taken from the util only when it is non-null; getView reads them on
     * every row, so a util is needed before the list is drawn.
     */
    public SpotReadSentenceWordChildFragmentListAdapter(Context context, int id, List<OptionUtil> options, SpotReadSentenceWordUtil spotReadSentenceWordUtil) {
        this.context = context;
        this.id = id;
        this.options = options;
        this.spotReadSentenceWordUtil = spotReadSentenceWordUtil;
        if (spotReadSentenceWordUtil != null) {
            myAnswers = spotReadSentenceWordUtil.getMyAnswers();
            answers = spotReadSentenceWordUtil.getAnswers();
        }
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        return options.get(i).getOptin();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        if (view == null) {
            holderView = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout.spot_read_sentence_word_fragment_option_adapter, viewGroup, false);
            holderView.tv = (TextView) view.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_tv);
            holderView.optionMore = (Button) view.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_option_more);
            holderView.answerIndexTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_answer_index);
            holderView.optionBg = (RelativeLayout) view.findViewById(R.id.spot_read_sentence_word_fragment_option_list_adapter_bg);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        String option = options.get(i).getOptin();
        if (id != 0) {
            // Keeps the text after the first "]"; for example "[n.]apple" becomes "apple", and
            // text with no "]" stays whole.
            option = option.substring(option.indexOf("]") + 1, option.length());
            holderView.optionMore.setVisibility(View.GONE);
        } else {
            holderView.optionMore.setVisibility(View.VISIBLE);
            holderView.optionMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (optionMoreItemClickListenser != null) {
                        optionMoreItemClickListenser.onOptionMoreClick(i);
                    }
                }
            });
        }
        // Resets the colour first so a recycled row does not keep the colour of a row it showed
        // before.
        holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
        boolean isContainsMyAnswer = false;
        // The first blank j whose answer is in this row wins; its number j + 1 is shown, so blank
        // 0 shows "1". Empty answers are skipped.
        for (int j = 0; j < myAnswers.size(); j++) {
            String myAnswer = myAnswers.get(j);
            if (TextUtils.isEmpty(myAnswer)) {
                continue;
            } else {
                // The answer is tested both as typed and lowercased against the row's candidate
                // words.
                if (options.get(i).getOptions().contains(myAnswer.toLowerCase()) || options.get(i).getOptions().contains(myAnswer)) {
                    isContainsMyAnswer = true;
                    holderView.answerIndexTv.setText(String.valueOf(j + 1));
                    if (spotReadSentenceWordUtil.isSubmit()) {
                        // The blank's correct answer is compared with the learner's answer
                        // ignoring spaces and case; a match uses the title bar colour, otherwise
                        // red.
                        if (answers.get(j).replace(" ", "").toLowerCase().equals(myAnswer.replace(" ", "").toLowerCase())) {
                            holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        } else {
                            holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                        }
                    }
                    break;
                } else {
                    continue;
                }
            }
        }
        if (isContainsMyAnswer) {
            holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
        } else {
            // Rows not chosen for any blank get the gray background and an empty blank number.
            holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_gray_shape));
            holderView.answerIndexTv.setText(String.valueOf(""));
        }
        // The labels run from A to F, so at most six options can be shown.
        holderView.tv.setText(optionHead[i] + option);
        return view;
    }

    private class HolderView {
        TextView tv;
        TextView answerIndexTv;
        Button optionMore;
        RelativeLayout optionBg;
    }

    /**
     * "More" clicks on rows report the row position here; when it is null they are ignored.
     */
    private OnOptionMoreItemClickListenser optionMoreItemClickListenser;

    public void setOptionMoreItemClickListenser(OnOptionMoreItemClickListenser optionMoreItemClickListenser) {
        this.optionMoreItemClickListenser = optionMoreItemClickListenser;
    }

    public interface OnOptionMoreItemClickListenser {
        void onOptionMoreClick(int position);
    }
}

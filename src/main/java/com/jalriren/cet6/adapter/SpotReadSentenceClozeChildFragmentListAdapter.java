/*
 * Shows the answer options for one blank of a sentence cloze exercise and colours each row by the
 * learner's answer. Each call reads the speed setting from Utils (0, 1 or 2), which picks which
 * option list, answer list and submit flag of the shared SpotReadSentenceClozeUtil are used. Call
 * initData first to load the current blank, its options and the learner's answers;
 * initSelcePosition then switches to another blank and redraws. Speed 1 rows are plain strings,
 * while speed 0 and 2 rows are OptionUtil groups of candidate words with a "more" button that
 * reports the row position to a registered listener.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.OptionUtil;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtil;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

public class SpotReadSentenceClozeChildFragmentListAdapter extends BaseAdapter {
    private Context context;
    private List<String> options; // used when speed is 1
    private List<OptionUtil> optionUtils; // used when speed is 0 or 2
    /**
     * Correct answers, one per blank, indexed by selectPosition; every speed uses the same list.
     */
    private List<String> answers;
    /**
     * The learner's answers for the current speed, one per blank; getView reads the entry at
     * selectPosition, so initData must run before the list is drawn.
     */
    private List<String> myAnswers;
    private SpotReadSentenceClozeUtil spotReadSentenceClozeUtil;
    private String[] optionHead = {"A、", "B、", "C、", "D、", "E、", "F、"};
    private OnOptionMoreItemClickListenser optionMoreItemClickListenser;
    /**
     * Index of the blank whose options are shown; it picks both the option list and the answer
     * entries.
     */
    private int selectPosition;

    /**
     * initData runs only when the util is non-null; with a null util, the lists stay null and
     * getCount returns 0.
     */
    public SpotReadSentenceClozeChildFragmentListAdapter(Context context, SpotReadSentenceClozeUtil spotReadSentenceClozeUtil) {
        this.context = context;
        this.spotReadSentenceClozeUtil = spotReadSentenceClozeUtil;
        if (spotReadSentenceClozeUtil != null) {
            initData();
        }
    }

    @Override
    public int getCount() {
        // Uses the same speed test as initData, so the setting must not change between loading and
        // counting, or the wrong list is sized.
        int size;
        if (Utils.getSpotReadClozeSpeed(context) == 1) {
            size = options == null ? 0 : options.size();
        } else {
            size = optionUtils == null ? 0 : optionUtils.size();
        }
        return size;
    }

    @Override
    public Object getItem(int i) {
        // Returns the option text without its "A、" label, or null when the list for the current
        // speed is not loaded.
        String optionText = null;
        if (Utils.getSpotReadClozeSpeed(context) == 1) {
            if (options != null) {
                optionText = options.get(i).trim();
            }
        } else {
            if (optionUtils != null) {
                optionText = optionUtils.get(i).getOptin();
                // Keeps only the text before the first "[" and trims it; for example "give up
                // [phr.]" becomes "give up".
                optionText = optionText.substring(0, optionText.indexOf("[")).trim();
            }
        }
        return optionText;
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
        // Matching below ignores case and spaces, so "Give Up" and "giveup" count as the same
        // answer.
        String myAnswer = myAnswers.get(selectPosition);
        String optionText;
        if (Utils.getSpotReadClozeSpeed(context) == 1) {
            holderView.optionMore.setVisibility(View.GONE);
            optionText = options.get(i);
            boolean isSubmit = spotReadSentenceClozeUtil.isSubmit();
            // After submitting, the correct option gets the title bar colour and the learner's
            // wrong pick turns red; because the correct check comes first, a right pick shows as
            // correct, not red. Before submitting, only the learner's pick is highlighted.
            if (isSubmit) {
                String answer = answers.get(selectPosition);
                if (optionText.toLowerCase().replace(" ", "").equals(answer.toLowerCase().replace(" ", ""))) {
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                } else if (optionText.toLowerCase().replace(" ", "").equals(myAnswer.toLowerCase().replace(" ", ""))) {
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                } else {
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_gray_shape));
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }
            } else {
                if (optionText.toLowerCase().replace(" ", "").equals(myAnswer.toLowerCase().replace(" ", ""))) {
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                } else {
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_gray_shape));
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }
            }
        } else {
            // Final copy of the position for the click listener below; the listener is replaced on
            // every bind, so a recycled row always reports its current position.
            final int position = i;
            holderView.optionMore.setVisibility(View.VISIBLE);
            holderView.optionMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (optionMoreItemClickListenser != null) {
                        optionMoreItemClickListenser.onOptionMoreClick(position);
                    }
                }
            });
            boolean isSubmit;
            // Speed 2 shows the whole trimmed text and uses isSubmit3; speed 0 cuts the text at
            // the first "[" and uses isSubmit2.
            if (Utils.getSpotReadClozeSpeed(context) == 2) {
                optionText = optionUtils.get(i).getOptin().trim();
                isSubmit = spotReadSentenceClozeUtil.isSubmit3();
            } else {
                optionText = optionUtils.get(i).getOptin();
                optionText = optionText.substring(0, optionText.indexOf("[")).trim();
                isSubmit = spotReadSentenceClozeUtil.isSubmit2();
            }
            if (isSubmit) {
                String answer = answers.get(selectPosition);
                boolean isContainsMyAnswer = false;
                // A grouped row counts as matching when any of its candidate words equals the
                // answer, so one row can stand for several spellings.
                List<String> options = optionUtils.get(i).getOptions();
                for (String option : options) {
                    if (option.toLowerCase().replace(" ", "").equals(answer.toLowerCase().replace(" ", ""))) {
                        isContainsMyAnswer = true;
                        break;
                    }
                }
                // If the row holds the correct answer it is marked correct; otherwise it is
                // searched again for the learner's answer to decide between red and gray.
                if (isContainsMyAnswer) {
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                } else {
                    isContainsMyAnswer = false;
                    for (String option : options) {
                        if (option.toLowerCase().replace(" ", "").equals(myAnswer.toLowerCase().replace(" ", ""))) {
                            isContainsMyAnswer = true;
                            break;
                        }
                    }
                    if (isContainsMyAnswer) {
                        holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
                        holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                    } else {
                        holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_gray_shape));
                        holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                    }
                }
            } else {
                boolean isContainsMyAnswer = false;
                List<String> options = optionUtils.get(i).getOptions();
                for (String option : options) {
                    if (option.toLowerCase().replace(" ", "").equals(myAnswer.toLowerCase().replace(" ", ""))) {
                        isContainsMyAnswer = true;
                        break;
                    }
                }
                if (isContainsMyAnswer) {
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
                } else {
                    holderView.optionBg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_gray_shape));
                    holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }
            }
        }
        // The labels run from A to F, so a blank can show at most six options.
        holderView.tv.setText(optionHead[i] + optionText);
        return view;
    }

    /**
     * Holds the row's child views so a recycled row skips findViewById.
     */
    private class HolderView {
        TextView tv;
        TextView answerIndexTv;
        Button optionMore;
        RelativeLayout optionBg;
    }

    /**
     * Switches to another blank: it reloads only the option list for the current speed, keeps the
     * loaded answers, and redraws.
     */
    public void initSelcePosition(int position) {
        selectPosition = position;
        if (Utils.getSpotReadClozeSpeed(context) == 0) {
            optionUtils = spotReadSentenceClozeUtil.getOptions2().get(position);
        } else if (Utils.getSpotReadClozeSpeed(context) == 1) {
            options = spotReadSentenceClozeUtil.getOptions().get(position);
        } else if (Utils.getSpotReadClozeSpeed(context) == 2) {
            optionUtils = spotReadSentenceClozeUtil.getOptions3().get(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Loads the saved blank index, its option list and the learner's answers for the current
     * speed, then the shared correct answers. If the speed is not 0, 1 or 2, only the correct
     * answers are loaded.
     */
    public void initData() {
        if (Utils.getSpotReadClozeSpeed(context) == 0) {
            selectPosition = spotReadSentenceClozeUtil.getSelectOption2();
            optionUtils = spotReadSentenceClozeUtil.getOptions2().get(selectPosition);
            myAnswers = spotReadSentenceClozeUtil.getMyAnswers2();
        } else if (Utils.getSpotReadClozeSpeed(context) == 1) {
            selectPosition = spotReadSentenceClozeUtil.getSelectOption();
            options = spotReadSentenceClozeUtil.getOptions().get(selectPosition);
            myAnswers = spotReadSentenceClozeUtil.getMyAnswers();
        } else if (Utils.getSpotReadClozeSpeed(context) == 2) {
            selectPosition = spotReadSentenceClozeUtil.getSelectOption3();
            optionUtils = spotReadSentenceClozeUtil.getOptions3().get(selectPosition);
            myAnswers = spotReadSentenceClozeUtil.getMyAnswers3();
        }
        this.answers = spotReadSentenceClozeUtil.getAnswers();
    }


    /**
     * A null listener makes "more" clicks do nothing.
     */
    public void setOptionMoreItemClickListenser(OnOptionMoreItemClickListenser optionMoreItemClickListenser) {
        this.optionMoreItemClickListenser = optionMoreItemClickListenser;
    }

    public interface OnOptionMoreItemClickListenser {
        void onOptionMoreClick(int position);
    }
}

/*
 * Shows a list of cloze sentences, one row per SpotReadSentenceClozeUtil, with each row's title
 * tokens laid out in a TagFlowLayout; tokens containing "___" are blanks and the rest are plain
 * words. spotReadClozeSpeed picks which of the item's three sets of submit flag, right flag and
 * user answers is read, so every lookup in getView branches on it the same way. titlePosition
 * marks the current row and emptyPosition the current blank in it, and both drive the highlight
 * colours and frames. Tapping a token reports the row and blank index through
 * OnTagItemClickLisenter, and the init* setters change mode or position and then rebind every row.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtil;
import com.jalriren.cet6.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class CustomClozeTitleAdapter extends BaseAdapter {
    private Context context;
    private List<SpotReadSentenceClozeUtil> clozeUtils;
    /**
     * titlePosition is a row index compared with getView's i; emptyPosition is a blank index in
     * the numbering getAnswerPosition returns, not a token index.
     */
    private int titlePosition, emptyPosition;
    /**
     * spotReadClozeSpeed 0 reads the *2 accessors, 1 the unsuffixed ones, and any other value the
     * *3 ones; lrcType 0 to 3 picks which sentence text is shown under the current submitted row.
     */
    private int spotReadClozeSpeed, lrcType;

    public CustomClozeTitleAdapter(Context context, List<SpotReadSentenceClozeUtil> clozeUtils, int titlePosition, int emptyPosition
            , int spotReadClozeSpeed, int lrcType) {
        this.context = context;
        this.clozeUtils = clozeUtils;
        this.emptyPosition = emptyPosition;
        this.titlePosition = titlePosition;
        this.spotReadClozeSpeed = spotReadClozeSpeed;
        this.lrcType = lrcType;
    }

    @Override
    public int getCount() {
        return clozeUtils != null ? clozeUtils.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return clozeUtils != null ? clozeUtils.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // A recycled row reuses its ViewHolder, so everything below must set every visual state
        // explicitly or stale colours from another row would remain.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.custom_cloze_title_adapter, viewGroup, false);
            viewHolder.tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.custom_cloze_title_adapter_tag);
            viewHolder.lrcTv = (TextView) view.findViewById(R.id.custom_cloze_title_adapter_lrc_tv);
            viewHolder.answerBg = (LinearLayout) view.findViewById(R.id.custom_cloze_title_adapter_bg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // A fresh TagAdapter is installed on every bind, so recycled rows rebuild all their token
        // views from this row's titles; the anonymous class reads row i through the final
        // parameter.
        viewHolder.tagFlowLayout.setAdapter(new TagAdapter<String>(clozeUtils.get(i).getTitles()) {
            @Override
            public View getView(FlowLayout parent, int position, String t) {
                boolean isSubmit, isRight;
                SpotReadSentenceClozeUtil spotReadSentenceClozeUtil = clozeUtils.get(i);
                View view = LayoutInflater.from(context).inflate(R.layout.spot_read_sentence_word_fragment_grid_adapter,
                        parent, false);
                TextView titleTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_title);
                TextView answerView = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_view);
                TextView answerTv = (TextView) view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_answer);
                String nowMyAnswer = "";
                // The same three-way speed branch picks the submit flag, right flag and answer
                // list; the answer list is indexed by blank number, not token position.
                if (spotReadClozeSpeed == 0) {
                    isSubmit = spotReadSentenceClozeUtil.isSubmit2();
                    isRight = spotReadSentenceClozeUtil.isRight2();
                    // Only blank tokens have an entry in the answer list, so plain words skip the
                    // lookup and keep an empty nowMyAnswer.
                    if (spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                        nowMyAnswer = spotReadSentenceClozeUtil.getMyAnswers2().get(getAnswerPosition(spotReadSentenceClozeUtil
                                , position));
                    }

                } else if (spotReadClozeSpeed == 1) {
                    isSubmit = spotReadSentenceClozeUtil.isSubmit();
                    isRight = spotReadSentenceClozeUtil.isRight();
                    if (spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                        nowMyAnswer = spotReadSentenceClozeUtil.getMyAnswers().get(getAnswerPosition(spotReadSentenceClozeUtil
                                , position));
                    }
                } else {
                    isSubmit = spotReadSentenceClozeUtil.isSubmit3();
                    isRight = spotReadSentenceClozeUtil.isRight3();
                    if (spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                        nowMyAnswer = spotReadSentenceClozeUtil.getMyAnswers3().get(getAnswerPosition(spotReadSentenceClozeUtil
                                , position));
                    }
                }
                if (t.contains("___")) {
                    // The correct answer uses the same blank numbering, e.g. titles
                    // ["I","___","go","___"] at position 3 read answers index 1.
                    String answer = spotReadSentenceClozeUtil.getAnswers().get(getAnswerPosition(spotReadSentenceClozeUtil, position));
                    if (isSubmit) {
                        // After submission an empty answer is replaced by a fixed placeholder
                        // label, so the blank shows text instead of staying empty.
                        if (TextUtils.isEmpty(nowMyAnswer)) {
                            nowMyAnswer = "未填写";
                        }
                        // When the whole sentence is marked right, every blank takes the correct
                        // colour and the answer views stay hidden without comparing individual
                        // blanks.
                        if (isRight) {
                            answerView.setVisibility(View.GONE);
                            answerTv.setVisibility(View.GONE);
                            titleTv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                        } else {
                            String myAsnwer = "";
                            if (spotReadClozeSpeed == 0) {
                                myAsnwer = spotReadSentenceClozeUtil.getMyAnswers2().get(getAnswerPosition(spotReadSentenceClozeUtil,
                                        position));
                            } else if (spotReadClozeSpeed == 1) {
                                myAsnwer = spotReadSentenceClozeUtil.getMyAnswers().get(getAnswerPosition(spotReadSentenceClozeUtil
                                        , position));
                            } else {
                                myAsnwer = spotReadSentenceClozeUtil.getMyAnswers3().get(getAnswerPosition(spotReadSentenceClozeUtil
                                        , position));
                            }
                            // For a sentence marked wrong, each blank is judged on its own by
                            // comparing the user's answer and the correct one after both pass
                            // through Utils.getTureAnswerString, so correct blanks in a wrong
                            // sentence still show the correct colour.
                            if (Utils.getTureAnswerString(myAsnwer).equals(Utils.getTureAnswerString(answer))) {
                                titleTv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                                answerView.setVisibility(View.GONE);
                                answerTv.setVisibility(View.GONE);
                            } else {
                                // A wrong blank turns red and shows the answer views, which then
                                // carry the correct answer set just below.
                                titleTv.setTextColor(ContextCompat.getColor(context, R.color.red));
                                answerView.setVisibility(View.VISIBLE);
                                answerTv.setVisibility(View.VISIBLE);
                            }
                            answerTv.setText(answer);
                        }
                    } else {
                        // Before submission no answer is revealed and blanks use the unsubmitted
                        // colour.
                        answerView.setVisibility(View.GONE);
                        answerTv.setVisibility(View.GONE);
                        titleTv.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
                    }
                    // The main-colour frame marks exactly one blank: the one whose blank number
                    // equals emptyPosition in the row equal to titlePosition.
                    if (getAnswerPosition(spotReadSentenceClozeUtil, position) == emptyPosition && titlePosition == i) {
                        titleTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_main_color));
                        answerTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_main_color));
                        answerView.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_main_color));
                    } else {
                        titleTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
                        answerTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
                        answerView.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
                    }
                    // An empty blank shows spaces so the token keeps some width for its
                    // bottom-frame background and stays tappable.
                    if (TextUtils.isEmpty(nowMyAnswer)) {
                        titleTv.setText("        ");
                    } else {
                        titleTv.setText(nowMyAnswer);
                    }
                } else {
                    // Plain words get a transparent frame and gray text, and show the token text
                    // itself.
                    titleTv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
                    titleTv.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_transparent));
                    answerView.setVisibility(View.GONE);
                    answerTv.setVisibility(View.GONE);
                    titleTv.setText(t);
                }
                return view;
            }
        });
        viewHolder.tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                SpotReadSentenceClozeUtil spotReadSentenceClozeUtil = clozeUtils.get(i);
                // A blank reports its blank number; any other token reports -1, and with no
                // listener set the tap does nothing.
                if (null != onTagItemClickLisenter && spotReadSentenceClozeUtil.getTitles().get(position).contains("___")) {
                    onTagItemClickLisenter.onTagItemClickLisenter(i, getAnswerPosition(spotReadSentenceClozeUtil, position));
                } else if (null != onTagItemClickLisenter) {
                    onTagItemClickLisenter.onTagItemClickLisenter(i, -1);
                }
                return false;
            }
        });
        // The current row gets a coloured background and others are set transparent, which also
        // clears a recycled row's highlight.
        if (titlePosition == i) {
            viewHolder.answerBg.setBackgroundColor(ContextCompat.getColor(context, R.color.FFB6C1));
        } else {
            viewHolder.answerBg.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
        SpotReadSentenceClozeUtil spotReadSentenceClozeUtil = clozeUtils.get(i);
        boolean isSubmit;
        // The row's submit flag is chosen by the same speed rule as inside the tag adapter.
        if (spotReadClozeSpeed == 0) {
            isSubmit = spotReadSentenceClozeUtil.isSubmit2();
        } else if (spotReadClozeSpeed == 1) {
            isSubmit = spotReadSentenceClozeUtil.isSubmit();
        } else {
            isSubmit = spotReadSentenceClozeUtil.isSubmit3();
        }
        // The sentence text appears only under the current row once it is submitted; all other
        // rows hide it.
        if (isSubmit && titlePosition == i) {
            String lrc = "";
            // An lrcType outside 0 to 3 leaves lrc empty, so only the sentence id is passed to
            // Utils.getSpanned.
            switch (lrcType) {
                case 0:
                    lrc = spotReadSentenceClozeUtil.getEnLrc();
                    break;
                case 1:
                    lrc = spotReadSentenceClozeUtil.getNewWordLrc();
                    break;
                case 2:
                    lrc = spotReadSentenceClozeUtil.getNotesLrc();
                    break;
                case 3:
                    lrc = spotReadSentenceClozeUtil.getCnLrc();
                    break;
                default:
                    break;
            }
            viewHolder.lrcTv.setText(Utils.getSpanned(lrc + spotReadSentenceClozeUtil.getSentenceId()));
            viewHolder.lrcTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lrcTv.setVisibility(View.GONE);
        }
        return view;
    }

    // Index of the blank ("___") among all blank titles that the given title position refers to
    private int getAnswerPosition(SpotReadSentenceClozeUtil spotReadSentenceClozeUtil, int seleceTitlePosition) {
        // Counts blanks before the given token: titles ["___","a","___"] with position 2 returns
        // 1. For a non-blank position the loop never returns early and yields the total blank
        // count, here 2, so callers only pass blank positions.
        int anserPosition = 0;
        for (int j = 0; j < spotReadSentenceClozeUtil.getTitles().size(); j++) {
            if (spotReadSentenceClozeUtil.getTitles().get(j).contains("___")) {
                if (j == seleceTitlePosition)
                    return anserPosition;
                anserPosition++;
            }
        }
        return anserPosition;
    }

    /**
     * Holds the row's views so a recycled row skips findViewById.
     */
    private class ViewHolder {
        private TagFlowLayout tagFlowLayout;
        private TextView lrcTv;
        private LinearLayout answerBg;
    }

    /**
     * position is the row index; answerPosition is the blank number or -1 for a plain word.
     */
    public interface OnTagItemClickLisenter {
        public void onTagItemClickLisenter(int position, int answerPosition);
    }

    private OnTagItemClickLisenter onTagItemClickLisenter;

    public void setOnTagItemClickLisenter(OnTagItemClickLisenter onTagItemClickLisenter) {
        this.onTagItemClickLisenter = onTagItemClickLisenter;
    }

    /**
     * Moves the highlight to another row and blank; rebinding every row updates both the old and
     * the new highlight.
     */
    public void initPosition(int titlePosition, int emptyPosition) {
        this.titlePosition = titlePosition;
        this.emptyPosition = emptyPosition;
        notifyDataSetChanged();
    }

    /**
     * Changes which sentence text the current submitted row shows.
     */
    public void initLrcType(int lrcType) {
        this.lrcType = lrcType;
        notifyDataSetChanged();
    }
    /**
     * Switches to another answer set, so submit flags, answers and colours are all read again from
     * the chosen set.
     */
    public void initSpotReadClozeSpeed(int spotReadClozeSpeed) {
        this.spotReadClozeSpeed = spotReadClozeSpeed;
        notifyDataSetChanged();
    }
}

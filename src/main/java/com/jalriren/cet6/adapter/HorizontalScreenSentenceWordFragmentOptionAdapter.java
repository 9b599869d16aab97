/*
 * Lists up to six lettered choices for an ordering question in which the user picks options in
 * sequence. userAnswer holds the picked option indices in pick order, and answer holds the correct
 * indices in correct order. Each row shows its pick number; after submission it also shows a
 * colored frame and the number it should have had. Pick numbers slide and fade in or out when a
 * row's pick state changes. Correct positions fade in one after another unless the adapter was
 * created already submitted. The owner pushes new state through initData, which redraws all rows.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Log;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

public class HorizontalScreenSentenceWordFragmentOptionAdapter extends BaseAdapter {

    private List<WordUtil> wordUtils;
    private int fragmentType;
    private List<Integer> userAnswer;
    private List<Integer> answer;
    /**
     * Row labels are indexed by position, so wordUtils may hold at most six entries.
     */
    private String[] options = {"A、", "B、", "C、", "D、","E、", "F、"};
    private Context context;
    private boolean isSubmit;//是否提交
    /**
     * Set only by the constructor and never changed by initData; when true, the result numbers
     * appear without the staggered fade.
     */
    private boolean initSubmit;//初始化是否提交的变量

    public HorizontalScreenSentenceWordFragmentOptionAdapter(Context context, int fragmentType,List<WordUtil> wordUtils
            , List<Integer> userAnswer, List<Integer> answer, boolean isSubmit) {
        this.context = context;
        this.fragmentType = fragmentType;
        this.wordUtils = wordUtils;
        this.userAnswer = userAnswer;
        this.answer = answer;
        this.initSubmit = isSubmit;
        this.isSubmit = isSubmit;
    }

    @Override
    public int getCount() {
        return wordUtils != null ? wordUtils.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.horizontal_screen_sentence_word_fragment_option_adapter, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.userAnswerPositionTv = (TextView) view.findViewById(R.id.answer_position);
            viewHolder.optionNameTv = (TextView) view.findViewById(R.id.option_title);
            viewHolder.answerPositionTv = (TextView) view.findViewById(R.id.user_answer_position);
            viewHolder.answerBg = (RelativeLayout) view.findViewById(R.id.answer_bg);
            //先测量View
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // Measuring once at inflation with unspecified size gives the pick number a measured
            // width even while it is hidden and not laid out. The slide animations below read that
            // width.
            viewHolder.userAnswerPositionTv.measure(w, h);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        /**填充数据*/
        String optionName;
        // Type 0 shows name, phonetic text and translation; any other type shows only the
        // translation.
        if (fragmentType == 0){
            optionName = wordUtils.get(i).getWordName()+ " " +wordUtils.get(i).getWordPhonogram()+ " "+wordUtils.get(i).getWordTranslate();
        }else {
            optionName = wordUtils.get(i).getWordTranslate();
        }
        viewHolder.optionNameTv.setText(options[i] + optionName);
        // The length counts only optionName, not the letter prefix; 37 characters or more drops
        // the size from 16sp to 14sp.
        if (optionName.length() >= 37){
            viewHolder.optionNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        }else {
            viewHolder.optionNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        }
        /**判断是否选中*/
        if (userAnswer.contains(i)) {//判断用户是否已经选择了答案，负责隐藏
            // The pick number is the 1-based pick order: with userAnswer [3, 0], row 3 shows 1 and
            // row 0 shows 2.
            viewHolder.userAnswerPositionTv.setText(String.valueOf(userAnswer.indexOf(i) + 1));
            // Animations run only when visibility actually flips, so a redraw of an unchanged row
            // does not replay them. Showing the number slides the name in from width pixels to the
            // left and fades the number in.
            if (viewHolder.userAnswerPositionTv.getVisibility() != View.VISIBLE){
                viewHolder.userAnswerPositionTv.setVisibility(View.VISIBLE);
                int width = viewHolder.userAnswerPositionTv.getMeasuredWidth();
                viewHolder.optionNameTv.startAnimation(getTranslateAnimation(0,width));
                viewHolder.userAnswerPositionTv.startAnimation(getAlphaAnimation(0));
            }

        } else {
            viewHolder.userAnswerPositionTv.setText("");
            // Hiding the number slides the name in from width pixels to the right, since
            // getTranslateAnimation starts at minus its argument, and fades the number out.
            if (viewHolder.userAnswerPositionTv.getVisibility() == View.VISIBLE){
                viewHolder.userAnswerPositionTv.setVisibility(View.GONE);
                int width = viewHolder.userAnswerPositionTv.getMeasuredWidth();
                viewHolder.optionNameTv.startAnimation(getTranslateAnimation(0,-width));
                viewHolder.userAnswerPositionTv.startAnimation(getAlphaAnimation2(0));
            }
        }


        /**判断是否提交*/
        if (isSubmit) {
            boolean user = userAnswer.contains(i);//判断该选项是不是用户选择的
            boolean as = answer.contains(i);//判断该选项是不是答案选项
            // A row counts as correct only if it is picked and sits at the same place in both
            // lists. With answer [2, 0, 1] and userAnswer [2, 1, 0], row 2 is correct. Rows 0 and
            // 1 fall to the error branch and show their correct numbers, 2 and 3.
            if (as && user&&userAnswer.indexOf(i)==answer.indexOf(i)) {//判断是不是和答案匹配
                viewHolder.answerPositionTv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                viewHolder.answerPositionTv.setVisibility(View.VISIBLE);
                viewHolder.answerPositionTv.setText(String.valueOf(answer.indexOf(i) + 1));
                viewHolder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_true));
                viewHolder.answerPositionTv.setVisibility(View.VISIBLE);
                // Each number fades in after a delay of 500 ms per place in the answer. With
                // answer [2, 0, 1], the numbers appear on rows 2, 0 and 1 at 0, 500 and 1000 ms.
                if (!initSubmit)
                viewHolder.answerPositionTv.startAnimation(getAlphaAnimation(answer.indexOf(i)*500));

            } else if (!as && !user) {//判断是不是答案选项或者用户选择的选项，都不是的话
                // Rows that are neither correct nor picked keep the default frame and show no
                // number.
                viewHolder.answerPositionTv.setVisibility(View.GONE);
                viewHolder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_default));
            }else {
                // Remaining rows get the error frame. A correct option picked at the wrong place,
                // or not picked at all, shows the number it belongs at. A picked option that is
                // not in answer shows no number.
                if (as){
                    viewHolder.answerPositionTv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                    viewHolder.answerPositionTv.setVisibility(View.VISIBLE);
                    viewHolder.answerPositionTv.setText(String.valueOf(answer.indexOf(i) + 1));
                    if (!initSubmit)
                    viewHolder.answerPositionTv.startAnimation(getAlphaAnimation(answer.indexOf(i) * 500));
                }else {
                    viewHolder.answerPositionTv.setVisibility(View.GONE);
                }
                viewHolder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_error));
            }
        } else {
            // Before submission the frame is reset and the result number hidden, because row views
            // may be reused.
            viewHolder.answerPositionTv.setVisibility(View.GONE);
            viewHolder.answerBg.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_default));
        }


        return view;
    }



    class ViewHolder {
        TextView userAnswerPositionTv;
        TextView optionNameTv;
        TextView answerPositionTv;
        RelativeLayout answerBg;
    }

    private TranslateAnimation getTranslateAnimation(int setStartOffset,int width) {
        Log.d("width","width="+width);
        // Moves from width pixels left of its resting place back to it over 500 ms; a negative
        // width starts it to the right.
        TranslateAnimation translateAnimation = new TranslateAnimation(-width, 0, 0, 0);//移动动画
        translateAnimation.setDuration(500);//设置动画时间
        translateAnimation.setStartOffset(setStartOffset);//设置开始时间
        return translateAnimation;
    }

    private AlphaAnimation getAlphaAnimation(int setStartOffset) {
        // Fades in over 500 ms after the given delay; getAlphaAnimation2 is the matching fade-out.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);//透明度动画
        alphaAnimation.setDuration(500);//设置动画时间
        alphaAnimation.setStartOffset(setStartOffset);//设置开始时间
        return alphaAnimation;
    }
    private AlphaAnimation getAlphaAnimation2(int setStartOffset) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);//透明度动画
        alphaAnimation.setDuration(500);//设置动画时间
        alphaAnimation.setStartOffset(setStartOffset);//设置开始时间
        return alphaAnimation;
    }

    public void initData(boolean isSubmit, List<Integer> userAnswer, List<Integer> answer) {
        // Replaces both lists. On redraw, the pick-number animations run on rows whose pick state
        // differs from what their view last showed.
        this.isSubmit = isSubmit;
        this.userAnswer = userAnswer;
        this.answer = answer;
        notifyDataSetChanged();
    }
}

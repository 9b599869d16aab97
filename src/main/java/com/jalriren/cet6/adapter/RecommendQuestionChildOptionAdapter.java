/*
 * Renders the answer options of one multiple-choice question, labelling each with a letter from
 * Utils.get26Letter() by index. Before submit, only the user's pick is marked, by its background.
 * After submit, the correct option turns the title-bar colour and, when times is non-empty, shows
 * its mark and horn. A wrong user pick turns red and the rest stay grey. A separate animPosition
 * starts the horn's frame animation on one row and stops it on all others.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

public class RecommendQuestionChildOptionAdapter extends BaseAdapter {

    private Context context;

    private List<String> options;//选项

    /**
     * -1 or any index outside the options means no row gets the selected background.
     */
    private int userAnswer;//用户选择的选项下标

    private String answer;//正确的答案

    private boolean isSubmit;//是否已提交

    /**
     * Row whose horn animates; -1 means none.
     */
    private int animPosition = -1;

    private List<String> times;

    /**
     * 题目选项适配器
     * @param options 选项
     * @param userAnswer 用户选择的选项下标
     * @param answer 正确的答案
     * @param isSubmit 是否已提交
     */
    public RecommendQuestionChildOptionAdapter(Context context,
                                               List<String> options,
                                               int userAnswer,
                                               String answer,
                                               boolean isSubmit,
                                               List<String> times){
        this.context = context;
        this.options = options;
        this.userAnswer = userAnswer;
        this.answer = answer;
        this.isSubmit = isSubmit;
        this.times = times;
    }

    @Override
    public int getCount() {
        return options.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        HolderView holderView;
        if (convertView == null){
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.recommend_question_child_option_adapter,viewGroup,false);
            holderView.tv = convertView.findViewById(R.id.sentence_fragment_list_adapter_tv);
            holderView.iv = convertView.findViewById(R.id.sentence_fragment_list_adapter_iv);
            holderView.bg = convertView.findViewById(R.id.recommend_question_child_option_bg);
            holderView.horn = convertView.findViewById(R.id.recommend_question_child_option_horn);
            convertView.setTag(holderView);
        }else {
            holderView = (HolderView) convertView.getTag();
        }

        holderView.tv.setText(String.valueOf(Utils.get26Letter()[position] + "." + options.get(position)));

        if (userAnswer == position){
            holderView.bg.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
        }else {
            holderView.bg.setBackground(ContextCompat.getDrawable(context,R.drawable.f4f4f4_gray_shape));
        }

        // The horn's background must be an AnimationDrawable. Rows are recycled, so a row that is
        // no longer the animated one is stopped and reset to frame 0, or a reused view would keep
        // playing.
        AnimationDrawable animationDrawable = (AnimationDrawable) holderView.horn.getBackground();
        if (animPosition == position){
            if(!animationDrawable.isRunning()){
                animationDrawable.start();
            }
        }else{
            if (animationDrawable.isRunning()){
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        }

        if (isSubmit){
            // The user's own pick turns the title-bar colour if its letter matches the answer,
            // compared case-insensitively after trimming. Otherwise it turns red and hides the
            // mark and horn.
            if (position == userAnswer){
                int userAnswer;
                if (this.userAnswer == -1){
                    userAnswer = 26;
                }else {
                    userAnswer = this.userAnswer;
                }
                if (Utils.get26Letter()[userAnswer].equalsIgnoreCase(answer.trim())){
                    holderView.tv.setTextColor(ContextCompat.getColor(context,R.color.title_bar_bg_color));
                    if(times != null && times.size() > 0){
                        holderView.iv.setVisibility(View.VISIBLE);
                        holderView.horn.setVisibility(View.VISIBLE);
                    }else {
                        holderView.iv.setVisibility(View.GONE);
                        holderView.horn.setVisibility(View.GONE);
                    }
                }else {
                    holderView.tv.setTextColor(ContextCompat.getColor(context,R.color.red));
                    holderView.iv.setVisibility(View.GONE);
                    holderView.horn.setVisibility(View.GONE);
                }
            }else {
                // The other rows are checked against the answer the same way, without trimming, so
                // the correct one shows even when the user picked wrong.
                if (Utils.get26Letter()[position].equalsIgnoreCase(answer)){
                    holderView.tv.setTextColor(ContextCompat.getColor(context,R.color.title_bar_bg_color));
                    // The mark and horn appear only when times holds at least one entry.
                    if(times != null && times.size() > 0){
                        holderView.iv.setVisibility(View.VISIBLE);
                        holderView.horn.setVisibility(View.VISIBLE);
                    }else {
                        holderView.iv.setVisibility(View.GONE);
                        holderView.horn.setVisibility(View.GONE);
                    }
                }else {
                    holderView.tv.setTextColor(ContextCompat.getColor(context,R.color.text_gray5));
                    holderView.iv.setVisibility(View.GONE);
                    holderView.horn.setVisibility(View.GONE);
                }
            }
        }else {
            holderView.iv.setVisibility(View.GONE);
            holderView.horn.setVisibility(View.GONE);
            holderView.tv.setTextColor(ContextCompat.getColor(context,R.color.text_gray5));
        }

        return convertView;
    }

    /**
     * Replaces the pick and submit state and redraws every row.
     */
    public void initData(int myAnswer, boolean isSubmit){
        this.userAnswer = myAnswer;
        this.isSubmit = isSubmit;
        notifyDataSetChanged();
    }

    private class HolderView{
        TextView tv;
        Button iv;//正确与否标志
        RelativeLayout bg;//背景
        ImageButton horn;
    }

    public void setAnimPosition(int animPosition) {
        this.animPosition = animPosition;
        notifyDataSetChanged();
    }

}

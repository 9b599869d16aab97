/*
 * Fills a list of lettered answer options for a single-choice question and colors each row by
 * comparing its position with the correct index and the user's chosen index. The owning screen
 * builds it with the options and both indices. It then calls initAnswer to record a new choice or
 * the submit state, and that call redraws every row. Before submission all rows look the same;
 * after it, only the correct row and a wrong pick stand out.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

public class HorizontalScreenOverAllEnCnMateFragmentAdapter extends BaseAdapter {

    private boolean isSubmit;//是否已提交
    private List<String> options;//选项
    /**
     * Titles are indexed by row position, so the options list may hold at most four entries; a
     * fifth row would index past this array.
     */
    private String[] optionsTitle = {"A", "B", "C", "D"};//选项标题
    private Context context;
    private WordUtil wordUtil;
    private int fragmentType;
    private int myAnswer;
    private int answer;


    public HorizontalScreenOverAllEnCnMateFragmentAdapter(boolean isSubmit, List<String> options, Context context
            , WordUtil wordUtil, int fragmentType, int myAnswer, int answer) {
        this.isSubmit = isSubmit;
        this.options = options;
        this.context = context;
        this.wordUtil = wordUtil;
        this.fragmentType = fragmentType;
        this.myAnswer = myAnswer;
        this.answer = answer;

    }


    @Override
    public int getCount() {
        return options != null ? options.size() : 0;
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
        final HolderView holderView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.choice_question_fragment_list_item, viewGroup, false);
            holderView = new HolderView();
            holderView.option = (TextView) view.findViewById(R.id.choice_question_fragment_list_option);
            view.setTag(holderView);

        } else {
            holderView = (HolderView) view.getTag();
        }


        // Row text is the title, a dot, then the option, e.g. row 1 with option "apple" shows
        // "B.apple".
        holderView.option.setText(optionsTitle[i] + "." + options.get(i));

        // After submit, rows that are neither answer nor myAnswer get the default background.
        if (isSubmit) {
            // The correct row gets the true background whether or not it was picked, and a wrong
            // pick gets the error background. With answer 2 and myAnswer 0, row 2 is true, row 0
            // is error, and rows 1 and 3 keep the default.
            if (i == answer && i == myAnswer) {
                holderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_true));
            } else if (i == answer) {
                holderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_true));
            } else if (i == myAnswer) {
                holderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_error));
            } else {
                holderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_default));
            }
        } else {
            // The background is reset on every bind because the row view may be reused from a row
            // that was colored.
            holderView.option.setBackground(ContextCompat.getDrawable(context, R.drawable.question_option_bg_default));
        }


        return view;
    }

    /**
     * 初始化填充数据
     */
    public void initAnswer(int myAnswer, boolean isSubmit) {
        // Only the chosen index and the submit flag change here; the correct answer stays as it
        // was given to the constructor.
        this.myAnswer = myAnswer;
        this.isSubmit = isSubmit;

        notifyDataSetChanged();
    }

    class HolderView {
        TextView option;//选项
    }
}

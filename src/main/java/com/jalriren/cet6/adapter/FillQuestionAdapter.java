/*
 * Builds a fill-in-the-blank answer list: each row holds an EditText whose edits are written back
 * into myAnswers at that row's index. Before submission, the correct answer and the play button
 * are hidden and the input uses a neutral colour. After submission, each input turns the title-bar
 * colour on an exact match or red otherwise, and the answer and play button appear. initData
 * switches between these two modes and keeps the typed answers. The play button reports its row
 * index through FillQuestionItemClick.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriren.cet6.R;

import java.util.List;

public class FillQuestionAdapter extends BaseAdapter {
    private boolean isSubmit;
    /**
     * Written in place by each row's watcher. It must be at least as long as answers. Its entries
     * are compared with equals in submitted mode, so they must be non-null.
     */
    private List<String> myAnswers;
    private List<String> answers;
    private Context context;
    private FillQuestionItemClick fillQuestionItemClick;

    public FillQuestionAdapter(List<String> myAnswers, List<String> answers, boolean isSubmit, Context context) {
        this.myAnswers = myAnswers;
        this.answers = answers;
        this.isSubmit = isSubmit;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count comes from answers, not from myAnswers.
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return myAnswers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolderView myHolderView;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fill_question_list_item, parent, false);
            myHolderView = new MyHolderView();
            myHolderView.positionTv = (TextView) convertView.findViewById(R.id.fill_question_fragment_list_item_position);
            myHolderView.myAnswer = (EditText) convertView.findViewById(R.id.fill_question_fragment_list_item_ed);
            myHolderView.answer = (TextView) convertView.findViewById(R.id.fill_question_fragment_list_item_answer);
            myHolderView.play = (Button) convertView.findViewById(R.id.fill_question_fragment_list_item_play);
            convertView.setTag(myHolderView);
        } else {
            myHolderView = (MyHolderView) convertView.getTag();
        }
        if (isSubmit) {
            myHolderView.answer.setVisibility(View.VISIBLE);
            // The comparison is exact and case-sensitive: "Apple" against "apple" is shown in red.
            if (myAnswers.get(position).equals(answers.get(position))) {
                myHolderView.myAnswer.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
            } else {
                myHolderView.myAnswer.setTextColor(ContextCompat.getColor(context, R.color.red));
            }
            myHolderView.play.setVisibility(View.VISIBLE);
        } else {
            myHolderView.answer.setVisibility(View.GONE);
            myHolderView.play.setVisibility(View.GONE);
            myHolderView.myAnswer.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }
        // The correct answer text is set even while hidden, so switching to submitted mode only
        // has to change its visibility.
        myHolderView.answer.setText(answers.get(position));
        myHolderView.positionTv.setText((position + 1) + "");
        // A recycled EditText drops the watcher of its earlier position and shows this position's
        // stored answer before this position's watcher is added.
        myHolderView.myAnswer.removeTextChangedListener(myHolderView.watcher);
        myHolderView.myAnswer.setText(myAnswers.get(position));
        // The watcher is stored on the holder so the next bind can detach it. Without that
        // removal, the setText call would fire the old watcher and copy this row's text into the
        // earlier position's answer.
        myHolderView.myAnswer.addTextChangedListener(myHolderView.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the whole current text after every edit, so myAnswers is always up to
                // date without a separate save step.
                myAnswers.set(position, s.toString());
            }
        });
        myHolderView.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fillQuestionItemClick != null) {
                    fillQuestionItemClick.onFillQuestionItemClick(position);
                }
            }
        });
        return convertView;
    }

    private class MyHolderView {
        private TextView positionTv;
        private EditText myAnswer;
        private TextView answer;
        private Button play;
        /**
         * Watcher currently attached to this row's EditText, or null before the first bind.
         */
        private TextWatcher watcher;
    }

    /***
     * 重置状态
     * @param isSubmit
     */
    public void initData(boolean isSubmit) {
        // Rebinds every row into or out of result mode. The typed answers stay in myAnswers.
        this.isSubmit = isSubmit;
        notifyDataSetChanged();
    }

    public void setFillQuestionItemClick(FillQuestionItemClick fillQuestionItemClick) {
        this.fillQuestionItemClick = fillQuestionItemClick;
    }

    /**
     * Receives the index of the row whose play button was tapped. The button is visible only after
     * submission.
     */
    public interface FillQuestionItemClick {
        void onFillQuestionItemClick(int position);
    }
}

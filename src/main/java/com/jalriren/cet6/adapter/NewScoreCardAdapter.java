/*
 * Fills a score card with one cell per entry in scores. The button background shows -1 as not
 * done, 0 as wrong and any other value as right. When type is 1 and answers is not null, the
 * button shows the chosen answer letter and the text shows the question number. Otherwise the
 * button shows the number and the text shows the score. setData replaces all three inputs and
 * rebinds.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

public class NewScoreCardAdapter extends BaseAdapter {
    private Context context;
    private int type;
    private List<Double> scores;
    private List<Integer> answers;

    public NewScoreCardAdapter(Context context, List<Double> scores, int type, List<Integer> answers) {
        this.context = context;
        this.scores = scores;
        this.answers = answers;
        this.type = type;
    }

    @Override
    public int getCount() {
        return scores.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_score_card_adapter, parent, false);
            viewHolder.scoreType = (Button) convertView.findViewById(R.id.score_type_name);
            viewHolder.typeScore = (TextView) convertView.findViewById(R.id.score_type_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The Double is unboxed and compared as a number, so -1.0 matches -1 and 0.0 matches 0.
        if (scores.get(position) == -1) {
            viewHolder.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_not));
        } else if (scores.get(position) == 0) {
            viewHolder.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_error));
        } else {
            viewHolder.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_ok));
        }

        double score = scores.get(position);
        // answers must be at least as long as scores. An answer of -1 shows "-"; any other value
        // indexes the array from Utils.get26Letter, so answer 2 picks its third entry.
        if (type == 1 && answers != null) {
            int answer = answers.get(position);
            if(answer == -1) {
                viewHolder.scoreType.setText("-");
            }else {
                viewHolder.scoreType.setText(Utils.get26Letter()[answer]);
            }
            viewHolder.typeScore.setText(String.valueOf(position + 1));
        } else {
            viewHolder.scoreType.setText(String.valueOf(position + 1));
            // A not-done score is displayed as 0. String.valueOf on a double prints 0 as "0.0" and
            // 2.5 as "2.5".
            if (score == -1) {
                score = 0;
            }
            viewHolder.typeScore.setText(String.valueOf(score));
        }
        return convertView;
    }

    /**
     * Passing type 1 with null answers falls back to the number-and-score layout.
     */
    public void setData(int type, List<Double> scores, List<Integer> answers) {
        this.type = type;
        this.scores = scores;
        this.answers = answers;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private Button scoreType;
        private TextView typeScore;
    }
}

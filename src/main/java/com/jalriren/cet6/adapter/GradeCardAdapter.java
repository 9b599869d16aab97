/*
 * Draws a grid of numbered score cards, one per position from 0 to size-1, colored by the score
 * recorded for that position. The count comes from the size field, not the list, so positions with
 * no matching ScoreEntity still appear with "0.0" and the score_not background. initData swaps
 * size and list together and redraws.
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
import com.jalriren.cet6.dao.ScoreEntity;

import java.util.List;

public class GradeCardAdapter extends BaseAdapter {
    private Context context;
    private int size;
    private List<ScoreEntity> scoreEntities;

    public GradeCardAdapter(Context context, int size, List<ScoreEntity> scoreEntities) {
        this.context = context;
        this.size = size;
        this.scoreEntities = scoreEntities;
    }

    @Override
    public int getCount() {
        // May exceed the list length; positions with no entry fall through to the defaults.
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder score;
        if (convertView == null) {
            score = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_score_card_adapter, parent, false);
            score.scoreType = (Button) convertView.findViewById(R.id.score_type_name);
            score.typeScore = (TextView) convertView.findViewById(R.id.score_type_score);
            convertView.setTag(score);
        } else {
            score = (ViewHolder) convertView.getTag();
        }
        if (scoreEntities != null) {
            // Defaults are set before searching because a recycled card may still show the
            // previous position's score and background.
            score.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_not));
            score.typeScore.setText(String.valueOf(0.0));
            for (ScoreEntity s : scoreEntities) {
                // titleOrder is matched against the zero-based position and the first match wins.
                // A score of exactly 0.0 gets the error background and keeps "0.0"; titleOrder 2
                // with score 7.5 shows "7.5" on the ok background in the card labeled 3.
                if (s.getTitleOrder() == position) {
                    if (s.getScore() == 0.0) {
                        score.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_error));
                    } else {
                        score.typeScore.setText(String.valueOf(s.getScore()));
                        score.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_ok));
                    }
                    break;
                }
            }
        } else {
            score.typeScore.setText(String.valueOf(0.0));
            score.scoreType.setBackground(ContextCompat.getDrawable(context, R.drawable.score_not));
        }
        // Labels are one-based: position 0 shows "1".
        score.scoreType.setText(String.valueOf(position + 1));
        return convertView;
    }

    public void initData(int size, List<ScoreEntity> scoreEntities) {
        this.scoreEntities = scoreEntities;
        this.size = size;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        private Button scoreType;
        private TextView typeScore;
    }
}

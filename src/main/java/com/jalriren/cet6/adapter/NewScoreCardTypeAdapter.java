/*
 * Shows one card per entry of types, with the score at the same index in scores. The card at
 * selectPosition gets the highlighted background and text colours, and the rest get the plain
 * ones. setSelectPosition moves the highlight and rebinds every card. getCount comes from types,
 * so scores must be at least as long as types.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;

import java.util.List;

public class NewScoreCardTypeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts at 0, so the first card is highlighted until setSelectPosition is called.
     */
    private int selectPosition;
    private String[] types;
    private List<Double> scores;

    public NewScoreCardTypeAdapter(Context context,String[] types, List<Double> scores) {
        this.context = context;
        this.types = types;
        this.scores = scores;
    }

    @Override
    public int getCount() {
        return types.length;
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
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_score_card_typs_adapter,parent,false);
            viewHolder.typeName = (TextView) convertView.findViewById(R.id.type_name);
            viewHolder.bg = (LinearLayout) convertView.findViewById(R.id.type_card_bg);
            viewHolder.typeScore = (TextView) convertView.findViewById(R.id.type_score);
            viewHolder.typeScore1 = (TextView) convertView.findViewById(R.id.type_score_1);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the background and all three text colours, so a recycled view never
        // keeps the highlight of the card it last showed.
        if (selectPosition == position) {
            viewHolder.bg.setBackground(ContextCompat.getDrawable(context,R.drawable.score_type_1));
            viewHolder.typeName.setTextColor(ContextCompat.getColor(context,R.color.A2));
            viewHolder.typeScore.setTextColor(ContextCompat.getColor(context,R.color.S21B0FF));
            viewHolder.typeScore1.setTextColor(ContextCompat.getColor(context,R.color.S21B0FF));
        }else {
            viewHolder.bg.setBackground(ContextCompat.getDrawable(context,R.drawable.score_type_2));
            viewHolder.typeName.setTextColor(ContextCompat.getColor(context,R.color.background));
            viewHolder.typeScore.setTextColor(ContextCompat.getColor(context,R.color.background));
            viewHolder.typeScore1.setTextColor(ContextCompat.getColor(context,R.color.background));
        }
        // typeScore1 is only recoloured here and never given text.
        viewHolder.typeScore.setText(String.valueOf(scores.get(position)));
        viewHolder.typeName.setText(types[position]);
        return convertView;
    }

    /**
     * Values outside the card range match no position, so no card is highlighted.
     */
    public void setSelectPosition(int selectPosition){
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }
    private class ViewHolder{
        private LinearLayout bg;
        private TextView typeName;
        private TextView typeScore;
        private TextView typeScore1;
    }
}

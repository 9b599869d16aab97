/*
 * Supplies the button labels for a grid of answer options, in one of two modes. In normal mode
 * each item is the matching entry of options. In rapid mode the grid always has the eight letters
 * in rapidlys, upper-cased when Utils.isCapital holds for the first option, so options must then
 * have at least one entry. getView passes the label through Utils.getTrueString and gives one
 * specific label a smaller text size.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

public class WordOptionAdapter extends BaseAdapter {

    private Context context;
    private List<String> options;
    private boolean isRapidly;
    /**
     * Fixed letters used as choices in rapid mode; their count sets getCount.
     */
    private String[] rapidlys = new String[]{"a", "e", "i", "o", "u", "r", "w", "y"};

    public WordOptionAdapter(List<String> options, Context context, boolean isRapidly) {
        this.options = options;
        this.context = context;
        this.isRapidly = isRapidly;
    }

    @Override
    public int getCount() {
        return isRapidly ? rapidlys.length : options.size();
    }

    @Override
    public Object getItem(int position) {
        // Uses the same choice as getView, before getTrueString is applied.
        return isRapidly ? (Utils.isCapital(options.get(0)) ? rapidlys[position].toUpperCase() : rapidlys[position]) : options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.word_option_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.bt = (Button) convertView.findViewById(R.id.word_option_adapter_bt);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        String word = isRapidly ? (Utils.isCapital(options.get(0)) ? rapidlys[position].toUpperCase() : rapidlys[position]) : options.get(position);
        word = Utils.getTrueString(word);
        // This one label is drawn at 13sp so it fits the button; every other label is drawn at
        // 26sp.
        if (word.equals("空格")) {
            viewHolder.bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            viewHolder.bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        viewHolder.bt.setText(word);
        return convertView;
    }

    public void initData(List<String> options) {
        this.options = options;
        notifyDataSetChanged();
    }

    /**
     * Switches mode and data together, so the count and the labels change in the same refresh.
     */
    public void initModle(List<String> options, boolean isRapidly) {
        this.options = options;
        this.isRapidly = isRapidly;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private Button bt;
    }


}

/*
 * Grid adapter that shows one title string per cell; the cell's position is also its item id, and
 * getItem returns the title at that position.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriren.cet6.R;

/**
 * 课程训练的练习方式格子, 每格一个名称, 位置即练习方式。
 */
public class WordGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Used as given, not copied; getCount reads its length, so it must not be null.
     */
    private String[] titles;

    public WordGridViewAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when the grid passes one in and inflates only when there is none;
        // either way the text is reset for this position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.word_grid_view_adapter, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.word_grid_view_adapter_title);
        title.setText(titles[position]);
        return convertView;
    }
}

/*
 * List adapter over recorded file paths that shows one file name per row using the platform's
 * single-line list item, while getItem still gives the full path.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音文件列表，一行显示一个文件名
 */
public class XFRecordAdapter extends BaseAdapter {

    private final List<String> paths;
    private final LayoutInflater inflater;

    public XFRecordAdapter(List<String> paths, Context context) {
        // A null list becomes an empty one so getCount never has to check; a non-null list is kept
        // as given, not copied.
        this.paths = paths != null ? paths : new ArrayList<String>();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is passed in; the row then shows just the last path
        // segment, e.g. dir/a.wav shows a.wav.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(new File(getItem(position)).getName());
        return convertView;
    }
}

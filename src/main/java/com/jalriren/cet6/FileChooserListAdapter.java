/*
 * Backs a list of audio files where tapping a row toggles it in an ordered selection and redraws
 * the list so each check box follows. Callers read the choice afterwards as paths or as a copy of
 * the chosen entries, both in the order they were picked.
 */
package com.jalriren.cet6;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalriren.cet6.utils.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择器列表：每行一首音频，点一下选中或取消
 */
public class FileChooserListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<MusicInfo> musicInfos;
    /** 选中项，按选中的先后 */
    private final List<MusicInfo> selected = new ArrayList<>();

    public FileChooserListAdapter(Context context, List<MusicInfo> musicInfos) {
        this.inflater = LayoutInflater.from(context);
        // A null list is swapped for an empty one, so getCount returns 0 instead of failing.
        this.musicInfos = musicInfos != null ? musicInfos : new ArrayList<MusicInfo>();
    }

    @Override
    public int getCount() {
        return musicInfos.size();
    }

    @Override
    public MusicInfo getItem(int position) {
        return musicInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filechooser_list_item, parent, false);
        }
        final MusicInfo info = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.file_chooser_item_name);
        TextView path = (TextView) convertView.findViewById(R.id.file_chooser_item_path);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.file_chooser_item_check);
        name.setText(info.getTitle());
        path.setText(info.getUrl());
        check.setChecked(selected.contains(info));
        // The listener is set on every bind, so a recycled row toggles the entry it now shows and
        // not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the entry was not selected, so one call both unselects
                // and detects the add case; matching goes through MusicInfo equality.
                if (!selected.remove(info)) {
                    selected.add(info);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * 选中文件的路径（新列表，调用方可以往里加）
     */
    public List<String> getSelectList() {
        List<String> paths = new ArrayList<>();
        for (MusicInfo info : selected) {
            paths.add(info.getUrl());
        }
        return paths;
    }

    public List<MusicInfo> getSelectMusicInfo() {
        return new ArrayList<>(selected);
    }
}

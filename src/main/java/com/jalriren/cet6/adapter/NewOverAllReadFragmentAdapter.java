/*
 * Lists word groups of five, and each row holds a nested list of that group's words through a new
 * WordFragmentAdapter. Only the row at selectGroupPosition is visible. childSelectGroupPosition
 * maps each group to its highlighted word. A tap in a row writes to it, highlights the word and
 * reports group and child to the listener. initGroupSelect and initChildSelect change the
 * selection from outside and rebind.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.views.MyListView;

import java.util.List;
import java.util.Map;

public class NewOverAllReadFragmentAdapter extends BaseAdapter {
    /**
     * Starts at 0, so group 0 is shown until initGroupSelect is called.
     */
    private int selectGroupPosition;
    private Context context;
    private List<WordUtil> wordUtils;
    private int groupCount;
    /**
     * Map supplied by the caller and updated in place. Every bound row reads its own group's
     * entry.
     */
    private Map<Integer, Integer> childSelectGroupPosition;
    private OnReadFragmentChildListener onReadFragmentChildListener;

    public NewOverAllReadFragmentAdapter(Context context, List<WordUtil> wordUtils, int groupCount, Map<Integer, Integer> childSelectGroupPosition) {
        this.context = context;
        this.wordUtils = wordUtils;
        this.groupCount = groupCount;
        this.childSelectGroupPosition = childSelectGroupPosition;
    }

    @Override
    public int getCount() {
        return groupCount;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.base_my_list_view, parent, false);
            viewHolder.myListView = (MyListView) convertView.findViewById(R.id.base_my_list_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        List<WordUtil> subWordUtil;
        // The last group runs to the end of the list. With 12 words, position 1 gives 5 to 10 and
        // position 2 gives 10 to 12.
        if ((position+1) * 5 >= wordUtils.size()) {
            subWordUtil = wordUtils.subList(position * 5, wordUtils.size());
        }else {
            subWordUtil = wordUtils.subList(position * 5, (position + 1) * 5);
        }
        // A new inner adapter is made on each bind, so the highlight is restored from the map at
        // the end of this method.
        final WordFragmentAdapter wordFragmentAdapter = new WordFragmentAdapter(subWordUtil,context);
        viewHolder.myListView.setAdapter(wordFragmentAdapter);

        if (position == selectGroupPosition) {
            viewHolder.myListView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.myListView.setVisibility(View.GONE);
        }
        viewHolder.myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // position here is the outer group index captured by the closure, and position1 is
                // the word tapped inside it.
                childSelectGroupPosition.put(position, position1);

                wordFragmentAdapter.initSelectWord(position1);

                if (onReadFragmentChildListener != null) {
                    onReadFragmentChildListener.onChildListener(position, position1);
                }
            }
        });
        // Runs for hidden rows as well, so the map needs an entry for every group that gets bound.
        // Unboxing a missing entry throws NullPointerException.
        wordFragmentAdapter.initSelectWord(childSelectGroupPosition.get(position));
        return convertView;
    }

    public void initGroupSelect(int position) {
        selectGroupPosition = position;
        notifyDataSetChanged();
    }

    public void initChildSelect(int position) {
        // Writes the word for the visible group, then rebinds so that row highlights it.
        childSelectGroupPosition.put(selectGroupPosition,position);
        notifyDataSetChanged();
    }

    public int getSelectGroupPosition() {
        return selectGroupPosition;
    }

    public int getChildSelect() {
        // Unboxing throws NullPointerException if the visible group has no entry.
        return childSelectGroupPosition.get(selectGroupPosition);
    }

    public void setOnReadFragmentChildListener(OnReadFragmentChildListener onReadFragmentChildListener) {
        this.onReadFragmentChildListener = onReadFragmentChildListener;
    }

    private static class ViewHolder {
        MyListView myListView;
    }

    public interface OnReadFragmentChildListener {
        void onChildListener(int groupPosition, int childPosition);
    }
}

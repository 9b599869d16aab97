/*
 * Lists feedback entries as "[times] content" rows, each with a delete icon that passes its row
 * index to the registered listener. The fedBackPosition field picks one row for the highlighted
 * background; its starting value of -1 matches no row, so nothing is highlighted until initData
 * sets it. Rows are recycled through a ViewHolder stored as the view's tag, so getView resets the
 * text, click handler and background on every bind.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.UserFedBackGson;

import java.util.List;

public class UserFedBackAdapter extends BaseAdapter {


    private Context context;
    private List<UserFedBackGson> userFedBackGsonList;
    /**
     * -1 matches no row index, so no row is highlighted by default.
     */
    private int fedBackPosition = -1;

    public UserFedBackAdapter(Context context, List<UserFedBackGson> userFedBackGsonList) {
        this.context = context;
        this.userFedBackGsonList = userFedBackGsonList;
    }

    @Override
    public int getCount() {
        return userFedBackGsonList != null ? userFedBackGsonList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return userFedBackGsonList != null ? userFedBackGsonList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.user_fed_back_adapter, parent, false);
            viewHolder.errorContent = (TextView) convertView.findViewById(R.id.error_content);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.user_fed_back_delete);
            viewHolder.wordBg = (RelativeLayout) convertView.findViewById(R.id.word_bg);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.errorContent.setText("[" + userFedBackGsonList.get(position).getTimes() + "] " + userFedBackGsonList.get(position).getContent());
        // A new handler is set on every bind, because a recycled view may still hold one bound to
        // an earlier position.
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserFedBackAdapter.this.deleteOnClickListener.delete(position);
            }
        });
        // Both branches set a background, so a recycled row never keeps the highlight from its
        // earlier position.
        if (position == fedBackPosition) {
            viewHolder.wordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_main_shape));
        } else {
            viewHolder.wordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_shape));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView errorContent;
        ImageView delete;
        RelativeLayout wordBg;
    }

    /**
     * Set through setUserFedBackAdapterDeleteOnClickListener and called by every delete tap.
     */
    private UserFedBackAdapterDeleteOnClickListener deleteOnClickListener;

    public void setUserFedBackAdapterDeleteOnClickListener(UserFedBackAdapterDeleteOnClickListener deleteOnClickListener) {
        this.deleteOnClickListener = deleteOnClickListener;
    }

    /**
     * Swaps in a new list and highlighted row together, then refreshes all rows.
     */
    public void initData(List<UserFedBackGson> userFedBackGsonList, int fedBackPosition) {
        this.userFedBackGsonList = userFedBackGsonList;
        this.fedBackPosition = fedBackPosition;
        notifyDataSetChanged();
    }

    public interface UserFedBackAdapterDeleteOnClickListener {
        void delete(int position);
    }
}

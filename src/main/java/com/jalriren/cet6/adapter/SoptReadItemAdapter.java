/*
 * Shows the words of one passage line, identified by parentPosition, as tag items in a given sp
 * text size. Colour is decided in a fixed order, with each later check overriding the earlier one.
 * First comes the line's error or read state, then whether the line is playing, then whether this
 * exact word is the clicked one. getItem gives a cleaned form of a word, while the row itself
 * shows the raw string.
 */
package com.jalriren.cet6.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriren.cet6.R;

import java.util.List;

public class SoptReadItemAdapter extends BaseAdapter {
    private Context context;
    private String[] newWords;
    private int textSize;
    private int parentPosition;
    /**
     * The -1 defaults are always overwritten by the constructor, so callers pass -1 themselves to
     * mean nothing is clicked.
     */
    private int clickPosition = -1;
    private int clickParentPosition = -1;
    /**
     * isError and isRead are indexed by line, not by word, so every word of a line gets the same
     * state colour. Both lists need at least parentPosition + 1 entries.
     */
    private List<Boolean> isError;
    private List<Boolean> isRead;
    private int playPosition;

    public SoptReadItemAdapter(String[] newWords, Context context, int textSize, int parentPosition, int clickPosition, int clickParentPosition, List<Boolean> isError, List<Boolean> isRead, int playPosition) {
        this.newWords = newWords;
        this.context = context;
        this.textSize = textSize;
        this.parentPosition = parentPosition;
        this.clickPosition = clickPosition;
        this.clickParentPosition = clickParentPosition;
        this.isError = isError;
        this.isRead = isRead;
        this.playPosition = playPosition;
    }

    @Override
    public int getCount() {
        return newWords.length;
    }

    @Override
    public Object getItem(int position) {
        // Keeps the text before the first "[" and strips every "#". For example, "#apple[ˈæpl]"
        // becomes "apple". A word with no "[" makes indexOf return -1, and substring then throws.
        return newWords[position].substring(0, newWords[position].indexOf("[")).replace("#", "");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.spot_read_adapter_tag_item, parent, false);
            holder.tv = (TextView) convertView.findViewById(R.id.spot_read_adapter_tag_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Error takes priority over read when a line has both flags.
        if (isError.get(parentPosition)) {
            holder.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else if (isRead.get(parentPosition)) {
            holder.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        } else {
            holder.tv.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }
        // The line being played is shown in the read colour even if it is marked as an error.
        if (playPosition == parentPosition) {
            holder.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        }
        // The clicked word turns blue only when both the word index and the line match, because
        // word positions repeat across lines.
        if (clickPosition == position && clickParentPosition == parentPosition){
            holder.tv.setTextColor(ContextCompat.getColor(context, R.color.blue));
        }
        // The raw string is shown, including any bracketed part and "#" characters that getItem
        // removes.
        holder.tv.setText(newWords[position]);
        return convertView;
    }

    class ViewHolder {
        TextView tv;
    }
}

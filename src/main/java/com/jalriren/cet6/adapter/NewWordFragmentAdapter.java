/*
 * Lists words with name, phonogram and translation. The row at selectWord gets the highlighted
 * background and the rest get the plain one. A delete tap is passed to WordDeleteOnClickListener
 * with the row's position; the adapter never changes its own list. initData swaps in a new list
 * and initSelectWord moves the highlight, each followed by a rebind.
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
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

public class NewWordFragmentAdapter extends BaseAdapter {
    private List<WordUtil> wordUtils;
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted. A value outside the list's range highlights no
     * row.
     */
    private int selectWord;
    private WordDeleteOnClickListener wordDeleteOnClickListener;

    public NewWordFragmentAdapter(List<WordUtil> wordUtils, Context context) {
        this.wordUtils = wordUtils;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null.
        return wordUtils == null ? 0 : wordUtils.size();
    }

    @Override
    public Object getItem(int position) {
        return wordUtils == null ? null : wordUtils.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.word_fragment_adapter, parent, false);
            viewHolder.wordBg = (RelativeLayout) convertView.findViewById(R.id.word_bg);
            viewHolder.wordPhonogramTv = (TextView) convertView.findViewById(R.id.word_phonogram);
            viewHolder.wordNameTv = (TextView) convertView.findViewById(R.id.word_name);
            viewHolder.wordTranslateTv = (TextView) convertView.findViewById(R.id.word_translate);
            viewHolder.wordDelete = (ImageView) convertView.findViewById(R.id.word_delete);
            viewHolder.wordPlay = (ImageView) convertView.findViewById(R.id.word_play);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set again on each bind so that a recycled row reports its current
        // position. With no listener registered, the tap does nothing.
        viewHolder.wordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wordDeleteOnClickListener != null) {
                    wordDeleteOnClickListener.onDeleteClick(position);
                }
            }
        });

        if (position == selectWord) {
            viewHolder.wordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_main_shape));
        } else {
            viewHolder.wordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_shape));
        }
        // Reads wordUtils directly. getView is only called when getCount is above zero, so a null
        // list never reaches this line.
        viewHolder.wordNameTv.setText(wordUtils.get(position).getWordName());
        viewHolder.wordPhonogramTv.setText(wordUtils.get(position).getWordPhonogram());
        viewHolder.wordTranslateTv.setText(wordUtils.get(position).getWordTranslate());
        return convertView;
    }

    /**
     * No range check is made; the value is stored and every row is redrawn.
     */
    public void initSelectWord(int position) {
        selectWord = position;
        notifyDataSetChanged();
    }

    /**
     * Passing null empties the list, since getCount then returns 0.
     */
    public void initData(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
        notifyDataSetChanged();
    }

    public int getSelectWord() {
        return selectWord;
    }

    public void setWordDeleteOnClickListener(WordDeleteOnClickListener wordDeleteOnClickListener) {
        this.wordDeleteOnClickListener = wordDeleteOnClickListener;
    }

    private static class ViewHolder {
        RelativeLayout wordBg;
        TextView wordPhonogramTv;
        TextView wordNameTv;
        TextView wordTranslateTv;
        ImageView wordDelete;
        ImageView wordPlay;
    }

    public interface WordDeleteOnClickListener {
        void onDeleteClick(int position);
    }
}

/*
 * Shows a list of words, each row giving the name, phonogram and translation from a WordUtil. The
 * selectWord index picks the row with the highlighted background; it starts at 0, so the first row
 * is highlighted until initSelectWord changes it. Delete taps pass the row index to an optional
 * listener. Rows are recycled through a ViewHolder kept in the view tag, so every bind resets the
 * listener, background and texts.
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

public class WordFragmentAdapter extends BaseAdapter {
    private Context context;
    private List<WordUtil> wordUtils;
    private WordDeleteOnClickListener wordDeleteOnClickListener;
    /**
     * Index of the highlighted row; 0 until initSelectWord is called.
     */
    private int selectWord;

    public WordFragmentAdapter(List<WordUtil> wordUtils, Context context) {
        this.wordUtils = wordUtils;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return wordUtils == null ? 0 : wordUtils.size();
    }

    @Override
    public Object getItem(int position) {
        return wordUtils != null ? wordUtils.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.word_fragment_adapter, parent, false);
            holder.wordBg = (RelativeLayout) convertView.findViewById(R.id.word_bg);
            holder.wordPhonogramTv = (TextView) convertView.findViewById(R.id.word_phonogram);
            holder.wordNameTv = (TextView) convertView.findViewById(R.id.word_name);
            holder.wordTranslateTv = (TextView) convertView.findViewById(R.id.word_translate);
            holder.wordDelete = (ImageView) convertView.findViewById(R.id.word_delete);
            holder.wordPlay = (ImageView) convertView.findViewById(R.id.word_play);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // A fresh handler is set each bind so a recycled row reports its current position; taps do
        // nothing when no listener is set.
        holder.wordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wordDeleteOnClickListener != null)
                    wordDeleteOnClickListener.onDeleteClick(position);
            }
        });
        // Both branches set a background, so a recycled row drops any highlight it had before.
        if (position == selectWord) {
            holder.wordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_main_shape));
        } else {
            holder.wordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.white_shape));
        }
        holder.wordNameTv.setText(wordUtils.get(position).getWordName());
        holder.wordPhonogramTv.setText(wordUtils.get(position).getWordPhonogram());
        holder.wordTranslateTv.setText(wordUtils.get(position).getWordTranslate());
        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout wordBg;
        TextView wordPhonogramTv;
        TextView wordNameTv;
        TextView wordTranslateTv;
        ImageView wordDelete;
        ImageView wordPlay;
    }

    /**
     * Moves the highlight and rebinds all rows.
     */
    public void initSelectWord(int item) {
        selectWord = item;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without touching selectWord, so the same index stays highlighted in the
     * new data.
     */
    public void initData(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
        notifyDataSetChanged();
    }

    public int getSelectWord() {
        return selectWord;
    }

    public interface WordDeleteOnClickListener {
        void onDeleteClick(int position);
    }

    public void setWordDeleteOnClickListener(WordDeleteOnClickListener wordDeleteOnClickListener) {
        this.wordDeleteOnClickListener = wordDeleteOnClickListener;
    }
}

/*
 * Shows one slot per entry of copyWord for a dictation exercise, with wordChip as the reference
 * list compared index by index. isSure switches from entry mode, where wordIndex marks the current
 * slot with the main-colour frame, to checking mode, where slots are coloured right or wrong.
 * isRapidlyListen lets Utils.checkVowel decide for each index whether the slot shows the user's
 * text or the fixed wordChip piece on a white frame. The init* methods change mode or data and
 * rebind all slots.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

public class DictationChildFragmentAdapter extends BaseAdapter {
    private List<String> copyWord, wordChip;
    private Context context;
    /**
     * isSure turns on checking colours; isRapidlyListen turns on per-index fixed pieces.
     */
    private boolean isSure, isRapidlyListen;
    /**
     * wordIndex is the slot highlighted while entering; it is ignored in checking mode.
     */
    private int wordIndex;
    private NewWordDao newWordDao;
    private WordUtil wordUtil;
    private int type;

    public DictationChildFragmentAdapter(Context context, NewWordDao newWordDao, int type, WordUtil wordUtil
            , List<String> copyWord, int wordIndex, boolean isSure, List<String> wordChip,boolean isRapidlyListen) {
        this.context = context;
        this.copyWord = copyWord;
        this.wordIndex = wordIndex;
        this.isSure = isSure;
        this.wordChip = wordChip;
        this.wordUtil = wordUtil;
        this.newWordDao = newWordDao;
        this.type = type;
        this.isRapidlyListen = isRapidlyListen;
    }

    @Override
    public int getCount() {
        return copyWord == null ? 0 : copyWord.size();
    }

    @Override
    public Object getItem(int i) {
        return copyWord == null ? null : copyWord.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dictation_child_fragment_adapter, viewGroup, false);
            viewHolder.word = (TextView) view.findViewById(R.id.dictation_child_fragment_adapter_word);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // wordChip is read at each index copyWord has, so it must be at least as long as copyWord.
        if (isSure) {
            if (isRapidlyListen) {
                // In rapid mode only slots that checkVowel accepts are judged; the others keep the
                // neutral A2 colour.
                if (Utils.checkVowel(wordChip.get(i),i)) {
                    initSure(viewHolder,i);
                }else {
                    viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.A2));
                }
            }else {
                initSure(viewHolder,i);
            }
            // Checking mode drops the current-slot highlight; every slot gets the plain frame.
            viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
        } else {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.A2));
            if (wordIndex == i) {
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_main_color));
            } else {
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
            }
        }
        // Text runs after the background so the white frame set for fixed pieces replaces any
        // frame chosen above.
        if (isRapidlyListen) {
            if (Utils.checkVowel(wordChip.get(i),i)) {
                viewHolder.word.setText(copyWord.get(i));
            }else {
                viewHolder.word.setText(wordChip.get(i));
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_white));
            }
        }else {
            viewHolder.word.setText(copyWord.get(i));
        }
        return view;
    }

    private void initSure(ViewHolder viewHolder,int i) {
        // The comparison is exact and case-sensitive String equality.
        if (wordChip.get(i).equals(copyWord.get(i))) {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        } else {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.red));
            // When type is 0 a wrong slot stores wordUtil through newWordDao; this runs on every
            // bind of a wrong slot, so a list refresh repeats the call.
            if (type == 0)
                newWordDao.insertOrReplace(wordUtil);
        }
    }

    /**
     * Replaces the entered words and the current slot together, so the count and highlight stay in
     * step.
     */
    public void initData(int wordIndex, List<String> copyWord) {
        this.wordIndex = wordIndex;
        this.copyWord = copyWord;
        notifyDataSetChanged();
    }

    public void initModel(boolean isSure,boolean isRapidlyListen,int wordIndex) {
        this.isSure = isSure;
        this.isRapidlyListen = isRapidlyListen;
        this.wordIndex = wordIndex;
        notifyDataSetChanged();
    }

    public void initColor(boolean isSure) {
        this.isSure = isSure;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView word;
    }
}

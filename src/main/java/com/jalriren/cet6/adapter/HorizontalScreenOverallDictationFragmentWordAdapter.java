/*
 * Draws one cell per letter chunk of a dictation word and, once answers are shown, grades each
 * cell. copyWord holds what the user has filled in and wordChip holds the expected chunks. They
 * are compared by index, so wordChip must be at least as long as copyWord. While answering, the
 * cell at wordIndex gets a highlighted frame. In rapid mode only cells accepted by
 * Utils.checkVowel are open, and the rest show the expected chunk on a transparent frame. The
 * owner redraws through initModel, initData and initColor.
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

public class HorizontalScreenOverallDictationFragmentWordAdapter extends BaseAdapter {

    private List<String> copyWord;//需要填充的单词.
    /**
     * Expected chunk for each cell, read at the same index as copyWord.
     */
    private List<String> wordChip;
    private int wordIndex;//当前填充的位置，高亮显示
    private boolean isSure;//是否是查看答案
    private Context context;
    private WordUtil wordUtil;
    private NewWordDao newWordDao;
    /**
     * Only type 0 stores wrongly answered words through newWordDao.
     */
    private int type;//所属的那个table
    private boolean isRapidlyListen;//是否是快速模式

    public HorizontalScreenOverallDictationFragmentWordAdapter(Context context, NewWordDao newWordDao, int type
            , WordUtil wordUtil, List<String> copyWord, int wordIndex, boolean isSure, List<String> wordChip, boolean isRapidlyListen) {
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
        return copyWord != null ? copyWord.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dictation_child_fragment_adapter_new, viewGroup, false);
            viewHolder.word = (TextView) convertView.findViewById(R.id.dictation_child_fragment_adapter_word);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        /***判断是否开启查看答案，改变字体的颜色**/
        if (isSure) {
            // In rapid mode closed cells are not graded and keep the normal text color.
            if (isRapidlyListen) {
                if (Utils.checkVowel(wordChip.get(i), i))
                    initSure(viewHolder, i);
                else
                    viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.background));
            } else {
                initSure(viewHolder, i);
            }

            viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_white));
        } else {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.background));
            // Only the current fill position gets the bottom_frame_a2 frame; with wordIndex 2 that
            // is the third cell.
            if (wordIndex == i) {
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_a2));
            } else {
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_white));
            }
        }

        /**初始化数据*/
        if (isRapidlyListen) {
            if (Utils.checkVowel(wordChip.get(i), i)) {//判断a,e,i,o,u、y、w、r。一下问题，不属于问题范围内的，不开放
                viewHolder.word.setText(copyWord.get(i));
            } else {
                viewHolder.word.setText(wordChip.get(i));
                viewHolder.word.setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_frame_transparent));
            }

        } else {
            viewHolder.word.setText(copyWord.get(i));
        }

        return convertView;
    }

    /**
     * 判断所填的答案是否是对的
     */
    private void initSure(ViewHolder viewHolder, int i) {


        // Matching chunks get title_bar_bg_color text and mismatches get red.
        if (wordChip.get(i).equals(copyWord.get(i))) {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        } else {
            viewHolder.word.setTextColor(ContextCompat.getColor(context, R.color.red));
            // This runs inside getView, so every bind of a wrong cell calls insertOrReplace again
            // with the same word. It relies on insertOrReplace replacing the stored word rather
            // than adding another.
            if (type == 0)
                newWordDao.insertOrReplace(wordUtil);
        }
    }

    class ViewHolder {
        TextView word;

    }

    public void initModel(boolean isSure, boolean isRapidlyListen, int wordIndex) {
        this.isSure = isSure;
        this.isRapidlyListen = isRapidlyListen;
        this.wordIndex = wordIndex;
        notifyDataSetChanged();
    }

    public void initData(int wordIndex, List<String> copyWord) {
        // wordChip is not replaced here, so a new copyWord must line up with the existing expected
        // chunks.
        this.wordIndex = wordIndex;
        this.copyWord = copyWord;
        notifyDataSetChanged();
    }

    public void initColor(boolean isSure) {
        this.isSure = isSure;
        notifyDataSetChanged();
    }
}

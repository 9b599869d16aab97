/*
 * Lists WordUtil entries for a matching question and shows, beside each chosen row, the order in
 * which the user picked it. The id value selects what each row shows: name, phonogram and
 * translation when id is 0, otherwise translation only. Before submission, rows show only chosen
 * versus unchosen backgrounds. After submission, the rows are coloured and an icon is shown by
 * comparing the user's picks with the answer list. initView replaces the submit flag and both
 * lists and redraws.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

/**
 * 单词与翻译对应页面问题列表的适配器
 */
public class SentenceFragmentAdapter extends BaseAdapter {
    private List<WordUtil> wordUtils;
    /**
     * Row positions in the order the user chose them; a row's place in this list is the number
     * shown next to it.
     */
    private List<Integer> userAnswer;
    private Context context;
    private boolean isSubmit;
    /**
     * Row positions making up the expected answer, read only once isSubmit is true.
     */
    private List<Integer> answer;
    /**
     * A display-mode switch: 0 shows the full word line, any other value shows the translation
     * only.
     */
    private int id;

    public SentenceFragmentAdapter(Context context, int id, List<WordUtil> wordUtils,
                                   List<Integer> userAnswer, List<Integer> answer, boolean isSubmit) {
        this.context = context;
        this.id = id;
        this.wordUtils = wordUtils;
        this.userAnswer = userAnswer;
        this.answer = answer;
        this.isSubmit = isSubmit;
    }

    @Override
    public int getCount() {
        return wordUtils.size();
    }

    @Override
    public Object getItem(int position) {
        return wordUtils.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.sentence_fragment_adapter, parent, false);
            holderView.tv = (TextView) convertView.findViewById(R.id.sentence_fragment_list_adapter_tv);
            holderView.iv = (ImageView) convertView.findViewById(R.id.sentence_fragment_list_adapter_iv);
            holderView.userAnswerIndex = (TextView) convertView.findViewById(R.id.sentence_fragment_list_adapter_num);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        if (id == 0) {
            holderView.tv.setText(String.valueOf(wordUtils.get(position).getWordName() + " " + wordUtils.get(position).getWordPhonogram() + " " + wordUtils.get(position).getWordTranslate()));
        } else {
            holderView.tv.setText(wordUtils.get(position).getWordTranslate());
        }
        if (userAnswer.contains(position)) {
            // indexOf plus one gives the pick order. For example, with userAnswer [4, 1], row 1
            // shows "2" and row 4 shows "1".
            holderView.userAnswerIndex.setText(String.valueOf(userAnswer.indexOf(position) + 1));
            holderView.tv.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_main_shape));
        } else {
            // The number is cleared explicitly so a recycled row does not keep another row's
            // number.
            holderView.userAnswerIndex.setText("");
            holderView.tv.setBackground(ContextCompat.getDrawable(context, R.drawable.f4f4f4_gray_shape));
        }
        if (isSubmit) {
            boolean user = userAnswer.contains(position);
            boolean an = answer.contains(position);
            // The green result with the icon requires the position to appear in both lists.
            if (an && user && userAnswer.get(userAnswer.indexOf(position)) == answer.get(answer.indexOf(position))) {
                holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
                holderView.iv.setVisibility(View.VISIBLE);
            } else if (!an && !user) {
                holderView.iv.setVisibility(View.GONE);
                holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            } else {
                // Every other row is red. The icon still marks rows that belong to the answer, so
                // an expected row the user missed shows red with the icon.
                if (an) {
                    holderView.iv.setVisibility(View.VISIBLE);
                } else {
                    holderView.iv.setVisibility(View.GONE);
                }
                holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.red));
            }
        } else {
            // Before submission no row shows the icon or a result colour.
            holderView.iv.setVisibility(View.GONE);
            holderView.tv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
        }
        return convertView;
    }

    private class HolderView {
        TextView tv;
        ImageView iv;
        TextView userAnswerIndex;
    }

    /**
     * Stores the given list references directly. The caller must not reuse them for unrelated data
     * while this adapter shows them.
     */
    public void initView(boolean isSubmit, List<Integer> userAnswer, List<Integer> answer) {
        this.isSubmit = isSubmit;
        this.answer = answer;
        this.userAnswer = userAnswer;
        notifyDataSetChanged();
    }
}

/*
 * Supplies the letter buttons of a dictation keypad. In normal mode each button shows one entry of
 * options. In rapid mode it shows a fixed set of eight letters, upper-cased when Utils.isCapital
 * holds for the first entry of options, so options must be non-empty in that mode too. initData
 * swaps the entries and initModle swaps both entries and mode; both redraw the grid.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

public class HorizontalScreenOverallDictationFragmentOptionAdapter extends BaseAdapter {

    private List<String> options;
    private Context context;
    /**
     * Fixed rapid-mode letters; their count, eight, is the button count in that mode.
     */
    private String[] rapidlys = {
            "a",
            "e",
            "i",
            "o",
            "u",
            "r",
            "w",
            "y"
    };
    private boolean isRapidly;//是否是快速模式

    public HorizontalScreenOverallDictationFragmentOptionAdapter(List<String> options, Context context,boolean isRapidly) {
        this.options = options;
        this.context = context;
        this.isRapidly =isRapidly;
    }

    @Override
    public int getCount() {
        // In normal mode options must not be null, and only its length sets the count.
        return isRapidly?rapidlys.length:options.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the text before Utils.getTrueString is applied, so it may differ from the label
        // getView puts on the button.
        return isRapidly?(Utils.isCapital(options.get(0))?rapidlys[i].toUpperCase():rapidlys[i]):options.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.word_option_adapter_new, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.bt = (Button) view.findViewById(R.id.word_option_adapter_bt);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }

        /**初始化选项中的数据*/
        String option = isRapidly?(Utils.isCapital(options.get(0))?rapidlys[i].toUpperCase():rapidlys[i]):options.get(i);
        option = Utils.getTrueString(option);
        // The 空格 label gets a smaller 13sp size. Every other label is set back to 26sp so that a
        // reused button does not keep the small size.
        if (option.equals("空格")) {
            viewHolder.bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            viewHolder.bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        viewHolder.bt.setText(option);
        return view;
    }

    private class ViewHolder {
        Button bt;
    }

    public void initData(List<String> options){
        this.options = options;
        notifyDataSetChanged();
    }

    public void initModle(List<String> options,boolean isRapidly){
        this.options=options;
        this.isRapidly = isRapidly;
        notifyDataSetChanged();
    }
}

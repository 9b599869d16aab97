/*
 * Shows one numbered button per question index from 0 to num-1 and colours each button by which of
 * two sets of indices it belongs to: the correct set, the wrong set, or neither. A separate
 * selected index is drawn on a green circle. Callers change the sets with the marking, removing
 * and replacing methods, or move the highlight with setSelectPosition. Each of these calls
 * notifyDataSetChanged so the buttons redraw. The getters hand back the same set objects the
 * adapter reads, not copies.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jalriren.cet6.R;

import java.util.Set;

public class SentenceActivityAdapter extends BaseAdapter {
    /**
     * setTrueOrErrorAnswer keeps these two sets disjoint. initAnswer swaps in caller-supplied sets
     * without checking that they are disjoint.
     */
    private Set<Integer> trueAnswer = new ArraySet<>();
    private Set<Integer> errorAnswer = new ArraySet<>();

    private int num;
    private Context context;
    /**
     * Defaults to 0, so the first button is highlighted until setSelectPosition is called.
     */
    private int selectPosition;

    /**
     * num fixes the item count for the adapter's lifetime, because nothing shown changes it.
     */
    public SentenceActivityAdapter(int num, Context context) {
        this.num = num;
        this.context = context;
    }

    @Override
    public int getCount() {
        return num;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data of their own, so the boxed index serves as the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_over_all_activity_adapter, parent, false);
            holder.bt = (Button) convertView.findViewById(R.id.new_over_all_activity_adapter_bt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The label is 1-based, so position 0 shows "1".
        holder.bt.setText(Integer.toString(position + 1));
        if (trueAnswer.contains(position)) {
            holder.bt.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        }
        // Runs after the correct check, so red wins if an index were somehow in both sets.
        if (errorAnswer.contains(position)) {
            holder.bt.setTextColor(ContextCompat.getColor(context, R.color.red));
        }
        // The neutral colour must be set explicitly, because a recycled button still carries the
        // colour from its previous position.
        if (!trueAnswer.contains(position) && !errorAnswer.contains(position)) {
            holder.bt.setTextColor(ContextCompat.getColor(context, R.color.status_text));
        }
        // The highlighted button uses status_text whatever its answer state, which overrides the
        // colours set above.
        if (selectPosition == position) {
            holder.bt.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_green));
            holder.bt.setTextColor(ContextCompat.getColor(context, R.color.status_text));
        } else {
            // The background is reset on every bind for the same recycling reason.
            holder.bt.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_gray));
        }
        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        Button bt;
    }

    /**
     * @param isTrue true-true; false-error
     */
    public void setTrueOrErrorAnswer(boolean isTrue, int position) {
        // Marking an index moves it between the sets. For example, marking 3 wrong after it was
        // correct adds 3 to errorAnswer and drops it from trueAnswer.
        if (isTrue) {
            trueAnswer.add(position);
            if (errorAnswer.contains(position)) {
                // Set has only remove(Object), so position is boxed and the element equal to it is
                // removed, not an index.
                errorAnswer.remove(position);
            }
        } else {
            errorAnswer.add(position);
            if (trueAnswer.contains(position)) {
                trueAnswer.remove(position);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the mark from both sets. It does nothing if the index was unmarked.
     */
    public void removeAnswer(int position) {
        trueAnswer.remove(position);
        errorAnswer.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's set references, so later marks made through this adapter also change
     * those caller-held sets.
     */
    public void initAnswer(Set<Integer> trueAnswer,
                           Set<Integer> errorAnswer) {
        this.errorAnswer = errorAnswer;
        this.trueAnswer = trueAnswer;
        notifyDataSetChanged();
    }

    public Set<Integer> getTrueAnswers() {
        return trueAnswer;
    }

    public Set<Integer> getErrorAnswers() {
        return errorAnswer;
    }
}

/*
 * Lists category names and highlights one selected row with a larger, bold, differently coloured
 * style. Tapping a name passes its position to the optional listener, moves the selection there
 * and redraws every row, which clears the old highlight. initData replaces the list without
 * resetting the selection, so an index past the new end highlights nothing.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.CategoryUtil;

import java.util.List;

public class LiveClassifyAdapter extends RecyclerView.Adapter<LiveClassifyAdapter.ViewHolder> {
    private List<CategoryUtil> categoryUtils;
    private Context context;
    /**
     * Index of the highlighted row. It is set by the constructor and by clicks only.
     */
    private int selectPosition;
    private OnItemClickListener onItemClickListener;

    public LiveClassifyAdapter(List<CategoryUtil> categoryUtils, Context context, int selectPosition, OnItemClickListener onItemClickListener) {
        this.categoryUtils = categoryUtils;
        this.context = context;
        this.selectPosition = selectPosition;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.live_classify_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Both branches set colour, size and typeface, so a recycled row never keeps the highlight
        // style of the row it last showed.
        if (selectPosition == position) {
            holder.tv.setTextColor(ContextCompat.getColor(context, R.color.S21B0FF));
            holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            holder.tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.tv.setTextColor(ContextCompat.getColor(context, R.color.text_gray5));
            holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        holder.tv.setText(categoryUtils.get(position).getCatname());
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the selection still moves when none was given.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(position);
                }
                // The listener runs before this assignment, so at call time selectPosition still
                // holds the previous selection.
                selectPosition = position;
                // Every row is rebound, and because each bind restyles unconditionally, the
                // previously highlighted row returns to normal.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never reached with it.
        return categoryUtils == null ? 0 : categoryUtils.size();
    }

    public void initData(List<CategoryUtil> categoryUtils) {
        this.categoryUtils = categoryUtils;
        // selectPosition is left unchanged when the list is replaced.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv;
        public View view;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.live_classify_list_item_tv);
            view = itemView.findViewById(R.id.live_classify_list_item_view);
        }
    }

    public interface OnItemClickListener {
        public void onItemClickListener(int position);
    }
}

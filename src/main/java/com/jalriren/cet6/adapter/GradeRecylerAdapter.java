/*
 * Shows category names as text rows in a RecyclerView, coloring the row whose cid equals the
 * selected id with title_bar_bg_color and every other row with A2. Taps are forwarded to a
 * listener with the row's current layout position. initData swaps the list and the selected id and
 * redraws everything.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.PressGson;
import com.jalriren.cet6.interances.OnRecylerViewItemClickListener;

import java.util.ArrayList;

public class GradeRecylerAdapter extends RecyclerView.Adapter<GradeRecylerAdapter.GradeViewHolder> {
    private Context context;
    /**
     * Selected category id, compared with each PressGson.cid; equals is called on it, so it must
     * be non-null when rows bind.
     */
    private String grideId;
    private ArrayList<PressGson> datas;
    private OnRecylerViewItemClickListener listener;

    public GradeRecylerAdapter(Context context, String grideId, ArrayList<PressGson> datas) {
        this.context = context;
        this.grideId = grideId;
        this.datas = datas;
    }

    @Override
    public GradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GradeViewHolder holder = new GradeViewHolder(LayoutInflater.from(context).inflate(R.layout.text_view_layout, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final GradeViewHolder holder, int position) {
        if (grideId.equals(datas.get(position).cid)){
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        }else {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.A2));
        }
        holder.textView.setText(datas.get(position).catname);
        // The click handler is attached only during binding, so setOnItemClickLitener must be
        // called before rows are bound, or followed by a redraw, for taps to reach the listener.
        if (listener != null) {
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at tap time rather than the bind-time one, which can be
                    // stale after items move without a rebind.
                    int pos = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    public void initData(ArrayList<PressGson> datas,String s) {
        this.datas = datas;
        grideId = s;
        notifyDataSetChanged();
    }

    class GradeViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public GradeViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text_view);
        }
    }

    public void setOnItemClickLitener(OnRecylerViewItemClickListener mOnItemClickLitener) {
        this.listener = mOnItemClickLitener;
    }

}

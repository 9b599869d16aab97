/*
 * Lists categories in a RecyclerView, one text item each, showing each item's catname. The item
 * whose cid equals the current id is coloured with the title-bar colour and the rest with a grey.
 * Taps are sent to an external item-click listener with the holder's current layout position.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.interances.OnRecylerViewItemClickListener;
import com.jalriren.cet6.utils.PressUtils;

import java.util.ArrayList;

public class PressRecylerAdapter extends RecyclerView.Adapter<PressRecylerAdapter.PressViewHolder> {

    /**
     * The cid of the item to highlight. It is compared against each item in onBindViewHolder, so
     * it must not be null.
     */
    private String grideId;

    private OnRecylerViewItemClickListener listener;

    private Context context;

    private ArrayList<PressUtils> datas;

    public PressRecylerAdapter(Context context, String grideId, ArrayList<PressUtils> datas){
        this.context = context;
        this.grideId = grideId;
        this.datas = datas;
    }


    @Override
    public PressViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        PressViewHolder pressViewHolder = new PressViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.text_view_layout,parent,false));

        return pressViewHolder;
    }

    @Override
    public void onBindViewHolder(final PressViewHolder holder, int position){
        if (grideId.equals(datas.get(position).cid)){
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.title_bar_bg_color));
        }else {
            holder.textView.setTextColor(ContextCompat.getColor(context,R.color.A2));
        }

        holder.textView.setText(datas.get(position).catname);

        // The click handler is attached only if a listener was set before this bind. Setting one
        // later affects only views bound after that.
        if (listener != null){
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time, not the bind-time position, so it stays
                    // correct after items move.
                    int pos = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView,pos);
                }
            });
        }
    }

    @Override
    public int getItemCount(){
        // A null list is shown as empty.
        return datas == null ?0:datas.size();
    }

    public void initData(ArrayList<PressUtils> datas, String gridId){
        // A null or empty id becomes "", so the equals call at bind time has a non-null receiver
        // and highlights nothing.
        if(TextUtils.isEmpty(gridId)){
            gridId = "";
        }
        this.datas = datas;
        this.grideId = gridId;
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnRecylerViewItemClickListener mOnItemClickLitener){
        this.listener = mOnItemClickLitener;
    }

    class PressViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public PressViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.text_view);
        }
    }
}

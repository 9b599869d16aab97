/*
 * Binds a flat list of MenuNode entries to rows that share one row layout, showing the node title,
 * its parent's name and status icons. Only nodes whose pId is not "0" and whose name lacks ".xls"
 * get a visible row. Every other node keeps its position but collapses its background view. The
 * row whose music id matches mId is drawn in a highlight color, and initData changes that id and
 * redraws. Taps on the two row buttons go to an optional OnTypeClickListener as a code plus the
 * row position.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.tree.MenuNode;
import com.jalriren.cet6.utils.InterfaceUtil;

import java.util.ArrayList;

public class NewClassAdapter extends BaseAdapter {

    private ArrayList<MenuNode> menuNodes;
    private Context context;
    /**
     * Id of the highlighted music, matched case-insensitively against each node's music id in
     * getView.
     */
    private String mId;
    /**
     * Optional; while it is null, button taps are ignored.
     */
    private InterfaceUtil.OnTypeClickListener onTypeClickListener;
    public NewClassAdapter(ArrayList<MenuNode> menuNodes, Context context,String mId) {
        this.menuNodes = menuNodes;
        this.context = context;
        this.mId = mId;
    }

    @Override
    public int getCount() {
        // Counts every node, including ones whose row is collapsed in getView.
        return menuNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row views are recycled, so the first inflation caches the child lookups in the tag and
        // reuse reads them back; every branch below must set visibility both ways, or a recycled
        // row would keep the last node's state.
        NewClassViewHolder holder;
        if (convertView == null) {
            holder = new NewClassViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_class_adapter,parent,false);
            holder.titleTv = (TextView) convertView.findViewById(R.id.new_class_list_title);
            holder.classNameTv = (TextView) convertView.findViewById(R.id.new_class_list_class_name);
            holder.mp3 = (ImageView) convertView.findViewById(R.id.new_class_list_mp3);
            holder.lrc = (ImageView) convertView.findViewById(R.id.new_class_list_lrc);
            holder.question = (ImageView) convertView.findViewById(R.id.new_class_list_question);
            holder.commend = (ImageView) convertView.findViewById(R.id.new_class_list_recommend);
            holder.free = (ImageView) convertView.findViewById(R.id.new_class_list_free);
            holder.bg = (RelativeLayout) convertView.findViewById(R.id.new_class_list_bg);
            holder.isDown = (ImageView) convertView.findViewById(R.id.new_class_list_is_down);
            convertView.setTag(holder);
        }else {
            holder = (NewClassViewHolder) convertView.getTag();
        }
        MenuNode node = menuNodes.get(position);
        // Shown nodes must have non-null parent and music, since both are dereferenced in this
        // branch.
        if (!node.pId.equals("0") && !node.name.contains(".xls")){
            holder.bg.setVisibility(View.VISIBLE);
            holder.titleTv.setText(node.name);
            holder.classNameTv.setText(node.parent.name);
            // Only a row whose music id equals mId, ignoring case, gets the highlight color; all
            // others get the normal color.
            if (node.music.getId().equalsIgnoreCase(mId)){
                holder.titleTv.setTextColor(ContextCompat.getColor(context,R.color.list_item_text_color_2));
            }else {
                holder.titleTv.setTextColor(ContextCompat.getColor(context,R.color.A2));
            }
            if (TextUtils.isEmpty(node.music.getQuestion_type())){
                holder.question.setVisibility(View.GONE);
            }else {
                holder.question.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(node.music.getFileurl())){
                holder.mp3.setVisibility(View.GONE);
            }else {
                holder.mp3.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(node.music.getQuestion_type())){
                holder.question.setVisibility(View.GONE);
            }else {
                holder.question.setVisibility(View.VISIBLE);
            }
            // A non-null downloadEntity shows the downloaded marker.
            if (node.music.downloadEntity == null){
                holder.isDown.setVisibility(View.GONE);
            }else {
                holder.isDown.setVisibility(View.VISIBLE);
            }
            // Listeners are reattached on every bind so that a recycled row reports its current
            // position rather than the one it was first built for.
            holder.commend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onTypeClickListener){
                        // Code 0 marks the recommend button; the free button below sends code 1.
                        onTypeClickListener.onTypeClickListener(0,position);
                    }
                }
            });
            holder.free.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onTypeClickListener){
                        onTypeClickListener.onTypeClickListener(1,position);
                    }
                }
            });
        }else {
            // The node still occupies this position; only its visible content collapses.
            holder.bg.setVisibility(View.GONE);
        }

        return convertView;
    }
    public void setOnTypeClickListener(InterfaceUtil.OnTypeClickListener onTypeClickListener){
        this.onTypeClickListener = onTypeClickListener;
    }

    /**
     * Replaces the highlighted id and redraws the visible rows, so the highlight moves to the
     * matching node.
     */
    public void initData(String mId){
        this.mId = mId;
        notifyDataSetChanged();
    }
    /**
     * Caches one row's child views so getView skips repeated findViewById calls.
     */
    class NewClassViewHolder {
        TextView titleTv;
        TextView classNameTv;
        ImageView mp3;
        ImageView lrc;
        ImageView question;
        ImageView commend;
        ImageView free;
        RelativeLayout bg;
        ImageView isDown;
    }
}

/*
 * Lists join requests as rows in the shared list-item layout: a fixed title, a fixed default
 * image, and a line naming the requester and the group. A row is marked selected when its whole
 * GroupMessageUtil object is in the ids set, so membership follows that class's equals and
 * hashCode. initData and initIds swap the list or the set and redraw.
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
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.GroupMessageUtil;

import java.util.HashSet;
import java.util.List;

public class GroupMessageAdapter extends BaseAdapter {
    private List<GroupMessageUtil> groupMessageUtils;
    private Context context;
    /**
     * Holds message objects, not id strings as the friend and group adapters do.
     */
    private HashSet<GroupMessageUtil> ids;

    public GroupMessageAdapter(List<GroupMessageUtil> groupMessageUtils, Context context, HashSet<GroupMessageUtil> ids) {
        this.groupMessageUtils = groupMessageUtils;
        this.context = context;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return groupMessageUtils == null ? 0 : groupMessageUtils.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the GroupMessageUtil itself, the same kind of object the ids set holds.
        return groupMessageUtils == null ? null : groupMessageUtils.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.grade_list_view_item, viewGroup, false);
            viewHolder.gradTitle = (TextView) view.findViewById(R.id.grade_list_view_item_title);
            viewHolder.mallImage = (ImageView) view.findViewById(R.id.grade_list_view_item_image);
            viewHolder.price = (TextView) view.findViewById(R.id.grade_list_view_item_price);
            viewHolder.press = (TextView) view.findViewById(R.id.grade_list_view_item_press);
            viewHolder.check = (ImageView) view.findViewById(R.id.grade_list_view_item_check);
            // press is hidden once at inflation and never shown again; the request text goes into
            // price instead.
            viewHolder.press.setVisibility(View.GONE);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Title and image are the same for every row; only the request line and the mark vary.
        viewHolder.gradTitle.setText("群消息");
        String name = groupMessageUtils.get(i).getReal_name();
        // Nickname "ab", real name "cd" and group "g1" give "ab(cd) 请求加入 g1"; with no real name
        // the parentheses are dropped.
        if (TextUtils.isEmpty(name)) {
            viewHolder.price.setText(groupMessageUtils.get(i).getNickname() + " 请求加入 " + groupMessageUtils.get(i).getGroup_name());
        } else {
            viewHolder.price.setText(String.valueOf(groupMessageUtils.get(i).getNickname() + "(" + name + ") 请求加入 " + groupMessageUtils.get(i).getGroup_name()));
        }

        viewHolder.mallImage.setBackground(ContextCompat.getDrawable(context, R.drawable.default_error_image));

        // Both branches set a drawable so a recycled row never keeps the previous mark.
        if (ids.contains(groupMessageUtils.get(i))) {
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_2);
        } else {
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_1);
        }
        return view;
    }

    public void initData(List<GroupMessageUtil> groupMessageUtils) {
        this.groupMessageUtils = groupMessageUtils;
        notifyDataSetChanged();
    }

    public void initIds(HashSet<GroupMessageUtil> ids) {
        this.ids = ids;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView gradTitle;
        ImageView mallImage;
        TextView price;
        TextView press;
        ImageView check;
    }

}

/*
 * Binds GroupUtil records into the shared list-item layout: name title, the getMain_face image, a
 * getMain_name line, a line with the gid and getUsers value, and a selection mark. Selection is a
 * set of gid strings held by reference and checked against each row during getView. initData and
 * initIds swap the list or the set and redraw.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.GroupUtil;

import java.util.HashSet;
import java.util.List;

public class FriendGroupAdapter extends BaseAdapter {
    private List<GroupUtil> groupUtils;
    private Context context;
    private HashSet<String> ids;

    public FriendGroupAdapter(List<GroupUtil> groupUtils, Context context, HashSet<String> ids) {
        this.groupUtils = groupUtils;
        this.context = context;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return groupUtils == null ? 0 : groupUtils.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the row's gid string, not the GroupUtil.
        return groupUtils == null ? null : groupUtils.get(i).getGid();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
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
            // Unlike FriendAdapter, press and price stay visible here because they carry the
            // getMain_name line and the gid line.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String name = groupUtils.get(i).getName();
        // A null or empty name becomes an empty title, so a recycled row does not keep the
        // previous group's name.
        viewHolder.gradTitle.setText(TextUtils.isEmpty(name) ? "" : name);
        Glide.with(context)
                .load(groupUtils.get(i).getMain_face())
                .apply(new RequestOptions().error(R.drawable.default_error_image).skipMemoryCache(false))
                .into(viewHolder.mallImage);

        // The mark is chosen by gid membership in ids; both branches set a drawable so recycled
        // rows are reset.
        if (ids.contains(groupUtils.get(i).getGid())) {
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_2);
        } else {
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_1);
        }
        viewHolder.press.setText("群主：" + groupUtils.get(i).getMain_name());
        // For gid "12" with getUsers returning 30 this reads "群ID：12 人数：30"; the value is
        // concatenated as returned.
        viewHolder.price.setText("群ID：" + groupUtils.get(i).getGid() + " 人数：" + groupUtils.get(i).getUsers());
        return view;
    }

    public void initData(List<GroupUtil> groupUtils) {
        this.groupUtils = groupUtils;
        notifyDataSetChanged();
    }

    public void initIds(HashSet<String> ids) {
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

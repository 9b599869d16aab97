/*
 * Binds a list of users into rows of the shared list-item layout, showing each user's display
 * name, face image and a selection mark. Selection comes from a set of uid strings held by
 * reference; getView ticks a row when its uid is in that set. Callers change the list or the set
 * through initData and initIds, each of which replaces the field and asks the list to redraw.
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
import com.jalriren.cet6.dao.UserEntity;

import java.util.HashSet;
import java.util.List;

public class FriendAdapter extends BaseAdapter {
    private List<UserEntity> userEntities;
    private Context context;
    /**
     * uids of rows drawn as selected, compared against UserEntity.getUid().
     */
    private HashSet<String> ids;

    public FriendAdapter(List<UserEntity> userEntities, Context context, HashSet<String> ids) {
        this.userEntities = userEntities;
        this.context = context;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return userEntities == null ? 0 : userEntities.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the row's uid string, not the UserEntity itself.
        return userEntities == null ? null : userEntities.get(i).getUid();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so no stable ids come from this adapter.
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
            // Hidden once at inflation; no later line shows them again, so recycled rows stay
            // hidden too.
            viewHolder.press.setVisibility(View.GONE);
            viewHolder.price.setVisibility(View.GONE);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String name = userEntities.get(i).getReal_name();
        // With no real name the title is the nickname alone; otherwise nickname "ab" and real name
        // "cd" give "ab(cd)".
        if (TextUtils.isEmpty(name)) {
            viewHolder.gradTitle.setText(userEntities.get(i).getNickname());
        } else {
            viewHolder.gradTitle.setText(String.valueOf(userEntities.get(i).getNickname()+ "(" + name + ")"));
        }
        Glide.with(context)
                .load(userEntities.get(i).getFace())
                .apply(new RequestOptions().error(R.drawable.default_error_image).skipMemoryCache(false))
                .into(viewHolder.mallImage);
        // Both branches set a drawable so a recycled row never keeps the previous row's mark.
        if (ids.contains(userEntities.get(i).getUid())) {
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_2);
        } else {
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_1);
        }
        return view;
    }

    public void initData(List<UserEntity> userEntities) {
        this.userEntities = userEntities;
        notifyDataSetChanged();
    }

    /**
     * Replaces the set reference and redraws; a set changed in place only shows once
     * notifyDataSetChanged runs, because getView reads it on each bind.
     */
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

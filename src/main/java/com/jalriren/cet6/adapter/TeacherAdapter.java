package com.jalriren.cet6.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.TeacherUtil;

import java.util.HashSet;
import java.util.List;

/**
 * Lists teachers with name and photo in the shared grade list item layout, and shows a checked
 * icon for those whose id is in the learner's set. The photo is loaded by Glide, with an error
 * image if loading fails. initData and initMyTeacherIds replace the list or the set without
 * redrawing, so the caller must call notifyDataSetChanged afterwards.
 */
public class TeacherAdapter extends BaseAdapter {
    private List<TeacherUtil> teacherUtils;
    private Context context;
    /**
     * Ids of the learner's own teachers; a null set leaves every row unchecked.
     */
    private HashSet<String> myTeacherIds;

    public TeacherAdapter(Context context, List<TeacherUtil> teacherUtils, HashSet<String> myTeacherIds) {
        this.context = context;
        this.teacherUtils = teacherUtils;
        this.myTeacherIds = myTeacherIds;
    }

    @Override
    public int getCount() {
        return teacherUtils == null ? 0 : teacherUtils.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the teacher's id rather than the TeacherUtil itself.
        return teacherUtils == null ? null : teacherUtils.get(i).getId();
    }

    @Override
    public long getItemId(int i) {
        return i;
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

            // Price and press are hidden once, at inflate time; the layout is shared, and a
            // recycled row keeps them hidden.
            viewHolder.press.setVisibility(View.GONE);
            viewHolder.price.setVisibility(View.GONE);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.gradTitle.setText(teacherUtils.get(i).getRealname());
        Glide.with(context).load(teacherUtils.get(i).getFace())
                .apply(new RequestOptions().error(R.drawable.default_error_image))
                .into(viewHolder.mallImage);
        if (myTeacherIds != null && myTeacherIds.contains(teacherUtils.get(i).getId())) {
            // Both branches set the icon, so a recycled row never keeps the check state of another
            // teacher.
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_2);
        } else {
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_1);
        }

        return view;
    }

    public static class ViewHolder {
        TextView gradTitle;
        ImageView mallImage;
        TextView press;
        TextView price;
        ImageView check;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged.
     */
    public void initData(List<TeacherUtil> teacherUtils) {
        this.teacherUtils = teacherUtils;
    }

    /**
     * Replaces the set without calling notifyDataSetChanged.
     */
    public void initMyTeacherIds(HashSet<String> myTeacherIds) {
        this.myTeacherIds = myTeacherIds;
    }
}

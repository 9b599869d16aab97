/*
 * Lists GradeGson items with cover, a "name(id)" title, a selection mark for the current grade id,
 * and either statistics or a collapsible description. Expansion state lives in explainSet, keyed
 * by row position; a tap on the toggle text flips that position and redraws the whole list, and
 * getView then shows the full or cut text. initData replaces the list and grade id but leaves
 * explainSet as it is, so an expanded position stays expanded for whatever item lands there.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.GradeGson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GradeListViewAdapter extends BaseAdapter {
    private ArrayList<GradeGson> gradeGsons;
    private Context context;
    /**
     * Id of the selected item; rows whose id equals it get the checked drawable.
     */
    private String gradeId;
    /**
     * Positions whose long description is shown in full.
     */
    private Set<Integer> explainSet = new HashSet<>();

    public GradeListViewAdapter(Context context, ArrayList<GradeGson> gradeGsons, String gradeId) {
        this.gradeGsons = gradeGsons;
        this.context = context;
        this.gradeId = gradeId;
    }

    @Override
    public int getCount() {
        return gradeGsons == null ? 0 : gradeGsons.size();
    }

    @Override
    public Object getItem(int position) {

        return gradeGsons == null ? null : gradeGsons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grade_list_view_item, parent, false);
            viewHolder.gradTitle = (TextView) convertView.findViewById(R.id.grade_list_view_item_title);
            viewHolder.mallImage = (ImageView) convertView.findViewById(R.id.grade_list_view_item_image);
            viewHolder.price = (TextView) convertView.findViewById(R.id.grade_list_view_item_price);
            viewHolder.press = (TextView) convertView.findViewById(R.id.grade_list_view_item_press);
            viewHolder.check = (ImageView) convertView.findViewById(R.id.grade_list_view_item_check);
            viewHolder.bg = (RelativeLayout) convertView.findViewById(R.id.grade_list_view_item_bg);
            viewHolder.readMoreTextView = (TextView) convertView.findViewById(R.id.grade_list_view_item_explain);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Name "Book" with id "7" gives the title "Book(7)".
        String s = gradeGsons.get(position).name + "(" + gradeGsons.get(position).id + ")";
        viewHolder.gradTitle.setText(String.valueOf(s));
        Glide.with(context)
                .load(gradeGsons.get(position).cover)
                .apply(new RequestOptions().error(R.drawable.default_error_image))
                .into(viewHolder.mallImage);
        // isbuy "1" wins over any price, then the exact string "0.00" gets the free label, else
        // the raw price shows. The view is hidden right after, so this text only matters if that
        // visibility line changes.
        if ("1".equals(gradeGsons.get(position).isbuy)) {
            viewHolder.price.setText(context.getResources().getString(R.string.pay));
        } else if ("0.00".equals(gradeGsons.get(position).price)) {
            viewHolder.price.setText("免费");
        } else {
            viewHolder.price.setText(gradeGsons.get(position).price);
        }
        viewHolder.price.setVisibility(View.GONE);
        // equals is called on gradeId, so it must be non-null whenever rows are drawn.
        if (gradeId.equals(gradeGsons.get(position).id)) {
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_2);
        } else {
            viewHolder.check.setBackgroundResource(R.drawable.grade_check_1);
        }
        // Only these four fixed ids show the bg layout; every other row hides it so recycled rows
        // reset.
        if (gradeGsons.get(position).id.equals("629")
                || gradeGsons.get(position).id.equals("630")
                || gradeGsons.get(position).id.equals("631")
                || gradeGsons.get(position).id.equals("643")) {
            viewHolder.bg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bg.setVisibility(View.GONE);
        }
        String str = gradeGsons.get(position).description;
        // Three cases: no description shows the statistics block and hides the toggle; over 50
        // characters shows the toggle; 50 or fewer shows the full text with no toggle.
        if (TextUtils.isEmpty(str)) {
            viewHolder.readMoreTextView.setVisibility(View.GONE);
            viewHolder.press.setText(String.valueOf("课文数:"
                    + gradeGsons.get(position).course +
                    " 单词数:" + gradeGsons.get(position).word
                    + "\n总字数:" + gradeGsons.get(position).all +
                    " 生词数:" + gradeGsons.get(position).new_num
                    + "\n词组数:" + gradeGsons.get(position).group_num +
                    " 平均难度:" + gradeGsons.get(position).diff));
        } else if (str.length() > 50) {
            viewHolder.readMoreTextView.setVisibility(View.VISIBLE);
            // An 80-character description collapsed shows characters 0 to 49 and the expand label;
            // after a tap its position is in explainSet and all 80 characters show with the
            // collapse label.
            if (explainSet.contains(position)) {
                viewHolder.press.setText(str);
                viewHolder.readMoreTextView.setText("收起");
            } else {
                viewHolder.press.setText(str.substring(0, 50));
                viewHolder.readMoreTextView.setText("展开");
            }
        } else {
            viewHolder.press.setText(str);
            viewHolder.readMoreTextView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so it captures this call's position, replacing the
        // one left by the view's previous row.
        viewHolder.readMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (explainSet.contains(position)) {
                    explainSet.remove(position);
                } else {
                    explainSet.add(position);
                }
                // getView is what reads explainSet, so the redraw is needed for the toggle to
                // change the row.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public void initData(ArrayList<GradeGson> gradeGsons, String gradeId) {
        this.gradeGsons = gradeGsons;
        this.gradeId = gradeId;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView gradTitle;
        ImageView mallImage;
        TextView price;
        TextView press;
        TextView readMoreTextView;
        ImageView check;
        RelativeLayout bg;
    }

}

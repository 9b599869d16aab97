/*
 * Binds an array of search strings to a list or grid, one text cell per entry, and reuses cells
 * through a holder kept in the view tag. Each bind repaints the cell's shape background white and
 * gives it a 1-pixel border in the colour string returned by Utils.getRandomColor, so a reused
 * cell can get a new border colour each time it is rebound.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

public class HotSearchAdapter extends BaseAdapter {
    private String[] hotSearchs;
    private Context context;

    public HotSearchAdapter(String[] hotSearchs, Context context) {
        this.hotSearchs = hotSearchs;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null array gives zero cells, so the adapter shows nothing and getView is not asked for
        // any position.
        return hotSearchs == null ? 0 : hotSearchs.length;
    }

    @Override
    public Object getItem(int i) {
        return hotSearchs == null ? null : hotSearchs[i];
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
            view = LayoutInflater.from(context).inflate(R.layout.text_view_layout, viewGroup, false);
            viewHolder.hotSearch = view.findViewById(R.id.text_view);
            // The shape is attached only when a cell is first inflated. Later binds cast it back
            // to GradientDrawable, so this resource must be a shape drawable.
            viewHolder.hotSearch.setBackground(context.getResources().getDrawable(R.drawable.hot_search_shape));
            viewHolder.hotSearch.setPadding(2,10,2,10);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        GradientDrawable background = (GradientDrawable) viewHolder.hotSearch.getBackground();
        background.setColor(Color.WHITE);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
        // Utils.getRandomColor must return a colour string in a form it accepts.
        background.setStroke(1, Color.parseColor(Utils.getRandomColor()));
        viewHolder.hotSearch.setText(hotSearchs[i]);
        return view;
    }

    private static class ViewHolder{
        TextView hotSearch;
    }
}

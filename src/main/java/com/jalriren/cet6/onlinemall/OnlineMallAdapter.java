/*
 * Binds grade items to grid cells and routes taps on each cell's button. Cells are sized from
 * Utils.getWidth when first inflated and are reused through ViewHolder tags. The button's label
 * and its click action depend on the same test. An item marked bought ("1") or priced "0.00"
 * returns its id and name to the calling activity with result 903. Any other item opens
 * PayActivity under request code 900, and the hosting activity receives that outcome.
 */
package com.jalriren.cet6.onlinemall;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalriren.cet6.PayActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.gson.GradeGson;
import com.jalriren.cet6.utils.Utils;

import java.util.ArrayList;

public class OnlineMallAdapter extends BaseAdapter{
    /**
     * An Activity rather than a plain Context, because the click listener calls setResult, finish
     * and startActivityForResult on it.
     */
    private Activity context;
    private ArrayList<GradeGson> gradeGsons;
    private int width;
    private int newWidth;
    private LinearLayout.LayoutParams params;
    private RelativeLayout.LayoutParams payParams;

    public OnlineMallAdapter(Activity context, ArrayList<GradeGson> gradeGsons) {
        this.context = context;
        this.gradeGsons = gradeGsons;

        width = Utils.getWidth(context);
    }

    @Override
    public int getCount() {
        // A null list, as passed by OnlineMallActivity before data arrives, yields zero cells, so
        // getView runs only after initData has supplied a list.
        return gradeGsons == null ? 0 : gradeGsons.size();
    }

    @Override
    public Object getItem(int position) {
        return gradeGsons == null ? null : gradeGsons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.online_mall_grid_item, parent, false);
            viewHolder.gradTitle = (TextView)convertView.findViewById(R.id.online_mall_item_title);
            viewHolder.mallImage = (ImageView)convertView.findViewById(R.id.online_mall_item_image);
            // Takes 5 × 4% off the width and splits the rest in four, i.e. 20% of the width per
            // cell. For example, width 1080 gives 1080 − 216 = 864 and newWidth 216, so the image
            // is 216×129, the button 108×36 and the container a 216×216 square.
            newWidth = (int)((width - width * 5 * 0.04) / 4);
            params = (LinearLayout.LayoutParams) viewHolder.mallImage.getLayoutParams();
            params.width = newWidth;
            params.height = (int)(newWidth * 0.6);
            viewHolder.pay = (Button) convertView.findViewById(R.id.online_mall_item_pay);
            payParams = (RelativeLayout.LayoutParams) viewHolder.pay.getLayoutParams();
            payParams.width = newWidth / 2;
            payParams.height = (int) (newWidth / 2 * 0.34);
            viewHolder.pay.setLayoutParams(payParams);
            viewHolder.price = (TextView)convertView.findViewById(R.id.online_mall_item_rmb_text);
            viewHolder.linearLayout = (LinearLayout)convertView.findViewById(R.id.online_mall_gridView_item_ll);
            ViewGroup.LayoutParams temp =  viewHolder.linearLayout.getLayoutParams();
            temp.height = newWidth;
            temp.width = newWidth;
            viewHolder.linearLayout.setLayoutParams(temp);
            // Sizes are applied only here, on inflation; recycled views keep them, so a width
            // change would not reach reused cells.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        viewHolder.pay.setOnClickListener(payClicListener);
        // The tag carries the item so the single shared listener knows which grade was tapped.
        viewHolder.pay.setTag(gradeGsons.get(position));
        viewHolder.gradTitle.setText(gradeGsons.get(position).name);
        viewHolder.price.setText(gradeGsons.get(position).price);
        Glide.with(context)
            .load(gradeGsons.get(position).cover)
            .apply(new RequestOptions().error(R.drawable.ic_launcher))
                .into(viewHolder.mallImage);
        // Must match the test in payClicListener so the label agrees with what a tap does.
        if("1".equals(gradeGsons.get(position).isbuy) || "0.00".equals(gradeGsons.get(position).price)) {
            viewHolder.pay.setText(context.getResources().getString(R.string.small_selete));
        } else {
            viewHolder.pay.setText(context.getResources().getString(R.string.buy_now));
        }
        return convertView;
    }

    public void initData(ArrayList<GradeGson> gradeGsons) {
        this.gradeGsons = gradeGsons;
        notifyDataSetChanged();
    }

    private View.OnClickListener payClicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GradeGson gradeGson = (GradeGson)v.getTag();
            if("1".equals(gradeGson.isbuy) || "0.00".equals(gradeGson.price)) {
                Intent intent = new Intent();
                intent.putExtra("classId", gradeGson.id);
                intent.putExtra("className", gradeGson.name);
                context.setResult(903, intent);
                context.finish();
            } else {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("payTitle", gradeGson.name);
                intent.putExtra("payPrice", gradeGson.price);
                intent.putExtra("classId", gradeGson.id);
                intent.putExtra("payType", 1);
                context.startActivityForResult(intent, 900);
            }
        }
    };

    public static class ViewHolder {
        TextView gradTitle;
        ImageView mallImage;
        Button pay;
        TextView price;
        LinearLayout linearLayout;
    }
}

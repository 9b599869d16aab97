/*
 * Renders a friends' score ranking: each row shows a rank number, a round avatar, a nickname, a
 * total score and up to three sub-scores. Rows ranked 1, 2 or 3 get their own badge, text colour
 * and avatar frame, and every other rank hides the badge and uses grey. Avatars are loaded with
 * Glide and wrapped in a circular drawable before display. initData swaps in a new list and
 * redraws.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.FriendScoreSortUtil;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

public class MyScoreSortAdapter extends BaseAdapter{
    private Context context;
    /**
     * May be null: getCount then reports 0 rows, so getView is not asked for any position.
     */
    private List<FriendScoreSortUtil> friendScoreSortUtils;
    public MyScoreSortAdapter(Context context,List<FriendScoreSortUtil> friendScoreSortUtils){
        this.context=context;
        this.friendScoreSortUtils=friendScoreSortUtils;
    }
    @Override
    public int getCount() {
        return friendScoreSortUtils==null?0:friendScoreSortUtils.size();
    }

    @Override
    public Object getItem(int position) {
        return friendScoreSortUtils==null?null:friendScoreSortUtils.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SortHolderView holderView;
        // Views are looked up only when a row is first inflated; recycled rows reuse the
        // SortHolderView stored in the tag.
        if(convertView==null){
            holderView=new SortHolderView();
            convertView= LayoutInflater.from(context).inflate(R.layout.my_score_sort_adapter_item,parent,false);
            holderView.orderTv=convertView.findViewById(R.id.my_score_sort_oder);
            holderView.face=convertView.findViewById(R.id.my_score_sort_face);
            holderView.nameTv=convertView.findViewById(R.id.my_score_sort_name);
            holderView.sortNum=convertView.findViewById(R.id.my_score_sort_no);
            holderView.wTv=convertView.findViewById(R.id.my_score_sort_1);
            holderView.sTv=convertView.findViewById(R.id.my_score_sort_2);
            holderView.qTv=convertView.findViewById(R.id.my_score_sort_3);
            holderView.scoreTv=convertView.findViewById(R.id.my_score_sort_all);
            holderView.faceBg=convertView.findViewById(R.id.my_score_sort_face_bg);
            convertView.setTag(holderView);
        }else {
            holderView= (SortHolderView) convertView.getTag();
        }
        // The rank from getNum picks the styling. Every branch sets the badge visibility, both
        // text colours and the frame, so a recycled row never keeps a previous rank's look.
        if(friendScoreSortUtils.get(position).getNum()==1) {
            holderView.sortNum.setVisibility(View.VISIBLE);
            holderView.sortNum.setBackground(ContextCompat.getDrawable(context, R.drawable.socre_1_bg));
            holderView.orderTv.setTextColor(ContextCompat.getColor(context, R.color.FFDE6C));
            holderView.scoreTv.setTextColor(ContextCompat.getColor(context, R.color.FFDE6C));
            holderView.faceBg.setBackground(ContextCompat.getDrawable(context,R.drawable.my_score_no_1));
        }else if(friendScoreSortUtils.get(position).getNum()==2){
            holderView.sortNum.setVisibility(View.VISIBLE);
            holderView.sortNum.setBackground(ContextCompat.getDrawable(context, R.drawable.score_2_bg));
            holderView.orderTv.setTextColor(ContextCompat.getColor(context, R.color.C8A9FF));
            holderView.scoreTv.setTextColor(ContextCompat.getColor(context, R.color.C8A9FF));
            holderView.faceBg.setBackground(ContextCompat.getDrawable(context,R.drawable.my_score_no_2));
        }else if(friendScoreSortUtils.get(position).getNum()==3){
            holderView.sortNum.setVisibility(View.VISIBLE);
            holderView.sortNum.setBackground(ContextCompat.getDrawable(context, R.drawable.score_3_bg));
            holderView.orderTv.setTextColor(ContextCompat.getColor(context, R.color.E2815A));
            holderView.scoreTv.setTextColor(ContextCompat.getColor(context, R.color.E2815A));
            holderView.faceBg.setBackground(ContextCompat.getDrawable(context,R.drawable.my_score_no_3));
        }else{
            holderView.sortNum.setVisibility(View.GONE);
            holderView.orderTv.setTextColor(ContextCompat.getColor(context, R.color.C2C2C2));
            holderView.scoreTv.setTextColor(ContextCompat.getColor(context, R.color.C2C2C2));
            // Clearing the frame removes a top-three frame left on a recycled view.
            holderView.faceBg.setBackground(null);
        }

        // The bitmap is center-cropped (or replaced by default_user_image when loading fails), and
        // setResource wraps it in a RoundedBitmapDrawable set to circular instead of showing the
        // square bitmap.
        Glide.with(context)
                .asBitmap()
                .load(friendScoreSortUtils.get(position).getFace())
                .apply(new RequestOptions().error(R.drawable.default_user_image).centerCrop())
                .into(new BitmapImageViewTarget(holderView.face) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holderView.face.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // The three sub-score views are shown only when the first sub-score is non-empty. All
        // three strings are then parsed with Float.valueOf, so the second and third must also be
        // numeric strings.
        if(!TextUtils.isEmpty(friendScoreSortUtils.get(position).getScores_all_01())){
            holderView.wTv.setText(Utils.getKAndWNum(Float.valueOf(friendScoreSortUtils.get(position).getScores_all_01())));
            holderView.sTv.setText(Utils.getKAndWNum(Float.valueOf(friendScoreSortUtils.get(position).getScores_all_02())));
            holderView.qTv.setText(Utils.getKAndWNum(Float.valueOf(friendScoreSortUtils.get(position).getScores_all_03())));

            holderView.wTv.setVisibility(View.VISIBLE);
            holderView.sTv.setVisibility(View.VISIBLE);
            holderView.qTv.setVisibility(View.VISIBLE);
        }else{
            holderView.wTv.setVisibility(View.GONE);
            holderView.sTv.setVisibility(View.GONE);
            holderView.qTv.setVisibility(View.GONE);
        }

        holderView.nameTv.setText(friendScoreSortUtils.get(position).getNickname());
        // The rank goes through String.valueOf because setText with an int would be read as a
        // string resource id.
        holderView.orderTv.setText(String.valueOf(friendScoreSortUtils.get(position).getNum()));
        // The total score is shown as the raw string, with no parsing.
        holderView.scoreTv.setText(friendScoreSortUtils.get(position).getScores_all());
        return convertView;
    }
    class SortHolderView{
        TextView orderTv,nameTv,wTv,sTv,qTv,scoreTv;
        ImageView sortNum,face,faceBg;
    }

    /**
     * Replaces the list reference, null included, and redraws; getCount and getItem then handle a
     * null list.
     */
    public void initData(List<FriendScoreSortUtil> friendScoreSortUtils) {
        this.friendScoreSortUtils=friendScoreSortUtils;
        this.notifyDataSetChanged();
    }
}

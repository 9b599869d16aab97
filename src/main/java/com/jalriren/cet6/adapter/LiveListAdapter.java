/*
 * Renders a list of live sessions. Each row shows a cover image, title, host name, circular host
 * avatar, up to three tag labels and a state badge with text. Rows reuse their views through a
 * holder kept in the view tag. Each bind sets the tag visibilities, texts and badge again, so
 * those views never keep values from a recycled row. initData swaps the list reference and
 * redraws.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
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
import com.jalriren.cet6.utils.LiveUtil;

import java.util.List;

public class LiveListAdapter extends BaseAdapter {
    private Context context;
    private List<LiveUtil> liveUtils;

    public LiveListAdapter(Context context, List<LiveUtil> liveUtils) {
        this.context = context;
        this.liveUtils = liveUtils;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows. getItem and getView index the list directly and are only
        // valid below this count.
        return liveUtils == null ? 0 : liveUtils.size();
    }

    @Override
    public Object getItem(int i) {
        return liveUtils.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LiveUtil liveUtil = liveUtils.get(i);
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.live_list_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.itemBg = view.findViewById(R.id.live_list_item_bg);
            viewHolder.liveState = view.findViewById(R.id.live_list_item_state);
            viewHolder.liveStateTv = view.findViewById(R.id.live_list_item_state_tv);
            viewHolder.liveTitle = view.findViewById(R.id.live_list_item_title);
            viewHolder.userImage = view.findViewById(R.id.live_list_item_user_image);
            viewHolder.userName = view.findViewById(R.id.live_list_item_user_name);
            viewHolder.tag1 = view.findViewById(R.id.live_list_item_tag1);
            viewHolder.tag2 = view.findViewById(R.id.live_list_item_tag2);
            viewHolder.tag3 = view.findViewById(R.id.live_list_item_tag3);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Glide loads in the background. Loading into the ImageView drops any earlier request on
        // that view when a row is reused.
        Glide.with(context).load(liveUtil.getThumb()).into(viewHolder.itemBg);
        viewHolder.liveTitle.setText(liveUtil.getTitle());
        viewHolder.userName.setText(liveUtil.getRealname());
        // A final copy so the anonymous Glide target can reach the avatar view.
        final ViewHolder holder = viewHolder;
        // The avatar is center-cropped, then wrapped in a RoundedBitmapDrawable with
        // setCircular(true) so it draws as a circle. On failure, the error drawable is shown
        // through the target's failure path, not through setResource, so it is not made round.
        Glide.with(context).asBitmap().apply(new RequestOptions()
                .error(R.drawable.default_user_image).centerCrop()).load(liveUtil.getFace())
                .into(new BitmapImageViewTarget(viewHolder.userImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.userImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
        List<String> tags = liveUtil.getTags();
        if (tags != null) {
            // Shows one tag view per tag, up to three. With 4 or more tags the default branch
            // shows only the first three. Every case sets all three visibilities, so stale tags
            // from a recycled row are hidden.
            switch (tags.size()) {
                case 1:
                    viewHolder.tag1.setVisibility(View.VISIBLE);
                    viewHolder.tag2.setVisibility(View.GONE);
                    viewHolder.tag3.setVisibility(View.GONE);
                    viewHolder.tag1.setText(tags.get(0));
                    break;
                case 2:
                    viewHolder.tag1.setVisibility(View.VISIBLE);
                    viewHolder.tag2.setVisibility(View.VISIBLE);
                    viewHolder.tag3.setVisibility(View.GONE);
                    viewHolder.tag1.setText(tags.get(0));
                    viewHolder.tag2.setText(tags.get(1));
                    break;
                case 0:
                    viewHolder.tag1.setVisibility(View.GONE);
                    viewHolder.tag2.setVisibility(View.GONE);
                    viewHolder.tag3.setVisibility(View.GONE);
                    break;
                default:
                    viewHolder.tag1.setVisibility(View.VISIBLE);
                    viewHolder.tag2.setVisibility(View.VISIBLE);
                    viewHolder.tag3.setVisibility(View.VISIBLE);
                    viewHolder.tag1.setText(tags.get(0));
                    viewHolder.tag2.setText(tags.get(1));
                    viewHolder.tag3.setText(tags.get(2));
                    break;
            }
        } else {
            // A null tag list is handled like an empty one.
            viewHolder.tag1.setVisibility(View.GONE);
            viewHolder.tag2.setVisibility(View.GONE);
            viewHolder.tag3.setVisibility(View.GONE);
        }
        // The state string must parse as an integer, or Integer.parseInt throws
        // NumberFormatException. 0 shows the upcoming badge, 1 shows the live badge with the
        // participant count, and any other number shows the ended badge.
        switch (Integer.parseInt(liveUtil.getState())){
            case 0:
                viewHolder.liveState.setBackground(ContextCompat.getDrawable(context,R.drawable.live_state1));
                viewHolder.liveStateTv.setText("即将开始");
                break;
            case 1:
                viewHolder.liveState.setBackground(ContextCompat.getDrawable(context,R.drawable.live_state2));
                viewHolder.liveStateTv.setText("直播中 "+liveUtil.getViews()+"参与");
                break;
            default:
                viewHolder.liveState.setBackground(ContextCompat.getDrawable(context,R.drawable.live_state3));
                viewHolder.liveStateTv.setText("已结束 "+liveUtil.getViews()+"参与");
                break;
        }
        return view;
    }

    class ViewHolder {
        ImageView itemBg;
        ImageView liveState;
        TextView liveTitle;
        TextView liveStateTv;
        ImageView userImage;
        TextView userName;
        TextView tag1;
        TextView tag2;
        TextView tag3;
    }

    public void initData(List<LiveUtil> liveUtils) {
        this.liveUtils = liveUtils;
        // Only the list reference changes; every visible row is rebound from the new list.
        notifyDataSetChanged();
    }
}

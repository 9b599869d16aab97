/*
 * Wraps another adapter, and when a row is bound it finds the view with id expandable and shows
 * it, hides it or animates it. expandPosition records which row is open. initExpandPosition also
 * stores a pending opening row and closing row and refreshes the list. getView consumes each
 * pending position the first time that row is bound, sliding it open or shut. Count, items, ids
 * and view types come straight from the wrapped adapter.
 */
package com.jalriren.cet6.utils.slideexpandable;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.jalriren.cet6.R;

/**
 * 包一层列表适配器，让一行里 id 为 expandable 的部分（副字幕）可以滑开：
 * 同一时间只有一行展开，initExpandPosition 滑开新的一行并收起原来那行，
 * initOldExpandPosition 直接设定展开的行（负数表示都不展开），不带动画。
 */
public class SlideExpandableListAdapter extends BaseAdapter {

    private static final int ANIMATION_DURATION = 300;

    private final ListAdapter wrapped;
    /** 当前展开的行，负数表示没有 */
    private int expandPosition = -1;
    /** 下次绑定时要滑开、要滑收的行 */
    private int openingPosition = -1, closingPosition = -1;

    public SlideExpandableListAdapter(BaseAdapter wrapped) {
        this.wrapped = wrapped;
        // Forwards the wrapped adapter's change notices, so the list redraws when the underlying
        // data changes.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /** 滑开 position 这一行，原来展开的行收起 */
    public void initExpandPosition(int position) {
        // Asking for the row that is already open changes nothing and only rebinds, so it does not
        // close the row. Example: with row 2 open, calling with 5 slides row 5 open and row 2
        // shut.
        if (position != expandPosition) {
            closingPosition = expandPosition;
            openingPosition = position;
            expandPosition = position;
        }
        notifyDataSetChanged();
    }

    /** 直接设定展开的行，不带动画 */
    public void initOldExpandPosition(int position) {
        // There is no notifyDataSetChanged here, so the new state shows on the next bind, and any
        // pending slide is dropped.
        expandPosition = position;
        openingPosition = -1;
        closingPosition = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = wrapped.getView(position, convertView, parent);
        View expandable = view.findViewById(R.id.expandable);
        if (expandable != null) {
            // A recycled view may still carry a slide that was started for another row.
            expandable.clearAnimation();
            if (position == openingPosition) {
                // Cleared before sliding, so a later rebind of the same row shows it statically
                // instead of replaying the animation.
                openingPosition = -1;
                slide(expandable, true);
            } else if (position == closingPosition) {
                closingPosition = -1;
                slide(expandable, false);
            } else {
                // Resets any fixed height that a finished or interrupted slide left on a recycled
                // view.
                expandable.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                expandable.setVisibility(position == expandPosition ? View.VISIBLE : View.GONE);
            }
        }
        return view;
    }

    private void slide(final View view, final boolean open) {
        // Measures the natural height at the parent's width when that width is known, leaving the
        // width unspecified before the first layout, with no limit on height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, ((View) view.getParent()).getWidth()),
                ((View) view.getParent()).getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int fullHeight = view.getMeasuredHeight();
        // Opening starts from height 0 and closing from full height. The view is made visible
        // because a hidden row must be on screen to animate.
        view.getLayoutParams().height = open ? 0 : fullHeight;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: fullHeight 120, opening, interpolatedTime 0.25 gives height 30. At the
                // end an opened row goes back to WRAP_CONTENT so its content can resize later, and
                // a closed row becomes GONE.
                float f = open ? interpolatedTime : 1 - interpolatedTime;
                view.getLayoutParams().height = interpolatedTime >= 1 && open
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (fullHeight * f);
                if (interpolatedTime >= 1 && !open) {
                    view.setVisibility(View.GONE);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }

    /**
     * The remaining methods pass straight through. Keeping the wrapped view type count matters
     * because convertView comes from the wrapped adapter's own layouts.
     */
    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }
}

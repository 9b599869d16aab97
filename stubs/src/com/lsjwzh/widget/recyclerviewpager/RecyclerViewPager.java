/*
 * Stands in for com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager (not served by any registry here):
 * a RecyclerView that settles on one item at a time (the support library's PagerSnapHelper) and tells its
 * OnPageChangedListeners the page it left and the page it settled on, after every swipe (the same page when a
 * swipe could not go further) and after scrollToPosition.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> mOnPageChangedListeners = new ArrayList<>();
    private int mCurrentPosition;
    private boolean mDragged;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSnapHelper.attachToRecyclerView(this);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListeners.add(listener);
    }

    public void removeOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListeners.remove(listener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            mDragged = true;
        } else if (state == SCROLL_STATE_IDLE && mDragged) {
            mDragged = false;
            View snap = getLayoutManager() == null ? null : mSnapHelper.findSnapView(getLayoutManager());
            if (snap != null) {
                pageChanged(getChildAdapterPosition(snap));
            }
        }
    }

    @Override
    public void scrollToPosition(final int position) {
        super.scrollToPosition(position);
        // reported once the new page is laid out
        post(new Runnable() {
            @Override
            public void run() {
                pageChanged(position);
            }
        });
    }

    private void pageChanged(int newPosition) {
        if (newPosition == NO_POSITION) {
            return;
        }
        int oldPosition = mCurrentPosition;
        mCurrentPosition = newPosition;
        for (OnPageChangedListener listener : new ArrayList<>(mOnPageChangedListeners)) {
            listener.OnPageChanged(oldPosition, newPosition);
        }
    }
}

/*
 * Places every item left to right from the top padding and starts a new row when the next item
 * would pass the right padding edge, recording the total content height. Each layout detaches all
 * views and adds them again, shifted by the current scroll offset. scrollVerticallyBy only moves
 * the attached views and tracks that offset, which stays between 0 and totalHeight minus the view
 * height.
 */
package com.jalriren.cet6.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局的 LayoutManager：条目从左到右排，一行放不下就换行；高度可随内容（wrap_content），
 * 内容超出时可竖直滚动。条目都很少（一句话的单词），所以每次全部摆放，不做回收。
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private int verticalScrollOffset;
    private int totalHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Lets RecyclerView measure by running a layout, which is what makes a wrap_content height
        // work.
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            verticalScrollOffset = 0;
            totalHeight = 0;
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left, y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // The x > left test keeps an item wider than the row from wrapping forever; it takes a
            // row by itself. Example: right 500, x 420 and w 100 start a new row.
            if (x > left && x + w > right) {
                x = left;
                y += lineHeight;
                lineHeight = 0;
            }
            layoutDecoratedWithMargins(child, x, y - verticalScrollOffset, x + w, y + h - verticalScrollOffset);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        totalHeight = y + lineHeight + getPaddingBottom();
        // 内容变少后不留空白
        int maxOffset = Math.max(0, totalHeight - getHeight());
        // Example: totalHeight 800, height 600 and offset 300 give maxOffset 200, so the views
        // move down by 100.
        if (verticalScrollOffset > maxOffset) {
            offsetChildrenVertical(verticalScrollOffset - maxOffset);
            verticalScrollOffset = maxOffset;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, totalHeight - getHeight());
        // Returns only the distance actually used, so RecyclerView can tell when an edge was hit.
        // Example: offset 150, max 200 and dy 100 consume 50.
        int target = Math.max(0, Math.min(verticalScrollOffset + dy, maxOffset));
        int consumed = target - verticalScrollOffset;
        verticalScrollOffset = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}

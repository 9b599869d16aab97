/*
 * Extends SwipeRefreshLayout with load-more for its first ListView child. On the first layout that
 * finds the list, it installs a scroll listener. When the user scrolls to the last row, loadMore
 * sets the loading flag, adds a footer row and calls OnLoadListener.onLoad. The caller must later
 * call setLoading(false), which clears the flag and removes the footer. Until then no further load
 * starts, and none starts while a pull-to-refresh is running.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新之外加上拉加载：里面的 ListView 滑到最后一条时回调 OnLoadListener.onLoad，
 * 加载期间列表底部显示"加载中..."，调用者加载完后 setLoading(false)。
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Found lazily in onLayout, and null before the first layout that contains a ListView child.
     */
    private ListView listView;
    private View footerView;
    private OnLoadListener onLoadListener;
    private boolean isLoading;
    /**
     * True only while the list is being dragged or flung, as reported by onScrollStateChanged.
     */
    private boolean isScrolling;

    public SwipeRefreshView(Context context) {
        this(context, null);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The lookup runs only until a ListView is found. Its scroll listener replaces any
        // listener already set on that list.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    listView = (ListView) getChildAt(i);
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            isScrolling = scrollState != SCROLL_STATE_IDLE;
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // 只在用户滑动时加载，数据刷新引起的回调不算
                            if (isScrolling && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                                loadMore();
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    private void loadMore() {
        // Skips the call while a load is pending or a pull-to-refresh is active, so onLoad is not
        // called again before setLoading(false).
        if (onLoadListener != null && !isLoading && !isRefreshing()) {
            // The flag is set before calling onLoad, so scroll events fired during the callback
            // cannot start a second load.
            setLoading(true);
            onLoadListener.onLoad();
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        // The flag is stored even when no list has been found yet, but in that case no footer is
        // shown.
        isLoading = loading;
        if (listView == null) {
            return;
        }
        if (loading) {
            // The footer is built once and reused for every later load.
            if (footerView == null) {
                LinearLayout footer = new LinearLayout(getContext());
                footer.setGravity(Gravity.CENTER);
                // Converts 10 dp to pixels; for example, density 3.0 gives 30 px.
                int pad = (int) (10 * getResources().getDisplayMetrics().density);
                footer.setPadding(pad, pad, pad, pad);
                ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
                TextView tip = new TextView(getContext());
                tip.setText("加载中...");
                tip.setPadding(pad, 0, 0, 0);
                footer.addView(progressBar);
                footer.addView(tip);
                footerView = footer;
            }
            // Adds the footer only when the list has no footer at all. A list already carrying
            // another footer gets no loading row, and the footer is never added twice.
            if (listView.getFooterViewsCount() == 0) {
                // Passing false for isSelectable keeps the footer row from being clicked or
                // selected as an item.
                listView.addFooterView(footerView, null, false);
            }
        } else if (footerView != null) {
            listView.removeFooterView(footerView);
        }
    }
}

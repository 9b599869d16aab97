/*
 * A GridView in which a long press lifts an item into a drag. A Runnable posted on ACTION_DOWN
 * starts the drag after the long-press timeout, unless the finger first moves past the touch slop
 * or lifts. While the drag is on, the item's bitmap sits in the root view's overlay, the item
 * itself is hidden, and every MOVE is consumed and reported to the listener. UP or CANCEL ends the
 * drag through stopDrag, which restores that state. dragPosition != INVALID_POSITION is the single
 * flag for a drag in progress.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * 可拖出条目的 GridView：长按一个条目后，它的影像（画在窗口的浮层上，可拖出本控件）跟着手指走，移动时回调手指的屏幕坐标（onMove），
 * 松手时回调被拖条目的位置（onUp）。没有长按时和普通 GridView 一样（点击、滚动）。
 */
public class XGridView extends GridView {

    public interface OnItemMoveListener {
        void onMove(int x, int y);

        void onUp(int position);
    }

    private OnItemMoveListener onItemMoveListener;
    private final int touchSlop;

    /**
     * The item under the finger at ACTION_DOWN, or INVALID_POSITION when the press landed between
     * items.
     */
    private int downPosition = INVALID_POSITION;
    private float downX, downY;
    /**
     * Holds INVALID_POSITION except while a drag is running; the touch handling branches on it.
     */
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    private BitmapDrawable dragDrawable;
    private ViewGroup dragRoot;
    /**
     * The distance from the item's top-left corner to the finger, so the image keeps the grab
     * point under the finger.
     */
    private float offsetX, offsetY;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            // Child views are indexed from the first visible item. The result is null if the item
            // has scrolled out of view, and then no drag starts.
            View child = getChildAt(downPosition - getFirstVisiblePosition());
            if (child == null) {
                return;
            }
            dragPosition = downPosition;
            dragView = child;
            // Sizes are raised to at least 1, because Bitmap.createBitmap rejects zero width or
            // height.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, child.getWidth()), Math.max(1, child.getHeight()), Bitmap.Config.ARGB_8888);
            child.draw(new Canvas(bitmap));
            dragDrawable = new BitmapDrawable(getResources(), bitmap);
            // Alpha 180 of 255 makes the floating image partly see-through.
            dragDrawable.setAlpha(180);
            // The root view's overlay lets the image be drawn outside this grid's bounds.
            dragRoot = (ViewGroup) getRootView();
            dragRoot.getOverlay().add(dragDrawable);
            offsetX = downX - child.getLeft();
            offsetY = downY - child.getTop();
            moveDragImage(downX, downY);
            // The real item is hidden, so only the floating copy is seen moving.
            child.setVisibility(INVISIBLE);
            // 交给拖动后，GridView 自己的点击和滚动取消
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            // XGridView.super skips this class's own dispatchTouchEvent and sends the cancel
            // straight to GridView's handling.
            XGridView.super.dispatchTouchEvent(cancel);
            cancel.recycle();
            // Keeps scrolling parents from taking over the gesture during the drag; stopDrag
            // releases this.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    };

    public XGridView(Context context) {
        this(context, null);
    }

    public XGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public XGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemMoveListener(OnItemMoveListener onItemMoveListener) {
        this.onItemMoveListener = onItemMoveListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                // A long press is scheduled only when a listener exists and the press hit an item.
                if (onItemMoveListener != null && downPosition != INVALID_POSITION) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // During a drag, MOVE events are consumed and never reach GridView, so the grid
                // does not scroll.
                if (dragPosition != INVALID_POSITION) {
                    moveDragImage(ev.getX(), ev.getY());
                    // Raw screen coordinates are reported, so the listener can test against views
                    // outside this grid.
                    onItemMoveListener.onMove((int) ev.getRawX(), (int) ev.getRawY());
                    return true;
                }
                // Moving past the slop before the timeout cancels the pending drag, so a normal
                // scroll never turns into one.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (dragPosition != INVALID_POSITION) {
                    int position = dragPosition;
                    stopDrag();
                    // onUp is called only for a real finger lift; a CANCEL ends the drag silently.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        onItemMoveListener.onUp(position);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void stopDrag() {
        // Resets the flag first and then restores visibility and removes the overlay image. The
        // fields are nulled so a second call does nothing extra.
        dragPosition = INVALID_POSITION;
        if (dragView != null) {
            dragView.setVisibility(VISIBLE);
            dragView = null;
        }
        if (dragDrawable != null) {
            dragRoot.getOverlay().remove(dragDrawable);
            dragDrawable = null;
            dragRoot = null;
        }
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    /** x, y: the finger in this view's coordinates. */
    private void moveDragImage(float x, float y) {
        int[] root = new int[2];
        int[] self = new int[2];
        dragRoot.getLocationInWindow(root);
        getLocationInWindow(self);
        // Moves finger coordinates from this view into the root's space and then subtracts the
        // grab offset. Example: view at (0,200) in a root at (0,0), finger at (50,30), offset
        // (10,10) gives left 40, top 220.
        int left = (int) (self[0] - root[0] + x - offsetX);
        int top = (int) (self[1] - root[1] + y - offsetY);
        dragDrawable.setBounds(left, top, left + dragDrawable.getBitmap().getWidth(), top + dragDrawable.getBitmap().getHeight());
    }
}

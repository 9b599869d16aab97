/*
 * A ScrollView that recognises horizontal swipes and reports their direction through
 * OnScrollListener. dispatchTouchEvent records where the finger went down, and on release it
 * compares the movement with pixel thresholds. A swipe is reported and its release is kept from
 * the ScrollView; every other event goes through normal scroll handling.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ListenerScrollView extends ScrollView {

    /**
     * Position at ACTION_DOWN, compared with the ACTION_UP position.
     */
    private float eventY;
    private float eventX;
    private OnScrollListener listener;

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public ListenerScrollView(Context context) {
        super(context);
    }

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            eventX = ev.getX();
            eventY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float newEventX = ev.getX();
            float newEcentY = ev.getY();
            // A swipe needs less than 100 px of vertical movement and at least 200 px
            // horizontally. These are raw pixels, so the effective distance varies with screen
            // density. For example, down at (500,300) and up at (250,340) gives dx -250 and dy 40,
            // a left swipe with toNext true.
            if (((Math.abs(newEcentY - eventY)) < 100) && ((Math.abs(newEventX - eventX)) >= 200)) {
                boolean toNext=false;
                boolean onTouchEvent = true;
                // A horizontal move of exactly 200 px passes the outer test but neither branch, so
                // the listener gets toNext false and the method returns true.
                if ((newEventX - eventX) < -200) {
                    //向左滑
                    onTouchEvent = false;
                    toNext=true;
                } else if ((newEventX - eventX) > 200) {
                    //向右滑
                    onTouchEvent = false;
                    toNext=false;
                }
                if (listener != null)
                    listener.onScroll(toNext);
                // Returning here skips super, so the ScrollView never receives this ACTION_UP.
                return onTouchEvent;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onScroll(boolean toNext);
    }
}

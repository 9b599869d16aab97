/*
 * An ImageView that follows the finger once a touch has moved past the system touch slop and stays
 * inside its parent. On release it animates sideways to whichever edge its centre is nearer. The
 * down point decides when a touch becomes a drag, and the last point gives the step for each move.
 * A touch that never becomes a drag goes to ImageView, so it still clicks.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 可拖动的悬浮按钮：手指拖动时跟着移动（不出父布局），松开后贴到较近的左边或右边；没有拖动时算一次点击。
 */
public class DragFloatActionButton extends ImageView {

    private float downRawX, downRawY;
    private float lastRawX, lastRawY;
    private boolean isDrag;
    private final int touchSlop;

    public DragFloatActionButton(Context context) {
        this(context, null);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                downRawX = lastRawX = rawX;
                downRawY = lastRawY = rawY;
                // Stops a scrolling parent from taking over the gesture; the request is released
                // again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is checked against the down point on each axis separately. Clearing the
                // pressed state keeps the button from looking tapped.
                if (!isDrag && (Math.abs(rawX - downRawX) > touchSlop || Math.abs(rawY - downRawY) > touchSlop)) {
                    isDrag = true;
                    setPressed(false);
                }
                if (isDrag) {
                    View parent = (View) getParent();
                    // Example: in a parent 1080 wide, a button 150 wide keeps x within 0..930.
                    float x = clamp(getX() + rawX - lastRawX, 0, parent.getWidth() - getWidth());
                    float y = clamp(getY() + rawY - lastRawY, 0, parent.getHeight() - getHeight());
                    setX(x);
                    setY(y);
                    lastRawX = rawX;
                    lastRawY = rawY;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (isDrag) {
                    setPressed(false);
                    ViewGroup parent = (ViewGroup) getParent();
                    // 贴边
                    float toX = getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
                    animate().x(toX).setDuration(200).start();
                    // Returning true keeps the drag from also firing a click.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private static float clamp(float v, float min, float max) {
        // The inner max keeps the range valid when the parent is smaller than the button. A parent
        // of 100 and a button of 150 give max -50, which is treated as 0.
        return Math.max(min, Math.min(v, Math.max(min, max)));
    }
}

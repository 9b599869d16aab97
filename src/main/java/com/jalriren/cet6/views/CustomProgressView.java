/*
 * Draws a horizontal seek bar: two background fills, a filled part for the passed distance and a
 * white round knob at progress percent of the view width. Progress arrives from setProgress or
 * from a drag that starts in the top band of the view. While a drag is active, setProgress is
 * ignored. On release the value is clamped to 0..duration and handed to the ProgressListener. The
 * RepeatAreaChangedListener is only stored and returned.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.listener.ProgressListener;
import com.jalriren.cet6.views.listener.RepeatAreaChangedListener;

public class CustomProgressView extends View {
    //白色圆心绘制
    private Paint whiteCyclePaint;//白色圆点
    private Paint progressBgPaint;//进度条背景
    private Paint progressBg1Paint;//进度条背景
    private Paint progressPassLinePaint;//进度
    /**
     * Percentage of the view width: drawing maps 0..100 onto 0..getWidth().
     */
    private float progress = 0;//进度条长度划过距离
    /**
     * Upper clamp applied when a drag ends; setProgress only redraws while it is positive.
     */
    private int duration = 120;//总长度
    /**
     * Knob radius in pixels; the track band and the touch band both derive from it.
     */
    private float cycleR;//圆半径
    //监听
    private ProgressListener progressListener;
    private RepeatAreaChangedListener repeatListener;
    /**
     * Set by an ACTION_DOWN inside the top band and cleared on ACTION_UP.
     */
    private boolean progressBarTouch;
    /**
     * Last touch x, used to turn each move into a delta.
     */
    private float currentProgressTouchX;//白点当前x值

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cycleR = Utils.dp2px(context, 12);
        whiteCyclePaint = new Paint();
        whiteCyclePaint.setAntiAlias(true);
        whiteCyclePaint.setColor(Color.WHITE);
        progressBgPaint = new Paint();
        progressBgPaint.setColor(Color.parseColor("#dbd8c3"));
        progressBgPaint.setAntiAlias(true);

        progressBg1Paint = new Paint();
        progressBg1Paint.setAntiAlias(true);
        progressBg1Paint.setColor(Color.parseColor("#f3f2f1"));

        progressPassLinePaint = new Paint();
        progressPassLinePaint.setAntiAlias(true);
        progressPassLinePaint.setColor(Color.parseColor("#ff7300"));
    }


    public void setProgress(float start) {
        if (!progressBarTouch) {
            progress = start;
            // With a duration of zero or less the value is stored but no redraw is requested.
            if (duration > 0) {
                invalidate();
            }
        }
    }

    public void setDurationTime(int max) {
        if (this.duration != max) {
            this.duration = max;
            invalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgressBg(canvas);
        drawProgressPassLine(canvas);
        drawWhiteProgressCycle(canvas);
    }

    private void drawProgressBg(Canvas canvas) {
        float startX = 0;
        // The band spans a quarter to three quarters of the knob diameter; with cycleR 24px it
        // runs from y 12 to y 36, centred on the knob.
        float startY = cycleR * 2 / 4f;
        float endX = getWidth();
        float endY = cycleR * 2 * 3 / 4f;
        // The lighter fill covers from the top down to the band's bottom, so it shows only above
        // the band.
        canvas.drawRect(0, 0, endX, endY, progressBg1Paint);
        canvas.drawRect(startX, startY, endX, endY, progressBgPaint);
    }


    private void drawProgressPassLine(Canvas canvas) {
        float startX = 0;
        float startY = cycleR * 2 / 4f;
        // Width 400px and progress 25 gives endX 100.
        float endX = getWidth() / 100f * progress;
        float endY = cycleR * 2 * 3 / 4f;
        canvas.drawRect(startX, startY, endX, endY, progressPassLinePaint);
    }

    private void drawWhiteProgressCycle(Canvas canvas) {
        // Clamps the stored field itself, so any value above 100 is capped at each draw.
        if (progress > 100) {
            progress = 100;
        }
        canvas.drawCircle(getWidth() / 100f * progress, cycleR, cycleR, whiteCyclePaint);
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public RepeatAreaChangedListener getRepeatListener() {
        return repeatListener;
    }

    public void setRepeatListener(RepeatAreaChangedListener repeatListener) {
        this.repeatListener = repeatListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return onTouchProgress(event) ? true : super.onTouchEvent(event);

    }

    private boolean onTouchProgress(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Debug output of the press position goes to standard output.
            System.out.println("点击x=" + event.getX());
            System.out.println("点击y=" + event.getY());
            // A press starts a drag only within one knob diameter of the top; lower presses fall
            // to View's default handling.
            progressBarTouch = event.getY() < cycleR * 2 ? true : false;
            if (progressBarTouch) {
                currentProgressTouchX = event.getX();
                // Jumps to the press point, e.g. x 100 on width 400 gives 25.
                progress = event.getX() * 100 / getWidth();
            } else {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (progressBarTouch) {
                // Adds the scaled horizontal delta with no lower clamp, so the value can go below
                // 0 until release.
                progress += (event.getX() - currentProgressTouchX) * 100 / getWidth();
                currentProgressTouchX = event.getX();
                invalidate();
            } else {
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (progressBarTouch) {
                progressBarTouch = false;
                // Applies the final delta, then clamps to 0..duration before reporting.
                progress += (event.getX() - currentProgressTouchX) * 100 / getWidth();
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > duration) {
                    progress = duration;
                }
                invalidate();
                if (progressListener != null) {
                    // The listener receives one value per drag, not the intermediate moves.
                    progressListener.updateProgress(progress);
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
}

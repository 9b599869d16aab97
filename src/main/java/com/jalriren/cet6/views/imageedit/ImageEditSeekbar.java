/*
 * A horizontal slider view: a touch sets the thumb's x position, onDraw renders a thumb bitmap and
 * a tapered wedge along the bottom from that position, and a listener receives a progress value.
 * onLayout seeds the position, onTouchEvent updates it and calls invalidate, and onDraw reads it,
 * so moveX is the one piece of state they all share.
 */
package com.jalriren.cet6.views.imageedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalriren.cet6.R;

public class ImageEditSeekbar extends View {

    private Paint paint;
    private Bitmap bitmap;
    /**
     * Thumb x in pixels; replaced by 6/26 of the width on the first layout that changes size.
     */
    private float moveX = 100f;
    private float bitmapWidth;
    private float defaultHeight1;
    private float defaultHeight2;
    private float defaultBottom;
    private OnSeekbarListener onSeekbarListener;

    public ImageEditSeekbar(Context context) {
        this(context, null);
    }

    public ImageEditSeekbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ImageEditSeekbar);
        // attribute indices: 0 = bottom offset, 1 = start height, 2 = end height
        defaultHeight1 = typedArray.getDimension(1, 4);
        defaultHeight2 = typedArray.getDimension(2, 26);
        defaultBottom = typedArray.getDimension(0, 8);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edit_seekbar);
        bitmapWidth = bitmap.getWidth();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(),R.color.background));
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Within one bitmap width of either edge the thumb sits flush against that edge; otherwise
        // it is centred on moveX.
        if (moveX <= bitmapWidth) {
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
        } else if (moveX >= getWidth() - bitmapWidth) {
            canvas.drawBitmap(bitmap, getWidth() - bitmapWidth, 0, new Paint());
        } else {
            canvas.drawBitmap(bitmap, moveX - bitmapWidth / 2, 0, new Paint());
        }

        // Wedge height at the thumb, interpolated linearly from defaultHeight1 at x=0 to
        // defaultHeight2 at full width; e.g. heights 4 and 26, width 260, moveX 130 give 15.
        float moveY = (defaultHeight2 - defaultHeight1) * moveX / getWidth() + defaultHeight1;
        Path path = new Path();
        // Opaque quadrilateral from the left edge to the thumb, raised defaultBottom above the
        // view's bottom.
        path.moveTo(0, getHeight() - defaultHeight1 - defaultBottom);
        path.lineTo(0, getHeight() - defaultBottom);
        path.lineTo(moveX, getHeight() - defaultBottom);
        path.lineTo(moveX, getHeight() - moveY - defaultBottom);
        path.close();
        paint.setAlpha(255);
        canvas.drawPath(path, paint);
        // The path is not reset, so this half-alpha fill covers the left shape again plus the
        // region from the thumb to the right edge.
        path.moveTo(moveX, getHeight() - defaultBottom);
        path.lineTo(getWidth(), getHeight() - defaultBottom);
        path.lineTo(getWidth(), getHeight() - defaultBottom - defaultHeight2);
        path.lineTo(moveX, getHeight() - moveY - defaultBottom);
        paint.setAlpha(128);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A touch outside the horizontal bounds falls into the ACTION_UP branch, so
                // progress is also reported mid-drag.
                if (event.getX() >= 0 && event.getX() <= getWidth()) {
                    moveX = event.getX();
                    invalidate();
                    break;
                }
                // outside the view: handled like ACTION_UP
            case MotionEvent.ACTION_UP:
                moveX = Math.max(0, Math.min(event.getX(), getWidth()));
                invalidate();
                // Maps 0..width onto progress 4..30; a thumb at half width reports 17.
                if (onSeekbarListener != null)
                    onSeekbarListener.onProgress(26 * moveX / getWidth() + 4);
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer arithmetic: a width of 260 puts the thumb at 60, which maps to progress 10.
        if (changed)
            moveX = (right - left) * 6 / 26;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops scrolling parents from taking over horizontal drags for every event the view
        // receives.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnSeekbarListener(OnSeekbarListener onSeekbarListener) {
        this.onSeekbarListener = onSeekbarListener;
    }

    public interface OnSeekbarListener {
        void onProgress(float progress);
    }
}

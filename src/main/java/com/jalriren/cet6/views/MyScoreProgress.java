/*
 * Draws a horizontal rounded progress bar with a percentage label below it. The constructor reads
 * the bar height, two gradient colors, the track color and the text size from XML attributes.
 * onDraw paints the full-width track, then a gradient fill whose length is nowWidth/maxWidth of
 * the view width, then the percentage text. setMaxWidth and setNowWidth change that ratio and
 * request a redraw.
 */
package com.jalriren.cet6.views;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;

public class MyScoreProgress extends View {

    private float innerRingHeight;

    private Paint mPaint;

    private Paint nowPaint;

    private Paint textPaint;

    private float textSize;

    private float maxWidth = 100;

    private float width;

    private float height;

    private float nowWidth = 100;

    private int COLOR_ONE;

    private int COLOR_TWO;

    private int BG;

    private ArgbEvaluator argbEvaluator;

    public MyScoreProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by their position in the MyScoreProgress styleable array, and both
        // the height and the text size fall back to 28 pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyScoreProgress);
        innerRingHeight = typedArray.getDimension(2, 28);
        COLOR_ONE = typedArray.getColor(3, Color.RED);
        COLOR_TWO = typedArray.getColor(1, Color.BLACK);
        BG = typedArray.getColor(0, Color.WHITE);
        textSize = typedArray.getDimension(4, 28);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        nowPaint = new Paint();
        nowPaint.setAntiAlias(true);
        nowPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        argbEvaluator = new ArgbEvaluator();

        typedArray.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();

        mPaint.setColor(BG);
        RectF defualtRf = new RectF(0, 0, width, innerRingHeight);
        canvas.drawRoundRect(defualtRf, innerRingHeight, innerRingHeight, mPaint);
        if (nowWidth != 0) {
            // For example, a 400-pixel view with nowWidth 30 and maxWidth 120 gives a 100-pixel
            // fill and a label of 30*100/120 = 25 percent. maxWidth is the divisor here, so it
            // should be nonzero.
            float bgWidth = width * nowWidth / maxWidth;
            RectF rf1 = new RectF(0, 0, bgWidth, innerRingHeight);

            // The gradient spans the whole measured width rather than the fill, so a short fill
            // shows only the COLOR_TWO end, and COLOR_ONE appears fully only near 100 percent.
            LinearGradient linearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, new int[]{COLOR_TWO, COLOR_ONE}, null, Shader.TileMode.CLAMP);
            nowPaint.setShader(linearGradient);
            canvas.drawRoundRect(rf1, innerRingHeight, innerRingHeight, nowPaint);
            float textWidth = textPaint.measureText(nowWidth * 100 / maxWidth + "%");
            // The label normally ends at the fill's right edge, but when the fill is narrower than
            // the text it starts at x 0 so it is not pushed past the left side.
            if (bgWidth < textWidth) {
                canvas.drawText(Utils.getRoundNum(2, nowWidth * 100 / maxWidth) + "%", 0, innerRingHeight + 20, textPaint);
            } else {
                canvas.drawText(Utils.getRoundNum(2, nowWidth * 100 / maxWidth) + "%", bgWidth - textWidth, innerRingHeight + 20, textPaint);
            }

        } else {
            // A zero value skips the fill entirely and shows a plain 0% at the same baseline, 20
            // pixels below the bar.
            canvas.drawText("0%", 0, innerRingHeight + 20, textPaint);
        }

    }

    public void setMaxWidth(float max) {
        maxWidth = max;
        invalidate();
    }

    public void setNowWidth(float now) {
        nowWidth = now;
        invalidate();
    }

}

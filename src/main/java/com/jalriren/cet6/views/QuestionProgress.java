/*
 * Draws a horizontal progress bar. A translucent rounded track spans the middle half of the view's
 * height. When progress is nonzero, a full-height rounded fill covering nowWidth / maxWidth of the
 * view width is drawn over it, with a gradient bar inset inside the fill. setMaxWidth and
 * setNowWidth store the scale and the current value and request a redraw, so they can be called in
 * either order.
 */
package com.jalriren.cet6.views;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalriren.cet6.R;

public class QuestionProgress extends View {
    private Paint mPaint;
    private Paint nowPaint;
    private float width;
    private float height;
    private float defaultHeight;
    private float innerRingHeight;
    /**
     * Starts at 1 so the ratio in onDraw has a nonzero divisor before setMaxWidth is called.
     */
    private int maxWidth = 1;
    private int nowWidth = 0;
    private int COLOR_ONE;
    private int COLOR_TWO;
    private ArgbEvaluator argbEvaluator;
    private int current;
    private int total;

    public QuestionProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获得自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PracticeProgress);
        // Index 1 of the styleable gives the inset of the inner gradient bar in pixels, or 28 if
        // it is unset.
        innerRingHeight = ta.getDimension(1, 28);
        defaultHeight = ta.getDimension(0, 12);
        //默认画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);//设置抗锯齿
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        //得到渐变色颜色组
        COLOR_ONE = ContextCompat.getColor(getContext(), R.color.FFA820);
        COLOR_TWO = ContextCompat.getColor(getContext(), R.color.FFDE6C);

        //进度画笔
        nowPaint = new Paint();
        nowPaint.setAntiAlias(true);//设置抗锯齿
        nowPaint.setStrokeCap(Paint.Cap.ROUND);

        //渐变色
        argbEvaluator = new ArgbEvaluator();
        ta.recycle();//释放资源
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        height = getHeight();

        //默认背景
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.WHITE80));
        // The track covers the middle half of the height: for a view 40 high it runs from 10 to
        // 30.
        RectF defualtRf = new RectF(0, height / 4, width, height / 4 * 3);
        //画圆弧背景
        canvas.drawRoundRect(defualtRf, height / 2, height / 2, mPaint);

        // At zero progress only the track is drawn.
        if (nowWidth != 0) {
            //高亮情况
            //1、画圆角矩形背景
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.background));
            // width is a float, so the ratio is not truncated: width 600, nowWidth 3 and maxWidth
            // 10 give a fill 180 wide.
            RectF rf = new RectF(0, 0, width * nowWidth / maxWidth, height);
            canvas.drawRoundRect(rf, height, height, mPaint);

            //2、画内环
            RectF rf1 = new RectF(innerRingHeight, innerRingHeight, width * nowWidth / maxWidth - innerRingHeight,
                    height - innerRingHeight);

            //画渐变色圆角矩形
            LinearGradient linearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0,
                    new int[]{COLOR_TWO, COLOR_ONE}, null, Shader.TileMode.CLAMP);
            // The gradient spans the whole measured width rather than just the filled part, so any
            // given x gets the same color whatever the progress.
            nowPaint.setShader(linearGradient);
            // The inner bar is inset by innerRingHeight on all four sides, so its right end sits
            // that far inside the end of the fill.
            canvas.drawRoundRect(rf1, height - innerRingHeight, height - innerRingHeight, nowPaint);
        }
    }

    public void setMaxWidth(int width) {
        this.maxWidth = width;
        invalidate();
    }

    public void setNowWidth(int width) {
        this.nowWidth = width;
        invalidate();
    }
}

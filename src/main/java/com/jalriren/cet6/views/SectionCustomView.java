/*
 * Draws a fixed background band with a centre line and a translucent tinted area, then the
 * waveform of a PcmWaveFileInfo. Only frames between startFrame and endFrame get gain heights; all
 * other frames are drawn as flat stubs. The horizontal scale maps duration to width × duration /
 * RATE_TIME pixels, and the drawing is shifted so the midpoint of startTime..endTime sits at the
 * view centre. After each draw the listener receives that scaled width and the shift. Nothing
 * beyond the background appears until setCheapSoundFile is called, and the computed heights stay
 * cached until the next call.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.listener.WaveMoveListener;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

public class SectionCustomView extends View {
    /**
     * Uses the same time unit as duration, startTime and endTime; the full view width stands for
     * this many units.
     */
    private int RATE_TIME = 12000; // 每段时长
    private Paint waveBgPaint;

    private Paint repeatPaint;
    private Paint wavePaint;
    private Paint areaPaint;
    private float startFrame;
    private float endFrame;
    private int[] mFrameGains;
    private PcmWaveFileInfo file;
    private int duration;
    /**
     * Height of the darker strips along the top and bottom edges, 4 dp converted to pixels.
     */
    private int bgGap;
    private WaveMoveListener moveListener;
    private int startTime;
    private int endTime;

    public SectionCustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        waveBgPaint = new Paint();
        waveBgPaint.setAntiAlias(true);
        waveBgPaint.setStyle(Paint.Style.FILL);

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(0XFFBB9E36);
        wavePaint.setStrokeWidth(0.6f);
        wavePaint.setStyle(Paint.Style.STROKE);
        repeatPaint = new Paint();
        repeatPaint.setAntiAlias(true);
        repeatPaint.setColor(getResources().getColor(R.color.blue));
        repeatPaint.setStyle(Paint.Style.FILL);
        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setColor(0XB3A8E4AD);
        bgGap = Utils.dp2px(context, 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWaveBg(canvas);
        drawWave(canvas);
    }

    /**
     * Layers, in order: the padded area in bg_f3, the bgGap strips at top and bottom, a 2-pixel
     * line through the vertical centre, and finally areaPaint over the whole padded area, which
     * tints everything drawn before it.
     */
    private void drawWaveBg(Canvas canvas) {
        canvas.save();
        int mx = getMeasuredHeight() / 2;
        float start_x = 0;
        float top_y = mx - 1;
        float bootom_y = mx + 1;
        float end_x = getWidth();
        waveBgPaint.setColor(getResources().getColor(R.color.bg_f3));
        canvas.drawRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom(), waveBgPaint);
        waveBgPaint.setColor((0XFFEBEBEB));
        canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + bgGap, waveBgPaint);
        canvas.drawRect(0, getHeight() - bgGap - getPaddingBottom(), getWidth(), getHeight() - getPaddingBottom(), waveBgPaint);
        canvas.drawRect(start_x, top_y, end_x, bootom_y, repeatPaint);
        canvas.drawRect(start_x, getPaddingTop(), end_x, getHeight() - getPaddingBottom(), areaPaint);//绿色区域

        canvas.restore();
    }

    private void drawWave(Canvas canvas) {
        if (file == null) {
            return;
        }
        if (file.getFrameGains() == null) {
            return;
        }
        if (file.getNumFrames() <= 0) {
            return;
        }
        // Heights are computed once per file and cached; they depend on the measured height at
        // that moment.
        if (mFrameGains == null) {
            reComputeFrameGains();
        }
        int[] lenByDistance = mFrameGains;
        // Incremented before each draw, so frame i is drawn at x = i + 1 in scaled units.
        int sx = 0;
        float move = getMove();
        canvas.save();  // 塌缩画布，定位
        // The shift is applied before the scale, so it is measured in pixels rather than in
        // frames.
        canvas.translate(-move, 0);

        // 竖直y坐标起点
        int mx = getMeasuredHeight() / 2;
        // Example: duration 24000 gives alpha 2, so the whole file spans twice the measured width.
        float alpha = duration * 1.0f / RATE_TIME;
        float width = getMeasuredWidth() * alpha;

        // After this, each frame is one unit wide. For example, 1000 frames over a width of 2160
        // px gives 2.16 px per frame.
        canvas.scale(width / file.getNumFrames(), 1, 0, 0);  // 将画布在X轴方向上压缩
        Log.i("PcmWaveFileInfo", "NumFrames=" + file.getNumFrames() + "--FrameNumbers" + file.getmFrameNumbers());
        for (int i = 0; i < file.getNumFrames(); i++) {
            sx++;
            // Frames outside the selected range become a 2-pixel stub on the centre line.
            if (i < startFrame || i > endFrame) {
                // 水平X方向上绘制一条直线
                canvas.drawLine(sx, mx - 1, sx, mx + 1, wavePaint);
            } else {
                // The line is symmetric about the centre, with one extra pixel below.
                canvas.drawLine(sx, mx - lenByDistance[i], sx, mx + lenByDistance[i] + 1, wavePaint);
            }
        }
        canvas.restore();

        if (moveListener != null) {
            // Receives the scaled waveform width in pixels and the same shift used for the
            // translate.
            moveListener.onMove(width, move);
        }
    }

    public void setCheapSoundFile(int duration, PcmWaveFileInfo file, int startTime, int endTime) {
        this.file = file;
        this.duration = duration;
        this.startTime = startTime;
        this.endTime = endTime;
        // Clearing the cache makes the next onDraw rebuild the heights for the new file.
        mFrameGains = null;
        // Long integer arithmetic: numFrames * startTime is truncated before the float store. A
        // duration of 0 throws ArithmeticException.
        startFrame = (long) file.getNumFrames() * startTime / duration;
        // Example: 1000 frames, duration 20000, startTime 5000 and endTime 10000 give startFrame
        // 250 and endFrame 500.
        endFrame = (long) file.getNumFrames() * endTime / duration;
        invalidate();
    }

    /**
     * Turns raw frame gains into pixel half-heights in mFrameGains in several steps: a 3-point
     * moving average, scaling into 0..255, a histogram-based clip of the quietest 5% and loudest
     * 1%, normalisation, squaring, and scaling to three quarters of half the height.
     */
    private void reComputeFrameGains() {
        int numFrames = file.getNumFrames(); // 帧数
        int[] frameGains = file.getFrameGains();
        mFrameGains = new int[frameGains.length];

        double[] smoothedGains = new double[numFrames];
        if (numFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            // The end frames have only one neighbour, so they average two values instead of three.
            smoothedGains[0] = (double) (
                    (frameGains[0] / 2.0) +
                            (frameGains[1] / 2.0));

            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] = (double) (
                        (frameGains[i - 1] / 3.0) +
                                (frameGains[i] / 3.0) +
                                (frameGains[i + 1] / 3.0));
            }

            smoothedGains[numFrames - 1] = (double) (
                    (frameGains[numFrames - 2] / 2.0) +
                            (frameGains[numFrames - 1] / 2.0));
        }

        // Starting at 1 keeps the scale factor at 1 for quiet or all-zero input.
        double maxGain = 1.0;
        for (int i = 0; i < numFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }
        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            // Example: a peak of 510 gives a factor of 0.5, so values fit the 256-bucket
            // histogram.
            scaleFactor = 255 / maxGain;
        }

        // maxGain is recomputed as the highest clamped integer bucket actually used.
        maxGain = 0;
        int gainHist[] = new int[256];
        for (int i = 0; i < numFrames; i++) {
            int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
            if (smoothedGain < 0)
                smoothedGain = 0;
            if (smoothedGain > 255)
                smoothedGain = 255;

            if (smoothedGain > maxGain)
                maxGain = smoothedGain;

            gainHist[smoothedGain]++;
        }

        double minGain = 0;
        int sum = 0;
        // Raises minGain until at least numFrames/20 frames fall below it. With 1000 frames it
        // stops after about 50 frames; with fewer than 20 frames the limit is 0 and minGain stays
        // 0.
        while (minGain < 255 && sum < numFrames / 20) {
            sum += gainHist[(int) minGain];
            minGain++;
        }

        sum = 0;
        // Lowers maxGain past the loudest numFrames/100 frames, never below 2; with fewer than 100
        // frames nothing is trimmed.
        while (maxGain > 2 && sum < numFrames / 100) {
            sum += gainHist[(int) maxGain];
            maxGain--;
        }

        double[] heights = new double[numFrames];

        double range = maxGain - minGain;

        for (int i = 0; i < numFrames; i++) {
            double value = (smoothedGains[i] * scaleFactor - minGain) / range;
            if (value < 0.0)
                value = 0.0;
            if (value > 1.0)
                value = 1.0;
            // Squaring stretches the difference between loud and quiet frames: 0.5 becomes 0.25.
            heights[i] = value * value;
        }

        int mx = getMeasuredHeight() / 2;
        // Example: a measured height of 200 gives mx 100 and mxSpace 75, so a full-height frame
        // reaches 75 px on each side of the centre.
        int mxSpace = mx * 3 / 4;
        for (int i = 0; i < numFrames; i++) {
            mFrameGains[i] = (int) (heights[i] * mxSpace);
        }
    }

    private float getMove() {
        // The multiply and divide are done in int arithmetic before the float store. Example:
        // width 1080, startTime 6000 and endTime 12000 give 540 and 1080, a midpoint of 810, and a
        // shift of 270. This uses the same pixels-per-time scale as drawWave's width.
        float startWidth = getWidth() * startTime / RATE_TIME;
        float endWidth = getWidth() * endTime / RATE_TIME;
        float middleWidth = startWidth + (endWidth - startWidth) / 2;
        float move = middleWidth - getWidth() / 2;
        return move;
    }


    public void setMoveListener(WaveMoveListener waveMoveListener) {
        this.moveListener = waveMoveListener;
    }
}

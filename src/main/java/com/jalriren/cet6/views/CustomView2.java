/*
 * Draws a whole recording as stacked rows, one view width and about 15 s of audio per row, and
 * scrolls vertically to keep the playing row in view. setCheapSoundFile normalises the values in
 * the array from getFrameGains. drawWaveBg sets waveHeight so that two rows fit the view, and
 * drawWave wraps the frames into rows clipped to that height. setProgress moves the vertical
 * offset through caculateMove and redraws only when it changed. Because waveHeight is set while
 * the background is drawn, drawWave and caculateMove use the value from the latest draw.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.listener.WaveMoveListener;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

public class CustomView2 extends View {
    private PcmWaveFileInfo file;
    private float waveWidth;
    /**
     * Row count set in drawWave; duration 50000 ms gives 50000 / 15 / 1000 + 1 = 4 rows with
     * integer division.
     */
    private float waveCount;


    //波形画笔
    private Paint wavePaint;
    //波形居中的点画笔
    private Paint wavePointPaint;

    //波形高度
    private int waveHeight;
    //波形背景画笔
    private Paint waveBgPaint;
    //进度
    private int progress;
    public static final int RATE_TIME = 20000;
    private int duration;
    private int bgGap;
    //移动监听接口
    private WaveMoveListener moveListener;
    /**
     * Vertical scroll offset in pixels, set by caculateMove and reported to the move listener.
     */
    private float leftHide;
    private float vaerageTemp;
    private float minHeightNotZeroTemp;

    private boolean isRepeat;
    private int repeatEnd;

    public CustomView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgGap = Utils.dp2px(context, 4);
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(0xffbb9e36);
        wavePaint.setStrokeWidth(0.6f);
        wavePaint.setStyle(Paint.Style.STROKE);

        wavePointPaint = new Paint();
        wavePointPaint.setAntiAlias(true);
        wavePointPaint.setColor(0xffbb9e36);
        wavePointPaint.setStyle(Paint.Style.FILL);

        waveBgPaint = new Paint();
        waveBgPaint.setAntiAlias(true);
        waveBgPaint.setColor(getResources().getColor(R.color.bg_f3));
        waveBgPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWaveBg(canvas);
        drawWave(canvas);

    }

    private void drawWaveBg(Canvas canvas) {
        waveBgPaint.setColor(getResources().getColor(R.color.bg_f3));
        // Two rows fit the padded height with three bgGap strips at the top, middle and bottom; a
        // 260 px view with 20 px gaps and no padding gives (260 - 60) / 2 = 100 px per row.
        waveHeight = (getHeight() - bgGap * 3 - getPaddingBottom() - getPaddingTop()) / 2;
        canvas.drawRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingTop() - getPaddingBottom(), waveBgPaint);

        waveBgPaint.setColor(0xffebebeb);
        canvas.drawRect(0, getPaddingTop(), getPaddingTop() + getWidth(), bgGap, waveBgPaint);
        canvas.drawRect(0, getHeight() / 2 - bgGap / 2, getWidth(), getHeight() / 2 + bgGap / 2, waveBgPaint);

        canvas.drawRect(0, getHeight() - bgGap - getPaddingBottom(), getWidth(), getHeight() - getPaddingBottom(), waveBgPaint);
    }

    private void drawWave(Canvas canvas) {
        try {
            // duration must be positive because it sets the row count.
            if (file == null || file.getFrameGains() == null || file.getNumFrames() <= 0 || duration <= 0) {
                return;
            }
            waveCount = (duration / 15 / 1000) + 1;
            // waveWidth spans all rows laid end to end, so the scale waveWidth / numFrames makes
            // each row's share of frames fill exactly one view width.
            waveWidth = getWidth() * waveCount;
            int[] temp = file.getFrameGains();
            float startX = 0;
            canvas.save();
            canvas.translate(0, -caculateMove());
            canvas.scale(waveWidth / file.getNumFrames(), 1, 0, 0);
            int framesNum = file.getNumFrames();
            int line = -1;
            for (int i = 0; i < framesNum; i++) {
                // Clips the gain in the array itself so no line overflows its row.
                if (temp[i] > waveHeight) {
                    temp[i] = waveHeight;
                }
                // Row centre: with waveHeight 100 and bgGap 8, row 0 is centred at 108 / 2 + 4 =
                // 58 and row 1 at 3 × 108 / 2 + 4 = 166.
                int centerY = (2 * line + 1) * (waveHeight + bgGap) / 2 + bgGap / 2;
                float startY = centerY - temp[i] / 2;


                startX += 1;
                // Frames per row is framesNum / rows, so 4000 frames over 4 rows start a new row
                // every 1000 frames, and x restarts at 0 there.
                int t = (int) (i / (framesNum / (int) waveCount));
                if (line != t) {
                    line = t;
                    startX = 0;
                }

                // Silent frames show as a dot on every fourth frame, and other frames as a line
                // centred on the row on odd frames only, which thins the drawing.
                if (temp[i] == 0) {
                    if ((i % 4) == 0) {
                        canvas.drawPoint(startX, startY, wavePointPaint);
                    }
                } else {
                    if (i % 2 == 1) {
                        //从中线往上中线往下画，竖线
                        canvas.drawLine(startX, startY, startX, startY + temp[i], wavePaint);
                    }
                }
            }
            canvas.restore();
            if (moveListener != null) moveListener.onMove(waveWidth, leftHide);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private float caculateMove() {
        // Row holding the progress, or the repeat end in repeat mode, with rows split the same way
        // as in drawWave. The view scrolls by one row past the first.
        int rows = duration / 15 / 1000 + 1;
        // The long cast keeps progress × rows from overflowing int; duration 50000 and progress
        // 30000 give row 2 and an offset of one row height plus one gap.
        int temp = duration > 0 ? (int) ((long) progress * rows / duration) : 0;
        if (isRepeat) {
            temp = duration > 0 ? (int) ((long) repeatEnd * rows / duration) : 0;
        }
        float move = 0;
        if (temp > 1) {
            move = (temp - 1) * (waveHeight + bgGap);
        }

        return leftHide = move;
    }


    //进度条位置改变后调用
    public void setProgress(int progress, int repeatEnd, boolean isRepeat) {
        this.isRepeat = isRepeat;
        this.progress = progress;
        this.repeatEnd = repeatEnd;
        // The old leftHide is read before caculateMove replaces it, so only a changed offset
        // triggers a redraw.
        if (leftHide != caculateMove()) {
            invalidate();
        }
    }

    public void setWaveMoveListener(WaveMoveListener l) {
        moveListener = l;
    }

    public void setCheapSoundFile(int duration, PcmWaveFileInfo file) {
        this.file = file;
        this.duration = duration;
        // Nothing is adjusted when the file or its gains are missing, but the view still redraws.
        if (file != null && file.getFrameGains() != null) {
            int[] temp = this.file.getFrameGains();
            vaerageTemp = getAverage(file);
            minHeightNotZeroTemp = getMinNotZeroHeight(file);
            for (int i = 0; i < file.getNumFrames(); i++) {
                // Frames within 100 of either end that exceed 1.2 × the average become 0; the rest
                // lose the average and clamp at 0, so with average 40 a gain of 70 becomes 30 and
                // a gain of 30 becomes 0.
                if ((i < 100 || i > file.getNumFrames() - 100) && temp[i] > vaerageTemp * 1.2) {
                    // 去掉首尾100帧中的突出值
                    temp[i] = 0;
                } else {
                    temp[i] = (int) (temp[i] - vaerageTemp);
                    if (temp[i] < 0) {
                        temp[i] = 0;
                    }
                }
            }


            // Scales so the tallest adjusted frame reaches 2 / 3.5 of the view height: a 350 px
            // view and a peak of 50 give 200 / 50 = 4; the view height is 0 before layout.
            float tempMaxDistance = (2f / 3.5f * getHeight()) / getMaxHeight(file);
            for (int i = 0; i < file.getNumFrames(); i++) {
                temp[i] = (int) (temp[i] * tempMaxDistance);
            }
        }
        invalidate();
    }

    /**
     * Largest of the first getNumFrames gains, or 0 when there is no data.
     */
    private float getMaxHeight(PcmWaveFileInfo file) {
        float temp = 0;
        if (file == null || file.getFrameGains() == null) {
            return temp;
        }
        int[] data = file.getFrameGains();
        if (data == null) {
            return temp;
        }
        if (file.getNumFrames() == 1) {
            temp = data[0];
        } else {
            temp = data[0];
            for (int i = 1; i < file.getNumFrames(); i++) {
                if (data[i] > temp) {
                    temp = data[i];
                }
            }
        }
        return temp;
    }

    //获取最小的非零值
    private float getMinNotZeroHeight(PcmWaveFileInfo file) {
        // Starts from the average, so it returns the smallest positive gain below the average, or
        // the average itself when none is lower.
        float temp = 0;
        if (file == null || file.getFrameGains() == null) {
            return temp;
        }
        int[] data = file.getFrameGains();
        if (data == null) {
            return temp;
        }
        if (file.getNumFrames() == 1) {
            temp = data[0];
        } else {
            temp = getAverage(file);
            for (int i = 1; i < file.getNumFrames(); i++) {
                if (data[i] < temp && data[i] > 0) {
                    temp = data[i];
                }
            }
        }
        return temp;
    }

    /**
     * Mean of the first getNumFrames gains; returns 0 when there is no data or no frames, which
     * avoids dividing by zero.
     */
    private float getAverage(PcmWaveFileInfo file) {
        float temp = 0;
        if (file == null || file.getFrameGains() == null) {
            return temp;
        }
        int[] data = file.getFrameGains();
        if (data == null || file.getNumFrames() == 0) {
            return temp;
        }

        for (int i = 0; i < file.getNumFrames(); i++) {
            temp = temp + data[i];
        }

        return temp / file.getNumFrames();
    }
}

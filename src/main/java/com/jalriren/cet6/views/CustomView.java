/*
 * Draws an audio recording as a horizontally scrolling waveform strip, with lyric segments and
 * edit markers laid over it. setCheapSoundFile stores the gain frames and the duration in
 * milliseconds, and reComputeFrameGains turns the gains into per-frame pixel heights in
 * mFrameGains. onDraw then paints the background, the lyric segments, the waveform and the markers
 * for the current controlType, each shifted left by leftHide. The strip is waveWidth = view width
 * × duration / RATE_TIME pixels wide. setProgress moves leftHide through caculateMove in
 * half-width steps and redraws only when the offset changed.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.utils.CutUtil;
import com.jalriren.cet6.utils.DeleteAudioUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.listener.WaveMoveListener;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;

import java.util.List;

public class CustomView extends View {
    private PcmWaveFileInfo file;
    /**
     * Full pixel width of the whole recording at the current scale; with RATE_TIME 20000, a 60000
     * ms track on a 1000 px view is 3000 px.
     */
    private float waveWidth;
    /**
     * waveWidth seen at the previous repeat-mode call to caculateMove, compared against the new
     * value to set wabeWidthIsChange.
     */
    private float copyWaveWidth;

    //波形画笔
    private Paint wavePaint;
    //波形居中的点画笔
    private Paint wavePointPaint;

    //波形背景画笔
    private Paint waveBgPaint;
    //重复线段画笔
    private final Paint repeatPaint;
    //区间绘制
    private final Paint areaPaint;
    //进度
    private int progress;
    //重复开始结束时间
    private int startTime, repeatEnd;

    /**
     * Milliseconds of audio that fit in one view width; initRateTime changes it, and waveWidth
     * picks it up on the next caculateMove or setCheapSoundFile.
     */
    private int RATE_TIME = 20000;
    /**
     * Track length in milliseconds; time-based layers scale the canvas by waveWidth / duration so
     * their x values can be given in milliseconds.
     */
    private int duration;
    private int bgGap;
    /**
     * Per-frame half-heights in pixels, filled by reComputeFrameGains and read by drawWave.
     */
    private int[] mFrameGains;
    //移动监听接口
    private WaveMoveListener moveListener;
    /**
     * Horizontal scroll offset in pixels; every layer except the background is drawn after
     * translating the canvas by -leftHide.
     */
    private float leftHide;
    private boolean isRepeat;
    private float vaerageTemp;
    private int repeatNum;
    private int lrcType;
    private LrcBean lrcBean;
    private Paint timeTextPaint;
    /**
     * -1 draws no markers, 2 draws delete ranges, and any other value draws cut points fetched
     * with this value.
     */
    private int controlType = -1;
    /**
     * Used only in repeat mode; it holds the half-width step index plus 2 and is compared with the
     * 10 s blocks of the repeat start and end.
     */
    private int punctuateIndex;

    /**
     * True when the last repeat-mode caculateMove saw a new waveWidth; setProgress then resets
     * repeatNum.
     */
    private boolean wabeWidthIsChange;

    /**
     * When true, caculateMove lets leftHide move backwards outside repeat mode; caculateMove sets
     * it on each update and only repeat mode clears it.
     */
    private boolean dragProgess;

    public CustomView(Context context, AttributeSet attrs) {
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

        repeatPaint = new Paint();
        repeatPaint.setAntiAlias(true);
        repeatPaint.setColor(getResources().getColor(R.color.red));
        repeatPaint.setStyle(Paint.Style.FILL);

        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(true);
        // A throwaway TextView converts 12 sp to pixels for the current display, and its size is
        // copied into the label paint.
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeTextPaint.setTextSize(tv.getTextSize());
        timeTextPaint.setColor(getResources().getColor(R.color.red));
        timeTextPaint.setTextAlign(Paint.Align.CENTER);

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
    }

    /**
     * Layers are painted in this order so the translucent lyric areas sit over the background, and
     * the waveform and markers stay on top of them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWaveBg(canvas);
        drawRepeatLine(canvas);
        drawWave(canvas);
        drawControlType(canvas);
    }

    /**
     * Fills the padded area with the light background, then draws bgGap-high darker strips along
     * its top and bottom edges; the colour is reset first because the same paint ends each call in
     * the strip colour.
     */
    private void drawWaveBg(Canvas canvas) {
        waveBgPaint.setColor(getResources().getColor(R.color.bg_f3));
        canvas.drawRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom(), waveBgPaint);
        waveBgPaint.setColor(0xffebebeb);
        canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + bgGap, waveBgPaint);
        canvas.drawRect(0, getHeight() - bgGap - getPaddingBottom(), getWidth(), getHeight() - getPaddingBottom(), waveBgPaint);
    }

    private void drawWave(Canvas canvas) {
        if (file == null || file.getFrameGains() == null || file.getNumFrames() <= 0) {
            return;
        }
        int[] temp = mFrameGains;
        float startX = 0;
        canvas.save();
        canvas.translate(-leftHide, 0);
        //居中，用一半的高度就行了
        int halfHeight = getMeasuredHeight() / 2;
        // Frame i sits at x = i + 1 before scaling, and the scale waveWidth / numFrames maps all
        // frames onto the full strip, so 1000 frames over a 2000 px strip are 2 px apart.
        canvas.scale(waveWidth / file.getNumFrames(), 1, 0, 0);
        Log.i("PcmWaveFileInfo", "NumFrames=" + file.getNumFrames() + "--FrameNumbers" + file.getmFrameNumbers());
        for (int i = 0; i < file.getNumFrames(); i++) {
            startX += 1;
            // Each line is centred on the vertical middle with half-length mFrameGains[i]; the
            // extra pixel keeps a zero-gain frame visible as a 1 px line.
            canvas.drawLine(startX, halfHeight - temp[i], startX, halfHeight + temp[i] + 1, wavePaint);
        }
        canvas.restore();
        // Reports the strip width and scroll offset after each waveform draw so a listener can
        // follow the visible window.
        if (moveListener != null) moveListener.onMove(waveWidth, leftHide);
    }

    /**
     * Shades each lyric line's time span, using item times in milliseconds as x coordinates on a
     * canvas scaled by waveWidth / duration.
     */
    private void drawRepeatLine(Canvas canvas) {
        if (lrcBean != null && lrcBean.items.size() > 0) {
            canvas.save();
            canvas.translate(-leftHide, 0);
            //居中，用一半的高度就行了
            int halfHeight = getMeasuredHeight() / 2;
            canvas.scale(waveWidth / duration, 1, 0, 0);
            // When the first line starts after 0, the lead-in from 0 to its time gets its own
            // segment in the odd-index colours.
            if (lrcBean.items.get(0).time != 0) {
                float left = 0;
                float top = halfHeight - 1;
                float bottom = halfHeight + 1;
                float right = lrcBean.items.get(0).time;

                repeatPaint.setColor(getResources().getColor(R.color.blue));
                areaPaint.setColor(0xb3ffc3c3);
                canvas.drawRect(left, top, right, bottom, repeatPaint);
                canvas.drawRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom(), areaPaint);
            }
            // Item i covers its own time up to the next item's time, and the last item runs to
            // duration; times 0, 3000 and 7000 in a 10000 ms track give spans 0–3000, 3000–7000
            // and 7000–10000.
            for (int i = 0; i < lrcBean.items.size(); i++) {
                float left = lrcBean.items.get(i).time;
                float top = halfHeight - 1;
                float bottom = halfHeight + 1;

                float right;
                if (i + 1 == lrcBean.items.size()) {
                    right = duration;
                } else {
                    right = lrcBean.items.get(i + 1).time;
                }

                // Colours alternate by index so neighbouring spans always differ.
                if (i % 2 == 0) {
                    repeatPaint.setColor(getResources().getColor(R.color.red));
                    areaPaint.setColor(0xb3a8e4ad);
                } else {
                    repeatPaint.setColor(getResources().getColor(R.color.blue));
                    areaPaint.setColor(0xb3ffc3c3);
                }

                // A 2 px line through the middle marks the span, and a translucent rectangle
                // covers it over the full padded height.
                canvas.drawRect(left, top, right, bottom, repeatPaint);
                canvas.drawRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom(), areaPaint);
            }

            canvas.restore();
        }
    }

    private void drawControlType(Canvas canvas) {
        if (controlType == -1) {
        } else {
            if (controlType == 2) {
                drawDeleteAudio(canvas);
            } else {
                drawCutOrCha(canvas);
            }
        }
    }

    /**
     * Shades each delete range of the current track between its start and end times in
     * milliseconds and labels its edges n and n', where n is its 1-based position; returns early
     * when Utils gives back null.
     */
    private void drawDeleteAudio(Canvas canvas) {
        List<DeleteAudioUtil> deleteAudioUtils = Utils.getDeleteUtils(getContext(),
                MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
        if (null == deleteAudioUtils) {
            return;
        }
        canvas.save();
        canvas.translate(-leftHide, 0);
        canvas.scale(waveWidth / duration, 1, 0, 0);

        for (int i = 0; i < deleteAudioUtils.size(); i++) {
            DeleteAudioUtil deleteAudioUtil = deleteAudioUtils.get(i);
            float left = deleteAudioUtil.getStartTime();
            float right = deleteAudioUtil.getEndTime();

            areaPaint.setColor(0xb3ffc3c3);
            canvas.drawRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom(), areaPaint);
            canvas.drawText((i + 1) + "", (float) (left + 2), getHeight() / 2, timeTextPaint);
            canvas.drawText((i + 1) + "'", (float) (right + 2), getHeight() / 2, timeTextPaint);
        }

        canvas.restore();
        // The labels are drawn again after restore, in screen pixels, by converting milliseconds
        // with time × waveWidth / duration − leftHide, so this text is not stretched by the scale.
        for (int i = 0; i < deleteAudioUtils.size(); i++) {
            DeleteAudioUtil deleteAudioUtil = deleteAudioUtils.get(i);
            float left = deleteAudioUtil.getStartTime() * waveWidth / duration - leftHide;
            float right = deleteAudioUtil.getEndTime() * waveWidth / duration - leftHide;

            canvas.drawText((i + 1) + "", (float) (left + 2), getHeight() / 2, timeTextPaint);
            canvas.drawText((i + 1) + "'", (float) (right + 2), getHeight() / 2, timeTextPaint);
        }
    }

    /**
     * Draws a full-height blue line at each cut point's getChaTime in milliseconds, labelled with
     * its 1-based position and getTime() + 1; cutTextCanvas then repeats the labels in screen
     * pixels.
     */
    private void drawCutOrCha(Canvas canvas) {
        List<CutUtil> cutUtils = Utils.getCutUtils(getContext(),
                MusicPlayService.getCurrentMusic(getContext()).getId(), controlType);
        if (null == cutUtils) {
            return;
        }
        canvas.save();
        canvas.translate(-leftHide, 0);
        canvas.scale(waveWidth / duration, 1, 0, 0);

        for (int i = 0; i < cutUtils.size(); i++) {
            float startX = cutUtils.get(i).getChaTime();
            float startY = 0;
            float stopX = startX;
            float stopY = getHeight();

            repeatPaint.setColor(getResources().getColor(R.color.blue));
            canvas.drawLine(startX, startY, stopX, stopY, repeatPaint);
            canvas.drawText((i + 1) + "-" + (cutUtils.get(i).getTime() + 1), (float) (startX - 6), getHeight(), timeTextPaint);
        }

        canvas.restore();
        cutTextCanvas(canvas, cutUtils);
    }

    private void cutTextCanvas(Canvas canvas, List<CutUtil> cutUtils) {
        for (int i = 0; i < cutUtils.size(); i++) {
            // Maps milliseconds to screen pixels by hand; with chaTime 5000, waveWidth 2000,
            // duration 10000 and leftHide 200, the label sits at 800 px, at half the view height.
            float startX = cutUtils.get(i).getChaTime() * waveWidth / duration - leftHide;
            float stopY = getHeight() / 2;
            canvas.drawText((i + 1) + "-" + (cutUtils.get(i).getTime() + 1), (float) (startX), stopY, timeTextPaint);
        }
    }

    /**
     * Recomputes waveWidth and returns the new leftHide, moving in steps of half a view width per
     * 10 s of progress, one step behind the play position; in repeat mode punctuateIndex keeps the
     * step within the repeat range.
     */
    private float caculateMove() {
        waveWidth = getWidth() * (1.0f * duration / RATE_TIME);
        // Half-width step index: progress 35000 gives 3 - 1 = 2.
        int temp = progress / 10000 - 1;
        if (isRepeat) {
            if (copyWaveWidth != waveWidth) {
                copyWaveWidth = waveWidth;
                wabeWidthIsChange = true;
            } else {
                wabeWidthIsChange = false;
            }
            dragProgess = false;
            // Repeat start and end rounded up to 10 s blocks: 25000 gives 3 and 42000 gives 5.
            int startTemp = (int) (Math.ceil(startTime / 10000.0));
            int endTemp = (int) (Math.ceil(repeatEnd / 10000.0));
            // When punctuateIndex is more than one block past the start block, the step is pinned
            // to startTemp - 1 and punctuateIndex to startTemp + 1.
            if (punctuateIndex - startTemp > 1) {
                temp = startTemp - 1;
                // (temp * 10 + 20) / 10 is exactly temp + 2.
                punctuateIndex = (temp * 10 + 20) / 10;
            } else if (endTemp <= punctuateIndex) {
                //末尾
                float move = 0;
                // Once the end block is reached, the stored index minus 2 becomes the step and the
                // result returns here, so the offset no longer follows progress.
                if (waveWidth - getWidth() * (punctuateIndex - 2) / 2f > getWidth() / 2f) {
                    move = getWidth() * (punctuateIndex - 2) / 2f;
                } else {
                    move = getWidth() * (punctuateIndex - 3) / 2f;
                }
                if (move < 0) {
                    move = 0;
                }
                return leftHide = move;
            } else {
                punctuateIndex = (temp * 10 + 20) / 10;
            }
        }


        //超过一半就动
        float move = 0;
        // Uses this step only while more than half a view width of strip remains after it,
        // otherwise one step less; with width 1000 and waveWidth 3000, step 2 gives 1000 px since
        // 2000 > 500, while step 5 gives 2000 since 500 is not above 500.
        if (waveWidth - getWidth() * temp / 2f > getWidth() / 2f) {
            move = getWidth() * temp / 2f;
        } else {
            move = getWidth() * (temp - 1) / 2f;
        }
        if (move < 0) {
            move = 0;
        }
        // Repeat mode always takes the new offset; otherwise the offset only grows unless
        // dragProgess is set, and taking it sets dragProgess.
        if (isRepeat) {
            leftHide = move;
            return leftHide;
        } else if (move >= leftHide || dragProgess) {
            dragProgess = true;
            leftHide = move;
            return leftHide;
        }
        return leftHide;
    }

    /**
     * Stores the lyric lines whose item times drive drawRepeatLine, then redraws.
     */
    public void setLrcBean(LrcBean lrcBean, int type) {
        this.lrcBean = lrcBean;
        lrcType = type;
        invalidate();
    }

    /**
     * Lets the next caculateMove move the offset backwards outside repeat mode.
     */
    public void isDragProgess() {
        dragProgess = true;
    }


    /**
     * Read by caculateMove in repeat mode; nothing is redrawn until setProgress.
     */
    public void setRepeatStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * Sets the scroll offset without redrawing; caculateMove may overwrite it on the next
     * setProgress.
     */
    public void setLeftHide(float leftHide) {
        this.leftHide = leftHide;
    }

    //进度条位置改变后调用
    public void setProgress(int progress, int repeatEnd, boolean isRepeat) {
        this.isRepeat = isRepeat;
        this.progress = progress;
        this.repeatEnd = repeatEnd;
        // Java reads the old leftHide before caculateMove assigns the new one, so this compares
        // the old and new offsets and redraws only on a change.
        if (leftHide != caculateMove()) {
            if (wabeWidthIsChange) {
                repeatNum = 0;
            }
            invalidate();
        }
    }

    public void initRepeatNum() {
        repeatNum = 0;
    }

    public void setWaveMoveListener(WaveMoveListener l) {
        moveListener = l;
    }

    /**
     * Needs the view laid out: before that, getWidth and getMeasuredHeight return 0, giving a
     * zero-width strip and all-zero heights.
     */
    public void setCheapSoundFile(int duration, PcmWaveFileInfo file) {
        this.file = file;
        waveWidth = getWidth() * (1.0f * duration / RATE_TIME);
        this.duration = duration;
        reComputeFrameGains();
    }

    //切换控制方式
    public void setControlType(int controlType) {
        this.controlType = controlType;
        invalidate();
    }

    /**
     * Turns raw frame gains into pixel heights: a 3-frame moving average, scaling to at most 255,
     * cutting off the quietest 5% and loudest 1% of frames, normalising to 0..1, squaring, then
     * multiplying by three quarters of half the view height.
     */
    private void reComputeFrameGains() {
        //先平滑
        int numFrames = file.getNumFrames();
        int[] frameGains = file.getFrameGains();
        mFrameGains = new int[frameGains.length];
        double[] smoothedGains = new double[numFrames];
        // One or two frames are copied as they are; longer runs average each frame with its
        // neighbours, and the two end frames average with their single neighbour.
        if (numFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            smoothedGains[0] = frameGains[0] / 2.0 + frameGains[1] / 2.0;
            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] = frameGains[i - 1] / 3.0 + frameGains[i] / 3.0 + frameGains[i + 1] / 3.0;
            }
            smoothedGains[numFrames - 1] = frameGains[numFrames - 2] / 2.0 + frameGains[numFrames - 1] / 2.0;
        }

        // Starting at 1 keeps scaleFactor at 1 for quiet tracks; only a peak above 255 shrinks the
        // values to fit the 256 histogram bins.
        double maxGain = 1.0;
        for (int i = 0; i < numFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }

        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }

        // Build histogram of 256 bins and figure out the new scaled max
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

        // Re-calibrate the min to be 5%
        double minGain = 0;
        int sum = 0;
        // Raises minGain bin by bin until at least numFrames / 20 frames lie below it; for 1000
        // frames, about the 50 quietest frames end up at height 0.
        while (minGain < 255 && sum < numFrames / 20) {
            sum += gainHist[(int) minGain];
            minGain++;
        }

        // Re-calibrate the max to be 99%
        sum = 0;
        // Lowers maxGain until numFrames / 100 frames lie above it, never below 2; for 1000
        // frames, about the 10 loudest clip at full height.
        while (maxGain > 2 && sum < numFrames / 100) {
            sum += gainHist[(int) maxGain];
            maxGain--;
        }

        // Compute the heights
        double[] heights = new double[numFrames];
        double range = maxGain - minGain;
        for (int i = 0; i < numFrames; i++) {
            double value = (smoothedGains[i] * scaleFactor - minGain) / range;
            if (value < 0.0)
                value = 0.0;
            if (value > 1.0)
                value = 1.0;
            // Squaring pushes quiet frames down; a normalised 0.5 becomes 0.25, which on a 200 px
            // view is 0.25 × 75 = 18 px after the cast below.
            heights[i] = value * value;
        }

        int halfHeight = getMeasuredHeight() / 2;
        // Three quarters of half the height keeps the tallest line inside the view with a margin.
        halfHeight = halfHeight * 3 / 4;
        for (int i = 0; i < numFrames; i++) {
            mFrameGains[i] = (int) (heights[i] * halfHeight);
        }
        invalidate();
    }

    /**
     * Takes effect on the next caculateMove or setCheapSoundFile, which recompute waveWidth.
     */
    public void initRateTime(int rateTime) {
        RATE_TIME = rateTime;
    }
}

/*
 * Draws a playback cursor and an optional A-B repeat region over a waveform area that is split
 * into two stacked rows, where each 20000 ms band of audio fills the full view width. The host
 * pushes state in through setProgress, setRepeat and setWaveOffset, and each of these triggers a
 * redraw. In onDraw the row height is computed first, then the cursor and then the repeat region
 * are painted. Touches toggle repeat mode on a quick tap, or drag the A or B marker. A
 * RepeatAreaChangedListener receives the new range when a tap or a drag finishes.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.listener.RepeatAreaChangedListener;

public class RepeatControllView2 extends View {

    /**
     * Radius of 8 dp; it is read only by drawTimeText, as a vertical offset for the labels.
     */
    private float cycleR;
    /**
     * A and B points in milliseconds. They are floats so drags can shift them by fractions of a
     * millisecond, and these defaults hold until setRepeat or a tap replaces them.
     */
    private float startProgress = 12000;
    private float endProgress = 56000;
    private int progress;
    /**
     * Height in pixels of one waveform row; recomputed at the start of every onDraw.
     */
    private int waveHeight;
    private int duration;
    private boolean isRepeatMode = false;

    private Paint orgCyclePaint;
    private Paint whiteCyclePaint;
    private Paint progressLine1Paint;
    private Paint progressLine2Paint;
    private Paint selectedAreaPaint;
    private Paint timeTextPaint;
    private Paint progressBgPaint;
    private Paint waveBgPaint;
    private Bitmap progressBar;

    /**
     * Last recorded touch point, updated on down and on every move, so each drag step moves a
     * marker only by the distance since the previous event.
     */
    private float repeatTouchX;
    private float repeatTouchY;

    private long repeatTouchTime;
    /**
     * Which marker the current gesture is dragging; set during moves and cleared on the up event
     * that ends the drag.
     */
    private boolean moveLeft;
    private boolean moveRight;

    /**
     * Pixel width that the whole duration maps onto when converting drag distance to time;
     * drawRepeat falls back to the view width while it is zero or negative.
     */
    private float waveWidth;

    /**
     * Pixel offset set by setWaveOffset; a drag that ends cannot leave A to the left of it.
     */
    private float leftHide;
    /**
     * 4 dp gap used above, between and below the two rows.
     */
    private int bgGap;

    private RepeatAreaChangedListener repeatListener;

    public RepeatControllView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        cycleR = Utils.dp2px(context, 8);
        bgGap = Utils.dp2px(context, 4);

        orgCyclePaint = new Paint();
        orgCyclePaint.setAntiAlias(true);
        orgCyclePaint.setColor(0xFFFD9A35);

        whiteCyclePaint = new Paint();
        whiteCyclePaint.setAntiAlias(true);
        whiteCyclePaint.setColor(0xffffffff);

        progressLine1Paint = new Paint();
        progressLine1Paint.setAntiAlias(true);
        progressLine1Paint.setColor(0xFFEEAA08);
        progressLine1Paint.setStrokeWidth(Utils.dp2px(context, 1));

        progressLine2Paint = new Paint();
        progressLine2Paint.setAntiAlias(true);
        progressLine2Paint.setColor(0xFFE3A26E);
        progressLine2Paint.setStrokeWidth(Utils.dp2px(context, 1));

        selectedAreaPaint = new Paint();
        selectedAreaPaint.setAntiAlias(true);
        selectedAreaPaint.setColor(0x55FF7300);

        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(true);
        // The text size is taken from a TextView set to 12 sp, so the paint gets the pixel size
        // for the device's density and font scale.
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeTextPaint.setTextSize(tv.getTextSize());
        timeTextPaint.setColor(0xFFFFFFFF);

        progressBgPaint = new Paint();
        progressBgPaint.setAntiAlias(true);
        progressBgPaint.setColor(getResources().getColor(R.color.title_bar_bg_color));
        progressBgPaint.setStyle(Paint.Style.FILL);

        waveBgPaint = new Paint();
        waveBgPaint.setAntiAlias(true);
        waveBgPaint.setColor(0xFFEBEBEB);
        waveBgPaint.setStyle(Paint.Style.FILL);


        progressBar = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bar);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Two rows share the height left after three gaps and the padding; for example, a height
        // of 200 with a gap of 8 and no padding gives (200 - 24) / 2 = 88.
        waveHeight = (getHeight() - bgGap * 3 - getPaddingBottom() - getPaddingTop()) / 2;

        // The cursor is painted before the repeat region, so the region and its markers lie on top
        // of it.
        drawProgress(canvas);
        drawRepeat(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // In repeat mode the cursor is held inside A..B, and the clamped value is written back to
        // the field.
        if (isRepeatMode && progress > endProgress) {//在A-B重复状态下，在B点到达结尾
            progress = (int) endProgress;
        } else if (isRepeatMode && progress < startProgress) {//在A-B重复状态下，在A点回到开头
            progress = (int) startProgress;
        }
        if (duration > 0) {
            // The position within the current band as a fraction of the width; for example, 45000
            // ms gives 45000 / 20000 % 1 = 0.25, so the cursor sits a quarter of the way across in
            // band 2.
            float startX = progress * 1f / 20000f % 1 * getWidth();
            float stopX = startX;
            int index = progress / 20000;
            int totalIndex = duration / 20000;
            float startY = getPaddingTop();

            // From band 1 on, the cursor moves to the bottom row, and the top strip is filled
            // across the full width to show an earlier band was played.
            if (index > 0) {//形成多条时间戳部分,其余部分隐藏在上面
                // Both sides are divided by 20000 as integers, so this compares band numbers. While
                // playback is in A's band, the line stays on the top row with A.
                if (isRepeatMode && (int) startProgress / 20000 != (int) endProgress / 20000) {//A-B在不同波段的时候
                    if (index == (int) startProgress / 20000) {
                        startY = getPaddingTop();
                    } else {
                        startY += bgGap + waveHeight;
                    }
                } else {
                    startY += bgGap + waveHeight;
                }
                canvas.drawRect(0, getPaddingTop(), getWidth(), getPaddingTop() + bgGap, progressBgPaint);
            }
            // The line spans one row plus the gap above and below it.
            float stopY = startY + waveHeight + bgGap * 2;

            canvas.drawLine(startX, startY, stopX, stopY, progressLine1Paint);
            // The marker bitmap is centred on the line at the vertical middle of the row.
            canvas.drawBitmap(progressBar,
                    startX - progressBar.getWidth() / 2, startY + waveHeight / 2 + bgGap - progressBar.getHeight() / 2,
                    whiteCyclePaint);

            // Fills the strip above the cursor's row from the left edge to the cursor, as the
            // played part of the band.
            canvas.drawRect(0, startY, startX, startY + bgGap, progressBgPaint);
        }
    }


    private void drawRepeat(Canvas canvas) {
        if (waveWidth <= 0) {
            waveWidth = getWidth();
        }
        if (isRepeatMode && duration > 0) {
            // Both markers use the same band-fraction mapping as the cursor, e.g. A at 12000 ms
            // sits at 0.6 of the width.
            float startX = startProgress * 1.0f / 20000 % 1 * getWidth();
            float endX = endProgress * 1.0f / 20000 % 1 * getWidth();
            int firstIndex = (int) startProgress / 20000;
            int lastIndex = (int) endProgress / 20000;
            int totalIndex = duration / 20000;
            // The region starts on the top row; it moves down only in the cases below.
            float startY = getPaddingTop() + bgGap;
            float stopY = startY + waveHeight;

            if (firstIndex == lastIndex) {//A、B在同一波段
                // When A and B share a band after the first, the region is drawn on the bottom
                // row, the top strip is filled across the width, and the bottom strip is filled up
                // to A.
                if (firstIndex > 0) {
                    startY = waveHeight + bgGap * 2;
                    stopY = startY + waveHeight;
                    canvas.drawRect(0, getPaddingTop(), getWidth(), bgGap, waveBgPaint);
                    canvas.drawRect(0, getPaddingTop() + waveHeight + bgGap,
                            startX, getPaddingTop() + waveHeight + bgGap * 2, waveBgPaint);
                } else {
                    canvas.drawRect(0, getPaddingTop(), startX, bgGap, waveBgPaint);
                }
                // The highlight lies between A and B, with a line and a bitmap at each end.
                canvas.drawRect(startX, startY, endX, stopY, selectedAreaPaint);
                canvas.drawLine(startX, startY - bgGap, startX, stopY + bgGap, progressLine2Paint);
                canvas.drawLine(endX, startY - bgGap, endX, stopY + bgGap, progressLine2Paint);
                canvas.drawBitmap(progressBar, startX - progressBar.getWidth() / 2,
                        startY + waveHeight / 2 - progressBar.getHeight() / 2,
                        whiteCyclePaint);
                canvas.drawBitmap(progressBar, endX - progressBar.getWidth() / 2,
                        startY + waveHeight / 2 - progressBar.getHeight() / 2,
                        whiteCyclePaint);

            } else {//A、B在不同波段
                // When A and B fall in different bands, A's part runs from A to the right edge of
                // the top row, and B's part runs from the left edge of the bottom row to B.
                canvas.drawRect(0, getPaddingTop(), startX, getPaddingTop() + bgGap, waveBgPaint);
                canvas.drawRect(startX, startY, getWidth(), stopY, selectedAreaPaint);
                canvas.drawLine(startX, startY - bgGap, startX, stopY + bgGap, progressLine2Paint);
                canvas.drawBitmap(progressBar, startX - progressBar.getWidth() / 2,
                        startY + waveHeight / 2 - progressBar.getHeight() / 2,
                        whiteCyclePaint);

                // Moves down by one row plus one gap to reach the bottom row.
                startY += waveHeight + bgGap;
                stopY += waveHeight + bgGap;

                canvas.drawRect(0f, startY, endX, stopY, selectedAreaPaint);
                canvas.drawLine(endX, startY - bgGap, endX, stopY + bgGap, progressLine2Paint);
                canvas.drawBitmap(progressBar, endX - progressBar.getWidth() / 2,
                        startY + waveHeight / 2 - progressBar.getHeight() / 2,
                        whiteCyclePaint);
            }
        }
    }


    /**
     * The A label is placed left of x=left and moved to its right if it would cross the left edge.
     * The B label is placed right of x=right and moved to its left if it would pass the right
     * edge. If a moved label does not fit between the markers, B's label drops by one text line so
     * the two labels do not overlap.
     */
    private void drawTimeText(Canvas canvas, float left, float right) {
        int textPaddingLine = 5;
        boolean isOverlap = false;
        String textStr = caculateTimeFormat((int) startProgress);
        // The width of "H" is used as an approximate text height.
        float textHeight = timeTextPaint.measureText("H");
        float textWidth = timeTextPaint.measureText(textStr);

        float x = left - textWidth - textPaddingLine;
        float y = textHeight * 1.5f;

        if (x < textPaddingLine) {
            x = left + textPaddingLine;
            if ((right - left) < (textPaddingLine + textWidth)) {
                isOverlap = true;
                System.out.println("左边重叠了");
            }
        }

        canvas.drawText(textStr, x, cycleR * 2 + y, timeTextPaint);

        textStr = caculateTimeFormat((int) endProgress);
        textWidth = timeTextPaint.measureText(textStr);
        x = right + textPaddingLine;
        y = textHeight * 1.5f;

        if (x + textWidth + textPaddingLine > getWidth()) {
            x = right - textWidth - textPaddingLine;
            if ((right - left) < (textPaddingLine + textWidth)) {
                isOverlap = true;
            }
        }

        if (isOverlap) {
            y += (textHeight + textPaddingLine);
        }
        canvas.drawText(textStr, x, cycleR * 2 + y, timeTextPaint);
    }

    private String caculateTimeFormat(int time) {
        // Converts milliseconds to m:ss; for example, 65000 becomes 65 s, which gives "1:05".
        time /= 1000;
        String timeStr = (time / 60) + ":" + (time % 60 < 10 ? "0" + time % 60 : "" + time % 60);
        return timeStr;
    }

    /**
     * 使repeat区域生效或失效
     */
    public void setRepeat(boolean isRepeat, int start, int end) {
        // The values are stored as given and the view redraws; the listener is not called for
        // changes made through this method.
        startProgress = start;
        endProgress = end;
        isRepeatMode = isRepeat;
        invalidate();
    }

    public RepeatAreaChangedListener getRepeatListener() {
        return repeatListener;
    }

    public void setRepeatListener(RepeatAreaChangedListener repeatListener) {
        this.repeatListener = repeatListener;
    }

    /**
     * @param progress 进度
     * @param duration 歌曲时长
     */
    public void setProgress(int progress, int duration) {
        // Both values are in milliseconds; a duration of 0 or less hides the cursor and the repeat
        // region and disables dragging.
        this.progress = progress;
        this.duration = duration;
        invalidate();
    }

    /**
     * waveWidth and leftHide are in pixels and feed the drag-to-time conversion and the left limit
     * applied when a drag ends.
     */
    public void setWaveOffset(float waveWidth, float leftHide) {
        this.waveWidth = waveWidth;
        this.leftHide = leftHide;
        invalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that onTouchRepeat consumes are kept from the default View handling.
        if (onTouchRepeat(event)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 点击和移动AB点
     */
    private boolean onTouchRepeat(MotionEvent event) {
        boolean isConsume = false;

        // Every down is consumed, so the moves and the up of the same gesture are delivered to
        // this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            repeatTouchTime = System.currentTimeMillis();
            repeatTouchX = event.getX();
            repeatTouchY = event.getY();
            isConsume = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isRepeatMode && duration > 0) {
                // The hit test uses the previous touch point, so a marker stays grabbed only while
                // each step starts within 30 px of it.
                moveLeft = isMoveBar(startProgress, repeatTouchX, repeatTouchY);
                moveRight = isMoveBar(endProgress, repeatTouchX, repeatTouchY);
                // If both markers are within reach, A takes priority.
                if (moveLeft) {
                    // The pixel distance is scaled to time; for example, 10 px with a waveWidth of
                    // 1000 and a duration of 200000 moves A by 2000 ms.
                    startProgress = startProgress + (event.getX() - repeatTouchX) / waveWidth * duration;
                    invalidate();
                } else if (moveRight) {
                    endProgress = endProgress + (event.getX() - repeatTouchX) / waveWidth * duration;
                    invalidate();
                }
            }
            repeatTouchX = event.getX();
            repeatTouchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap means under 200 ms since the down and under 20 px from the last recorded point
            // on each axis.
            if ((System.currentTimeMillis() - repeatTouchTime < 200)
                    && Math.pow(event.getX() - repeatTouchX, 2) < Math.pow(20, 2)
                    && Math.pow(event.getY() - repeatTouchY, 2) < Math.pow(20, 2)) {
                // 为点击
                System.out.println("is click touch!!!!!!!!!!!!");
                if (isRepeatMode) {//退出AB复读模式
                    isRepeatMode = false;
                } else {//进入AB复读模式
                    isRepeatMode = true;
                    // When entering repeat mode, one end of the range is the current playback
                    // position and the other end is where the user tapped.
                    float tempStart = progress;

                    if (waveWidth > 0) {
                        // A tap on the top half maps to band index-1 (or 0), and a tap on the
                        // bottom half maps to band index (or 1). For example, with progress 45000
                        // (index 2), a tap at half width on the top half gives 10000 + 20000 =
                        // 30000, so the range is 30000..45000.
                        int index = (int) (progress / 20000);
                        int totalIndex = duration / 20000;
                        float tempEnd;

                        //点上半部分
                        if (event.getY() < getHeight() / 2) {

                            if (index > 0) {
                                tempEnd = event.getX() / getWidth() * 20000f + (index - 1) * 20000;
                            } else {
                                tempEnd = event.getX() / getWidth() * 20000f + index * 20000;
                            }
                        } else {//点下半部分
                            if (index > 0) {
                                tempEnd = event.getX() / getWidth() * 20000f + index * 20000;
                            } else {
                                tempEnd = event.getX() / getWidth() * 20000f + (index + 1) * 20000;
                            }
                        }

                        // The two ends are ordered so that A is not after B, then clamped to
                        // 0..duration.
                        startProgress = tempStart < tempEnd ? tempStart : tempEnd;
                        endProgress = tempStart > tempEnd ? tempStart : tempEnd;

                        if (startProgress < 0) {
                            startProgress = 0;
                        }
                        if (endProgress > duration) {
                            endProgress = duration;
                        }
                    }
                }

                invalidate();

                if (repeatListener != null) {
                    repeatListener.onChanged(isRepeatMode, startProgress, endProgress);
                }
            } else if (isRepeatMode && (moveLeft || moveRight)) {
                moveLeft = false;
                moveRight = false;

                if (startProgress > endProgress) {//交换起点和终点的顺序
                    float temp = startProgress;
                    startProgress = endProgress;
                    endProgress = temp;
                }
                //判断repeat区域是否超出了左侧隐藏区域
                if (duration <= 0) {
                    startProgress = 0;
                } else if (startProgress / duration * waveWidth < leftHide) {
                    startProgress = leftHide / waveWidth * duration;
                }
                if (endProgress > duration) {
                    endProgress = duration;
                }

                if (repeatListener != null) {
                    // Always reports true here, because this branch is reached only in repeat
                    // mode.
                    repeatListener.onChanged(true, startProgress, endProgress);
                }
            }
        }
        return isConsume;
    }

    /**
     * True when touchX is within 30 px of the marker's x and the touch is in the marker's half:
     * the top half if the marker's band equals getFirstIndex(), otherwise the bottom half.
     */
    private boolean isMoveBar(float prog, float touchX, float touchY) {
        int index = (int) prog / 20000;
        float startX = prog * 1f / 20000f % 1 * getWidth();
        boolean isMove = (((touchX + 30) > startX) && ((touchX - 30) < startX));
        //判断点击区域在波形的上半部分还是下半部分
        if (index == getFirstIndex()) {
            isMove = isMove && touchY < getHeight() / 2;
        } else {
            isMove = isMove && touchY > getHeight() / 2;
        }
        return isMove;
    }

    /**
     * The band shown on the top row: the band before the playback band, or band 0 while playback
     * is in the first band.
     */
    private int getFirstIndex() {
        int totalIndex = progress / 20000;
        int current = 0;
        if (totalIndex == 0) {
            current = 0;
        } else if (totalIndex > 0) {
            current = totalIndex - 1;
        }
        return current;
    }
}

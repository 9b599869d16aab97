/*
 * Draws a control over a scrolled waveform and lets the user set and adjust a repeat region on it
 * by touch. Every time value becomes an x position through value / duration * waveWidth -
 * leftHide, so setWaveOffset and setProgress must keep waveWidth, leftHide and duration current.
 * onDraw paints the playback line, then the repeat region with its handles, time labels and note
 * button, then sentence numbers from lyric data. Touch handling either drags a region edge or
 * treats a short tap as a command: open the note screen, leave repeat mode, or build a new region.
 * The result goes to the RepeatAreaChangedListener. The setters only store state that onDraw and
 * onTouchEvent read later.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.note.TakeNotesActivity;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.listener.RepeatAreaChangedListener;

public class RepeatControllView extends View {

    private Paint orgCyclePaint;
    private Paint whiteCyclePaint;
    private Paint selectedAreaPaint;
    private Paint progressLine1Paint;
    private Paint progressLine2Paint;
    private Paint timeTextPaint;
    private Paint progressBgPaint;
    private Paint waveBgPaint;
    private float cycleR;
    /**
     * Region bounds, in the same units as progress and duration; they are drawn only while repeat
     * mode is on and duration is positive.
     */
    private float endProgress = 56000;
    private float startProgress = 12000;
    private int progress;
    /**
     * Pixel width that stands for the whole duration; drawRepeat and drawMyWave fall back to the
     * view width when it is not positive.
     */
    private float waveWidth;
    /**
     * Pixels scrolled off the left edge, subtracted from every mapped x.
     */
    private float leftHide;
    private int duration;
    // 是否处于复读模式
    private boolean isRepeatMode = false;
    /**
     * Down time and position for tap detection; repeatTouchX is also moved on every ACTION_MOVE,
     * so drag deltas are incremental.
     */
    private long repeatTouchTime;
    private float repeatTouchX;
    private float repeatTouchY;
    // 触摸点是否在复读区域的左右边界
    private boolean moveRight;
    private boolean moveLeft;
    private RepeatAreaChangedListener repeatListener;

    private Bitmap progressBar;

    private Bitmap notBitmap;
    /**
     * Top-left corner of the note bitmap as last drawn by drawRepeat; the tap hit test reads these
     * saved values.
     */
    private float notX;
    private float notY;

    // 是否手动移动了复读区域
    private boolean isMove;
    /**
     * Range from the last setRepeat call; in sentence repeat mode drags cannot leave it.
     */
    private float oldStart;
    private float oldEnd;
    /**
     * Height of the strips at the top and bottom of the wave area.
     */
    private int bgGap;
    /**
     * Bounds of the sentence chosen by the last tap; they limit drags when lrcBean is set and user
     * repeat is on.
     */
    private float copyStartProgress;
    private float copyEndProgress;
    private float copyX;
    /**
     * Set on the first drag move and cleared on ACTION_UP, so the handle chosen at the start of a
     * drag stays fixed for the whole gesture.
     */
    private boolean isDrag;
    private int waveHeight;
    private LrcBean lrcBean;
    /**
     * The value 5 makes drawMyWave number the sentences of lrcBean instead of myLrcbean.
     */
    private int lrcType;
    /**
     * When true, a tap builds the region from the playback position rather than from sentence
     * times.
     */
    private boolean isEditLrc;
    private boolean isSentenceRepeat;
    private LrcBean myLrcbean;

    public RepeatControllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cycleR = Utils.dp2px(context, 8f);
        bgGap = Utils.dp2px(context, 4f);
        orgCyclePaint = new Paint();
        orgCyclePaint.setAntiAlias(true);
        orgCyclePaint.setColor(0xfffd9a35);
        whiteCyclePaint = new Paint();
        whiteCyclePaint.setAntiAlias(true);
        whiteCyclePaint.setColor(0xffffffff);
        progressLine1Paint = new Paint();
        progressLine1Paint.setAntiAlias(true);
        progressLine1Paint.setColor(0xffeeaa08);
        progressLine1Paint.setStrokeWidth(Utils.dp2px(context, 2f));
        progressLine2Paint = new Paint();
        progressLine2Paint.setAntiAlias(true);
        progressLine2Paint.setColor(0xffe3a26e);
        progressLine2Paint.setStrokeWidth(Utils.dp2px(context, 3f));
        selectedAreaPaint = new Paint();
        selectedAreaPaint.setAntiAlias(true);
        selectedAreaPaint.setColor(0x55ff7300);
        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(true);
        // A throwaway TextView turns 12sp into a pixel size for the time labels.
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeTextPaint.setTextSize(tv.getTextSize());
        timeTextPaint.setColor(getResources().getColor(R.color.title_bar_bg_color));
        progressBgPaint = new Paint();
        progressBgPaint.setAntiAlias(true);
        progressBgPaint.setColor(getResources().getColor(R.color.title_bar_bg_color));
        progressBgPaint.setStyle(Paint.Style.FILL);
        waveBgPaint = new Paint();
        waveBgPaint.setAntiAlias(true);
        waveBgPaint.setColor(0xffebebeb);
        waveBgPaint.setStyle(Paint.Style.FILL);

        progressBar = BitmapFactory.decodeResource(getResources(), R.drawable.progress_bar);
        notBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.not_bg);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on each draw, as the view height minus padding and the two bgGap strips; the
        // handle bitmaps are centred in it.
        waveHeight = getHeight() - bgGap * 2 - getPaddingBottom() - getPaddingTop();
        // Draw order sets layering: the repeat overlay covers the progress line, and sentence
        // numbers sit on top.
        drawProgress(canvas);
        drawRepeat(canvas);
        drawMyWave(canvas);
    }

    private void drawProgress(Canvas c) {
        // The clamp writes back into progress, so while repeat mode is on the stored position
        // stays inside the region. Example: region 12000..56000 and progress 60000 gives a line at
        // 56000.
        if (isRepeatMode && progress > endProgress) {
            progress = (int) endProgress;
        } else if (isRepeatMode && progress < startProgress) {
            progress = (int) startProgress;
        }
        if (duration > 0) {
            // Example: progress 30000, duration 60000, waveWidth 2000 and leftHide 500 give 0.5 *
            // 2000 - 500 = 500 px.
            float startX = 1f * progress / duration * waveWidth - leftHide;
            float stopX = startX;
            float startY = getPaddingTop();
            float stopY = getHeight() - getPaddingBottom();
            c.drawLine(startX, startY, stopX, stopY, progressLine1Paint);
            c.drawBitmap(progressBar, startX - progressBar.getWidth() / 2, waveHeight / 2 + startY + bgGap - progressBar.getHeight() / 2, whiteCyclePaint);
            // 已播放部分顶部的进度条
            c.drawRect(0, startY, startX, startY + bgGap, progressBgPaint);
        }
    }

    private void drawRepeat(Canvas canvas) {
        if (waveWidth <= 0) {
            waveWidth = getWidth();
        }
        if (isRepeatMode && duration > 0) {
            // 绘制复读区间
            float left = startProgress * 1f / duration * waveWidth - leftHide;
            float right = endProgress * 1f / duration * waveWidth - leftHide;
            float startY = getPaddingTop();
            float stopY = getHeight() - getPaddingBottom();
            // 中间NOT的位置
            notX = (right - left) / 2f + left - notBitmap.getWidth() / 2;
            notY = bgGap;
            // Painted after drawProgress, so it covers the top strip to the left of the region
            // start.
            canvas.drawRect(0, getPaddingTop(), left, bgGap, waveBgPaint);
            canvas.drawRect(left, getPaddingTop() + bgGap, right, getHeight() - getPaddingBottom() - bgGap, selectedAreaPaint);
            canvas.drawLine(left, startY, left, stopY, progressLine2Paint);
            canvas.drawLine(right, startY, right, stopY, progressLine2Paint);

            canvas.drawBitmap(progressBar, left - progressBar.getWidth() / 2, waveHeight / 2 + startY - progressBar.getHeight() / 2 + bgGap, whiteCyclePaint);
            canvas.drawBitmap(progressBar, right - progressBar.getWidth() / 2, waveHeight / 2 + startY - progressBar.getHeight() / 2 + bgGap, whiteCyclePaint);
            canvas.drawBitmap(notBitmap, notX, notY, whiteCyclePaint);

            // 绘制文字时间
            drawTimeText(canvas, left, right);
        }
    }

    private void drawMyWave(Canvas canvas) {
        // Each label is the sentence number i + 1, drawn at that sentence's start x at half the
        // view height.
        if (lrcType==5&&lrcBean!=null){
            if (waveWidth <= 0) {
                waveWidth = getWidth();
            }
            for(int i=0;i<lrcBean.items.size();i++){
                // 绘制句子序号
                float left = lrcBean.items.get(i).time * 1f / duration * waveWidth - leftHide;
                canvas.drawText(""+(i+1),left, getHeight()/2,timeTextPaint);
            }
        }
        else if (myLrcbean != null) {
            if (waveWidth <= 0) {
                waveWidth = getWidth();
            }
            for (int i = 0; i < myLrcbean.items.size(); i++) {
                // 绘制句子序号
                float left = myLrcbean.items.get(i).time * 1f / duration * waveWidth - leftHide;
                canvas.drawText(""+(i+1),left, getHeight()/2,timeTextPaint);
            }
        }
    }

    /**
     * Loads the user's own lyric data by music id and title, then redraws; drawMyWave uses it only
     * when the lrcType 5 branch does not apply.
     */
    public void initMyLrcBean(MusicBean mMusic) {
        myLrcbean = LrcParser.playMyLrc(mMusic.getId(), mMusic.getTitle());
        invalidate();
    }

    // 绘制时间文字
    private void drawTimeText(Canvas canvas, float left, float right) {
        int textPaddingLine = 5;
        boolean isOverlap = false; // 两段字是否重合
        String textStr = Utils.caculateTimeFormat((int) startProgress);
        // The width of "H" serves as the line height, and the baseline sits at 1.5 times it.
        float textHeight = timeTextPaint.measureText("H");
        float textWidth = timeTextPaint.measureText(textStr);
        float x = left - textWidth - textPaddingLine;
        float y = textHeight * 1.5f;
        if (x < textPaddingLine) { // 超出最左边
            x = left + textPaddingLine;
            if (right - left < textPaddingLine + textWidth) { // 存在重叠
                isOverlap = true;
                System.out.println("左边重叠了");
            }
        }
        canvas.drawText(textStr, x, y, timeTextPaint);
        textStr = Utils.caculateTimeFormat((int) endProgress);
        textWidth = timeTextPaint.measureText(textStr);
        x = right + textPaddingLine;
        y = textHeight * 1.5f;
        // Flip the end label inside the region when it would pass the right edge of the view.
        if (x + textWidth + textPaddingLine > getWidth()) {
            x = right - textWidth - textPaddingLine;
            if (right - left < textPaddingLine + textWidth) { // 存在重叠
                isOverlap = true;
            }
        }
        if (isOverlap) {
            y += textPaddingLine + textHeight;
        }
        canvas.drawText(textStr, x, y, timeTextPaint);
    }

    // 设置复读进度
    public void setRepeat(boolean repeat, int startProgress, int endProgress) {
        // The range is also kept as oldStart/oldEnd, the limits for drags in sentence repeat mode.
        this.startProgress = startProgress;
        this.endProgress = endProgress;
        this.isRepeatMode = repeat;
        oldEnd = endProgress;
        oldStart = startProgress;
        // endTemp is the end rounded up to a 10-second block. Drags are then bounded to the two
        // blocks below it. For example, end 25000 gives endTemp 3, so start stays at or above
        // 10100 and end at or below 29900. The value is recomputed when it is 0 or -1, or when
        // the new range does not fit the kept bounds; a range inside them keeps them.
        if (isRepeatMode && !MusicPlayService.getIsUserRepeat()) {
            if (endTemp == 0 || endTemp == -1 || startProgress < (endTemp - 2) * 10000 || endProgress > endTemp * 10000) {
                endTemp = (int) Math.ceil(endProgress / 10000d);
                // Raising 1 to 2 keeps the lower bound (endTemp - 2) * 10000 at zero or above; for
                // example, end 8000 gives ceil 1, then 2, then a lower bound of 0.
                if (endTemp == 1) {
                    endTemp = 2;
                }
            }
        } else {
            // -1 switches off the block bounds in onTouchRepeat, including in user repeat mode.
            endTemp = -1;
        }
        Log.i("Move", "复读区域" + endTemp * 10000);
        invalidate();
    }

    private int endTemp = -1;

    public RepeatAreaChangedListener getRepeatListener() {
        return repeatListener;
    }

    public void setRepeatListener(RepeatAreaChangedListener repeatListener) {
        this.repeatListener = repeatListener;
    }

    // 设置当前进度
    public void setProgress(int progress, int duration, boolean repeat) {
        this.progress = progress;
        if (duration != -1) {
            this.duration = duration;
        }
        this.isRepeatMode = repeat;
        invalidate();
    }

    // 设置进度的偏移值
    public void setWaveOffset(float waveWidth, float leftHide) {
        this.waveWidth = waveWidth;
        this.leftHide = leftHide;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchRepeat returns true only for ACTION_DOWN, which claims the gesture; moves and
        // releases fall through to super.
        if (onTouchRepeat(event)) {
            return true;
        } else if (super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event asks the parent not to intercept, so a scrolling parent cannot take over
        // horizontal drags.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    // 复读区
    private boolean onTouchRepeat(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            repeatTouchTime = System.currentTimeMillis();
            repeatTouchX = event.getX();
            repeatTouchY = event.getY();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isRepeatMode && duration > 0) {
                isMove = true;
                // The handle is picked only before a drag starts: the touch must lie within 30 px
                // of an edge's x. The start edge is checked first, so it wins when both edges are
                // near. Example: start edge at 200 and touch at 215 selects moveLeft.
                if (!isDrag) {
                    moveLeft = repeatTouchX + 30 > 1f * startProgress / duration * waveWidth - leftHide
                            && repeatTouchX - 30 < 1f * startProgress / duration * waveWidth - leftHide;
                    moveRight = repeatTouchX + 30 > 1f * endProgress / duration * waveWidth - leftHide
                            && repeatTouchX - 30 < 1f * endProgress / duration * waveWidth - leftHide;
                }
                Log.i("Move", moveLeft + "=" + moveRight);

                if (moveLeft) {
                    // 移动起点
                    float newProgress = startProgress;
                    isDrag = true;
                    // The pixel delta becomes time: dx 10, waveWidth 2000 and duration 60000 add
                    // 300.
                    newProgress += (event.getX() - repeatTouchX) / waveWidth * duration;
                    // Clamps run in order (block bound, then user-repeat limits, then sentence
                    // limit), so a later one overrides an earlier one.
                    if (isRepeatMode && endTemp != -1 && newProgress < (endTemp - 2) * 10000) {
                        newProgress = (endTemp - 2) * 10000 + 100;
                    }
                    if (lrcBean != null && MusicPlayService.getIsUserRepeat()) { // 任意起点复读模式，修改起点
                        // A start within 200 of the end is pulled back to end - 500, leaving a
                        // wider gap than the trigger.
                        if (newProgress > endProgress - 200) { // 保证起点与终点大于一定的区域
                            newProgress = endProgress - 500;
                        }
                        if (newProgress < copyStartProgress) { // 不得超过本句的起点
                            newProgress = copyStartProgress;
                        }
                    }
                    // 句子复读模式，不得超出原区间
                    if (isSentenceRepeat && newProgress < oldStart) {
                        newProgress = oldStart;
                    }

                    startProgress = newProgress;
                    invalidate();
                } else if (moveRight) {
                    // 移动终点
                    float newProgress = endProgress;
                    isDrag = true;
                    newProgress += (event.getX() - repeatTouchX) / waveWidth * duration;

                    // The end stays below the top of the block, at endTemp * 10000 - 100.
                    if (isRepeatMode && endTemp != -1 && newProgress > endTemp * 10000) {
                        newProgress = endTemp * 10000 - 100;
                    }
                    Log.i("Move", "右X=" + copyX + "Width" + getWidth() + "end=" + endProgress);

                    if (lrcBean != null && MusicPlayService.getIsUserRepeat()) { // 修改终点
                        // Mirrors the start case: an end within 200 of the start is pushed to
                        // start + 500.
                        if (newProgress < startProgress + 200) { // 保证起点与终点大于一定的区域
                            newProgress = startProgress + 500;
                        }
                        if (newProgress > copyEndProgress) { // 不得超过本句的终点
                            newProgress = copyEndProgress;
                        }
                    }
                    if (isSentenceRepeat && newProgress > oldEnd) { // 句子复读模式，不得超出原区间
                        newProgress = oldEnd;
                    }
                    endProgress = newProgress;
                    invalidate();
                }
            }
            // Because this moves with the finger, the tap test on ACTION_UP measures distance from
            // the last move, not from the down point.
            repeatTouchX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            isDrag = false;
            // 短按点击：NOT写笔记、退出复读或新建复读区域
            if (System.currentTimeMillis() - repeatTouchTime < 200
                    && Math.pow(event.getX() - repeatTouchX, 2) < Math.pow(20, 2)
                    && Math.pow(event.getY() - repeatTouchY, 2) < Math.pow(20, 2)) {
                // In the preset repeat mode, a tap on the note bitmap opens the note screen at the
                // region start and returns without notifying the listener. A tap elsewhere leaves
                // repeat mode, except in sentence repeat.
                if (isRepeatMode && !MusicPlayService.getIsUserRepeat()) {  // 点击not写笔记，否则退出复读
                    if (event.getX() > notX && event.getX() < notX + notBitmap.getWidth() && event.getY() > notY && event.getY() < notY + notBitmap.getHeight()
                            && !isSentenceRepeat) {
                        // 跳转到写笔记
                        MusicBean musicBean = MusicPlayService.getCurrentMusic(getContext());
                        if (musicBean != null) {
                            Intent intent = new Intent(getContext(), TakeNotesActivity.class);
                            intent.putExtra("startTime", (int) startProgress);
                            intent.putExtra("musicId", musicBean.getId());
                            intent.putExtra("musicName", musicBean.getTitle());
                            getContext().startActivity(intent);
                        }
                        return false;
                    } else {
                        if (!isSentenceRepeat) {
                            isRepeatMode = false;
                            isMove = false;
                        }
                    }
                } else {
                    // Any other tap turns repeat mode on; the tap x becomes a time through
                    // (leftHide + x) / waveWidth * duration.
                    isRepeatMode = true;
                    float progress = this.progress;
                    if (waveWidth > 0) {
                        progress = (leftHide + event.getX()) / waveWidth * duration;
                        if (lrcBean != null && !isEditLrc) {
                            // Search backwards for the last sentence starting at or before the
                            // tap. Example: starts 0, 5000 and 9000 with a tap at 7000 give
                            // 5000..9000. The final sentence ends at duration. If no sentence
                            // qualifies, the old bounds stay.
                            for (int i = lrcBean.items.size() - 1; i >= 0; i--) {
                                if (lrcBean.items.get(i).time <= progress) {
                                    startProgress = lrcBean.items.get(i).time;
                                    if (i == lrcBean.items.size() - 1) {
                                        endProgress = duration;
                                    } else {
                                        endProgress = lrcBean.items.get(i + 1).time;
                                    }
                                    copyStartProgress = startProgress;
                                    copyEndProgress = endProgress;
                                    break;
                                }
                            }
                        } else {
                            // Without sentence data, or while editing lyrics, the region spans
                            // from the playback position to the tapped time, in either order.
                            startProgress = this.progress < progress ? this.progress : progress;
                            endProgress = this.progress > progress ? this.progress : progress;
                        }
                        if (startProgress < 0) {
                            startProgress = 0;
                        }
                        if (endProgress > duration) {
                            endProgress = duration;
                        }
                        // A region at 0..0 is widened to end at the first sentence start.
                        if (startProgress == 0 && endProgress == 0) {
                            if (lrcBean != null && lrcBean.items != null && !lrcBean.items.isEmpty()) {
                                endProgress = lrcBean.items.get(0).time;
                            }
                        }
                    }
                }
                invalidate();
                // The listener gets every tap result, including the switch out of repeat mode.
                if (repeatListener != null) {
                    repeatListener.onChanged(isRepeatMode, startProgress, endProgress);
                }
            } else if (isRepeatMode && isMove) {
                isMove = false;
                // 判断时间的大小
                if (startProgress > endProgress) {
                    float temp = startProgress;
                    startProgress = endProgress;
                    endProgress = temp;
                }
                if (repeatListener != null) {
                    repeatListener.onChanged(true, startProgress, endProgress);
                }
            }
            return false;
        }
        return false;
    }



    /**
     * No invalidate here, so the new data shows on the next redraw.
     */
    public void setLrcBean(LrcBean lrcBean, int lrcType) {
        this.lrcBean = lrcBean;
        this.lrcType = lrcType;
    }

    public void setTempLrcType(boolean isEditLrc) {
        this.isEditLrc = isEditLrc;
    }

    /**
     * Sentence repeat locks drags within oldStart..oldEnd and stops a tap from opening notes or
     * leaving repeat mode.
     */
    public void setSentenceRepeat(boolean isSentenceRepeat) {
        this.isSentenceRepeat = isSentenceRepeat;
    }
}

/*
 * Draws markers on a horizontal timeline. Lyric lines appear as a bitmap with a one-based number;
 * each CutUtil appears as a circle labelled with its index and time; each DeleteAudioUtil appears
 * as a pair of circles labelled n and n'. Every x position is time × width / duration. Each init
 * method stores its own list plus duration and then redraws, so duration is shared and whichever
 * init call came last sets the scale for all three layers.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.CutUtil;
import com.jalriren.cet6.utils.DeleteAudioUtil;
import com.jalriren.cet6.utils.MusicUtil;

import java.io.File;
import java.util.List;

public class SeekBarView extends View {
    private Paint seekBgPaint;
    private Bitmap tokeBg;
    private LrcBean myLrcBean;
    private Paint timeTextPaint;
    private Paint chasPaint;
    private Paint chasTextPaint;
    private List<CutUtil> chas;
    private List<DeleteAudioUtil> deleteAudioUtils;
    /**
     * A float, so the position formula divides in floating point.
     */
    private float duration;

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBgPaint = new Paint();
        seekBgPaint.setColor(getResources().getColor(R.color.title_bar_bg_color));
        // Decoded once; its height also sets the radius of every circle marker.
        tokeBg = BitmapFactory.decodeResource(getResources(), R.drawable.toke_seek_bg);

        timeTextPaint = new Paint();
        timeTextPaint.setAntiAlias(true);
        // A throwaway TextView converts 12 sp into pixels for both text paints.
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeTextPaint.setTextSize(tv.getTextSize());
        timeTextPaint.setColor(getResources().getColor(R.color.title_bar_bg_color));

        // 打断点

        chasPaint = new Paint();
        chasPaint.setAntiAlias(true);
        chasPaint.setColor(ContextCompat.getColor(getContext(), R.color.FFAE00));
        chasPaint.setStyle(Paint.Style.FILL);

        chasTextPaint = new Paint();
        chasTextPaint.setAntiAlias(true);
        chasTextPaint.setTextSize(tv.getTextSize());
        chasTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.FFAE00));
        chasTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lyric markers appear only after initDraw; the other two layers check their own lists.
        if (myLrcBean != null) {
            onSeekBgDraw(canvas);
        }
        onChasDraw(canvas);
        onDeleteDraw(canvas);
    }

    private void onSeekBgDraw(Canvas canvas) {
        for (int i = 0; i < myLrcBean.items.size(); i++) {
            // 绘制跟读标记背景圆
            canvas.drawBitmap(tokeBg, myLrcBean.items.get(i).time * getWidth() / duration, (getHeight() - tokeBg.getHeight()) / 2, seekBgPaint);
            // 绘制跟读标记文字
            canvas.drawText("" + (i + 1), myLrcBean.items.get(i).time * getWidth() / duration, getHeight() - 2, timeTextPaint);
        }
    }

    private void onChasDraw(Canvas canvas) {
        if (chas == null || chas.size() <= 0)
            return;
        for (int i = 0; i < chas.size(); i++) {
            // 绘制打断圆
            canvas.drawCircle((float) chas.get(i).getChaTime() * getWidth() / duration, getHeight() / 2, tokeBg.getHeight() / 2, chasPaint);
            // The label joins the one-based index with getTime() + 1, and is centred by
            // chasTextPaint.
            canvas.drawText((i+1) + "-" + (chas.get(i).getTime() + 1), (float) chas.get(i).getChaTime() * getWidth() / duration, getHeight() - 2, chasTextPaint);
        }
    }

    private void onDeleteDraw(Canvas canvas) {
        if (deleteAudioUtils == null || deleteAudioUtils.size() <= 0)
            return;
        for (int i = 0; i < deleteAudioUtils.size(); i++) {
            DeleteAudioUtil deleteAudioUtil = deleteAudioUtils.get(i);
            // 绘制start删除圆
            canvas.drawCircle((float) deleteAudioUtil.getStartTime() * getWidth() / duration, getHeight() / 2, tokeBg.getHeight() / 2, chasPaint);
            // The first range is labelled "1" at its start and "1'" at its end; both ends use the
            // same colour.
            canvas.drawText(i + 1 + "", (float) deleteAudioUtil.getStartTime() * getWidth() / duration, getHeight() - 2, chasTextPaint);
            // 绘制end删除圆
            canvas.drawCircle((float) deleteAudioUtil.getEndTime() * getWidth() / duration, getHeight() / 2, tokeBg.getHeight() / 2, chasPaint);
            canvas.drawText((i + 1) + "'", (float) deleteAudioUtil.getEndTime() * getWidth() / duration, getHeight() - 2, chasTextPaint);
        }
    }

    public void initDraw(MusicBean musicBean, int duration, int type) {
        if (type != 5) {
            // Any type other than 5 loads the lyrics by the track's id and title.
            myLrcBean = LrcParser.playMyLrc(musicBean.getId(), musicBean.getTitle());
        } else {
            // For type 5 the path is built from the user directory, the title, the type name and
            // the id. Whether a ".tmp" file exists next to it is passed on to the parser.
            String filePath = MusicUtil.getUserDir() + "lrc/" + musicBean.getTitle() + LrcParser.getLrcTypeName(type) + musicBean.getId() + ".lrc";
            File tmpFile = new File(filePath + ".tmp");
            myLrcBean = LrcParser.parserLrcFromFile(filePath, tmpFile.exists(),"SeekBarView");
        }
        this.duration = duration;
        invalidate();
    }

    public void initChaDraw(List<CutUtil> chas, int duration) {
        this.chas = chas;
        this.duration = duration;
        invalidate();
    }

    public void initDeleteDraw(List<DeleteAudioUtil> deleteAudioUtils, int duration) {
        this.deleteAudioUtils = deleteAudioUtils;
        this.duration = duration;
        invalidate();
    }
}

/*
 * An editing canvas that fits a bitmap centred into the view and keeps every edit in image pixel
 * coordinates. The imageToView matrix and its inverse viewToImage convert between the two spaces.
 * Touches are mapped into image space before any use. Strokes and text stickers go into one
 * ordered items list, which onDraw replays through the matrix and saveBitmap replays at full size.
 * A press on a sticker drags it; otherwise, in DOODLE, RECT or ARROW mode, a new IMGPath is
 * started and grown as the finger moves.
 */
package com.jalriren.cet6.views.imageedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalriren.cet6.R;
import com.jalriren.cet6.views.imageedit.core.IMGMode;
import com.jalriren.cet6.views.imageedit.core.IMGPath;
import com.jalriren.cet6.views.imageedit.core.IMGText;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片编辑画板：居中显示图片，按当前模式在图上涂鸦、画矩形、画箭头，加文字（可拖动），逐步撤销，
 * 导出原图大小的编辑结果。笔画按图片坐标保存，所以导出时与显示无关。
 * 按下时通知 OnDownListener：按在文字上为 6（转入拖动文字，调用方清除绘图工具），其他为 -1。
 */
public class IMGView extends View {

    public interface OnDownListener {
        void onDown(int mode);
    }

    /** 按在文字上 */
    private static final int DOWN_ON_TEXT = 6;

    private Bitmap image;
    private IMGMode mode = IMGMode.NONE;
    private int penColor;
    /**
     * Measured in screen pixels; it is divided by the display scale when a stroke starts.
     */
    private float penWidth = 10;
    /** 按添加顺序：IMGPath 或 TextSticker，撤销时去掉最后一个 */
    private final List<Object> items = new ArrayList<>();
    private final Matrix imageToView = new Matrix();
    /**
     * The inverse of imageToView; it maps touch points into image pixels.
     */
    private final Matrix viewToImage = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke being drawn; it is non-null only between DOWN and UP of a drawing gesture.
     */
    private IMGPath current;
    /**
     * The sticker being moved, or null; it is set only on DOWN.
     */
    private TextSticker dragging;
    /**
     * Gesture points in image coordinates: start is the DOWN point, last is the previous event.
     */
    private float startX, startY, lastX, lastY;
    private OnDownListener onDownListener;

    /**
     * x and y are the text baseline's left end in image pixels; size is the text size in image
     * pixels.
     */
    private static final class TextSticker {
        final IMGText text;
        float x, y;
        final float size;

        TextSticker(IMGText text, float x, float y, float size) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.size = size;
        }
    }

    public IMGView(Context context) {
        this(context, null);
    }

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        penColor = ContextCompat.getColor(context, R.color.red);
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        // Edits from the previous image are dropped, since their coordinates belong to that image.
        items.clear();
        updateMatrix();
        invalidate();
    }

    public void setMode(IMGMode mode) {
        this.mode = mode;
    }

    /**
     * @param colorRes 颜色资源 id
     */
    public void setPenColor(int colorRes) {
        // Takes a colour resource id, not a colour value, and resolves it now.
        penColor = ContextCompat.getColor(getContext(), colorRes);
    }

    public void setPenWidth(float width) {
        penWidth = width;
    }

    public void setOnDownListener(OnDownListener onDownListener) {
        this.onDownListener = onDownListener;
    }

    /**
     * 撤销最近一笔（或最近加的文字）
     */
    public void undoMode() {
        // Removes whichever item came last, stroke or sticker, so undo runs in strict reverse
        // order of adding.
        if (!items.isEmpty()) {
            items.remove(items.size() - 1);
            invalidate();
        }
    }

    /**
     * 文字放在图片中央
     */
    public void addStickerText(IMGText text) {
        if (image == null || text == null || text.isEmpty()) {
            return;
        }
        // The text size is a twentieth of the image width, at least 24. For example, 1080 px wide
        // gives 54; 400 px wide gives 24.
        float size = Math.max(24, image.getWidth() / 20f);
        // The baseline starts at the image centre, so the text appears above and to the right of
        // it.
        items.add(new TextSticker(text, image.getWidth() / 2f, image.getHeight() / 2f, size));
        invalidate();
    }

    /**
     * @return 原图加上所有编辑的新图；没有图片时为 null
     */
    public Bitmap saveBitmap() {
        if (image == null) {
            return null;
        }
        // No matrix is applied here: items are already in image pixels, so the result matches the
        // original size.
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, null);
        drawItems(canvas);
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        imageToView.reset();
        // With no image or no size yet, the matrix stays identity. CENTER keeps the aspect ratio
        // and centres the image.
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            imageToView.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // Runs on every update, so touch mapping always matches the current fit.
        imageToView.invert(viewToImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        canvas.save();
        // Concatenating the matrix lets the image and items be drawn in image coordinates, as
        // saveBitmap draws them.
        canvas.concat(imageToView);
        canvas.drawBitmap(image, 0, 0, null);
        drawItems(canvas);
        canvas.restore();
    }

    private void drawItems(Canvas canvas) {
        for (Object item : items) {
            if (item instanceof IMGPath) {
                IMGPath p = (IMGPath) item;
                paint.setColor(p.getColor());
                paint.setStrokeWidth(p.getWidth());
                // Arrows are filled as well as stroked; doodles and rectangles are outlined only.
                paint.setStyle(p.getMode() == IMGMode.ARROW ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                // Every path is handed to all three drawing calls with the same prepared paint.
                p.onDrawDoodle(canvas, paint);
                p.onRect(canvas, paint);
                p.onArrow(canvas, paint);
            } else {
                TextSticker t = (TextSticker) item;
                // The shared paint was last set up for a path, so style and colour are reset
                // before drawing text.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(t.text.getColor());
                paint.setTextSize(t.size);
                canvas.drawText(t.text.getText(), t.x, t.y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without an image lets touches pass to views behind.
        if (image == null) {
            return false;
        }
        float[] pt = {event.getX(), event.getY()};
        // Everything below works in image pixels, whatever the current zoom or offset.
        viewToImage.mapPoints(pt);
        float x = pt[0], y = pt[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stickers are tested first, so a press on text drags it instead of starting a
                // stroke.
                dragging = textAt(x, y);
                if (onDownListener != null) {
                    onDownListener.onDown(dragging != null ? DOWN_ON_TEXT : -1);
                }
                startX = lastX = x;
                startY = lastY = y;
                if (dragging == null && (mode == IMGMode.DOODLE || mode == IMGMode.RECT || mode == IMGMode.ARROW)) {
                    // Example: penWidth 10 at scale 0.5 gives 20 image px, which shows as 10
                    // screen px.
                    float width = penWidth / scale();
                    if (mode == IMGMode.DOODLE) {
                        Path path = new Path();
                        path.moveTo(x, y);
                        current = new IMGPath(path, IMGMode.DOODLE, penColor, new Paint());
                        current.setWidth(width);
                    } else {
                        // Rectangles and arrows start with zero size at the press point, with an
                        // empty path until the finger moves.
                        current = new IMGPath(mode, penColor, x, y, x, y, new Paint(), width);
                        current.setPath(new Path());
                    }
                    // The stroke is added at DOWN, so it shows while being drawn and one undo
                    // removes it whole.
                    items.add(current);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    // Moves the sticker by the change since the last event, so it keeps its offset
                    // from the finger.
                    dragging.x += x - lastX;
                    dragging.y += y - lastY;
                } else if (current != null) {
                    if (current.getMode() == IMGMode.DOODLE) {
                        // Each curve ends at the midpoint of the last and current points, with the
                        // last point as control point; this smooths the line.
                        current.getPath().quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    } else if (current.getMode() == IMGMode.RECT) {
                        // The rectangle is rebuilt from the fixed start to the current point on
                        // every move.
                        current.setPath(current.getRectPath(startX, startY, x, y));
                    } else if (x != startX || y != startY) {
                        current.setPath(current.getArrowPath(startX, startY, x, y, penWidth, 1 / scale()));
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null && current.getMode() == IMGMode.DOODLE) {
                    // Finishes a doodle at the lift point, since the last quadTo stopped at a
                    // midpoint.
                    current.getPath().lineTo(x, y);
                }
                current = null;
                dragging = null;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** 显示比例（屏幕像素/图片像素） */
    private float scale() {
        float[] v = new float[9];
        imageToView.getValues(v);
        // Returns the horizontal scale factor, falling back to 1 if it is not positive.
        return v[Matrix.MSCALE_X] > 0 ? v[Matrix.MSCALE_X] : 1;
    }

    private TextSticker textAt(float x, float y) {
        // The search runs backwards, so the most recently added sticker, which is drawn on top,
        // wins an overlapping hit.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof TextSticker) {
                TextSticker t = (TextSticker) items.get(i);
                paint.setTextSize(t.size);
                float w = paint.measureText(t.text.getText());
                // The hit box runs from the baseline up by the text size and across the measured
                // width. Descenders below the baseline are not included.
                if (x >= t.x && x <= t.x + w && y <= t.y && y >= t.y - t.size) {
                    return t;
                }
            }
        }
        return null;
    }
}

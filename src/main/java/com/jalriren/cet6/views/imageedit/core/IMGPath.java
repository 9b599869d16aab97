/*
 * Holds one annotation stroke, either a ready Path or a start and end point with a width, tagged
 * with an IMGMode. Each on* draw method paints the path only when the stored mode matches, so a
 * caller can hand every stroke to each method and only the matching kind draws. getArrowPath and
 * getRectPath build new Paths from two points without touching this object's state.
 */
package com.jalriren.cet6.views.imageedit.core;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.jalriren.cet6.R;

public class IMGPath {

    private float width = 10;

    private IMGMode mode = IMGMode.DOODLE;

    protected Path path;

    protected Paint paint;

    private int color;

    /**
     * Set only by the endpoint constructor and the setters; path-based instances keep 0.
     */
    private float sX;

    private float sY;

    private float eX;

    private float eY;

    public IMGPath(Path path,
                   IMGMode mode,
                   int color,
                   Paint paint) {
        this.path = path;
        this.mode = mode;
        this.color = color;
        this.paint = paint;
    }

    /**
     * Leaves path null until setPath is called, so transform on such an instance would throw
     * NullPointerException.
     */
    public IMGPath(IMGMode mode, int color, float sX, float sY, float eX, float eY, Paint paint, float width) {
        this.mode = mode;
        this.color = color;
        this.sX = sX;
        this.sY = sY;
        this.eX = eX;
        this.eY = eY;
        this.paint = paint;
        this.width = width;
    }

    public IMGPath() {
        this(new Path(), new Paint());
    }

    public IMGPath(Path path, Paint paint) {
        this(path, IMGMode.DOODLE, R.color.red, paint);
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public IMGMode getMode() {
        return mode;
    }

    public void setMode(IMGMode mode) {
        this.mode = mode;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Draws with the Paint argument rather than the stored paint field, as do the other on*
     * methods.
     */
    public void onDrawDoodle(Canvas canvas, Paint paint) {
        if (mode == IMGMode.DOODLE) {
            canvas.drawPath(path, paint);
        }
    }

    public void onDrawMosaic(Canvas canvas, Paint paint) {
        if (mode == IMGMode.MOSAIC) {
            canvas.drawPath(path, paint);
        }
    }

    public void onArrow(Canvas mCanvas, Paint userPaint) {
        if (mode == IMGMode.ARROW) {
            mCanvas.drawPath(path, userPaint);
        }
    }

    public void onRect(Canvas mCanvas, Paint userPaint) {
        if (mode == IMGMode.RECT) {
            mCanvas.drawPath(path, userPaint);
        }
    }

    /**
     * Rewrites the stored Path in place; calling it twice applies the matrix twice.
     */
    public void transform(Matrix canvasMatrix) {
        path.transform(canvasMatrix);
    }

    public float getsX() {
        return sX;
    }

    public void setsX(int sX) {
        this.sX = sX;
    }

    public float getsY() {
        return sY;
    }

    public void setsY(int sY) {
        this.sY = sY;
    }

    public float geteX() {
        return eX;
    }

    public void seteX(int eX) {
        this.eX = eX;
    }

    public float geteY() {
        return eY;
    }

    public void seteY(int eY) {
        this.eY = eY;
    }

    /**
     * Builds a closed arrow outline from the start to the tip: size is the head's half-width at
     * its base and count is the tip-to-base distance, chosen by selectWidth tier and multiplied by
     * scale; a selectWidth above 26 keeps 5 and 20.
     */
    public Path getArrowPath(float sx, float sy, float ex, float ey, float selectWidth, float scale) {

        float size = 5.0f; //箭头底边的半宽
        float count = 20.0f; //箭头顶点到箭头底边中点的距离
        if (selectWidth < 5.0f) {
            size = 5.0f;
            count = 20.0f;
        } else if (selectWidth < 10.0f) {
            size = 8.0f;
            count = 30.0f;
        } else if (selectWidth < 12.0f) {
            size = 11.0f;
            count = 40.0f;
        } else if (selectWidth < 15.0f) {
            size = 14.0f;
            count = 45.0f;
        } else if (selectWidth < 18.0f) {
            size = 17.0f;
            count = 50.0f;
        } else if (selectWidth < 20.0f) {
            size = 20.0f;
            count = 54.0f;
        } else if (selectWidth < 23.0f) {
            size = 23.0f;
            count = 60.0f;
        } else if (selectWidth <= 26.0f) {
            size = 27.0f;
            count = 70.0f;
        }
        size *= scale;
        count *= scale;
        float dx = ex - sx;
        float dy = ey - sy;
        // Start and end must differ: a zero length makes the divisions below produce NaN.
        double length = Math.sqrt(dx * dx + dy * dy);
        //箭头底边中点
        float bx = (float) (ex - count * dx / length);
        float by = (float) (ey - count * dy / length);
        float bdx = bx - sx;
        float bdy = by - sy;
        double bLength = Math.sqrt(bdx * bdx + bdy * bdy);
        Path path = new Path();
        // Example, selectWidth 8 and scale 1 from (0,0) to (100,0): size 8, count 30, base (70,0),
        // points (70,-8), (70,-16), tip (100,0), (70,16), (70,8), closed to the start, so the
        // shaft widens from a point to size on each side.
        path.moveTo(sx, sy);
        path.lineTo((float) (bx + size * bdy / bLength), (float) (by - size * bdx / bLength));
        path.lineTo((float) (bx + 2.0f * size * bdy / bLength), (float) (by - 2.0f * size * bdx / bLength));
        path.lineTo(ex, ey);
        path.lineTo((float) (bx - 2.0f * size * bdy / bLength), (float) (by + 2.0f * size * bdx / bLength));
        path.lineTo((float) (bx - size * bdy / bLength), (float) (by + size * bdx / bLength));
        path.close();
        return path;
    }


    /**
     * Accepts the two corners in any order, swapping so left and top hold the smaller values; e.g.
     * (50,20) to (10,40) yields left 10, top 20, right 50, bottom 40.
     */
    public Path getRectPath(float sx, float sy, float ex, float ey) {
        Path path = new Path();
        float trueX = sx;
        float trueY = sy;
        //判断方向，控制矩形左上角和右下角
        if (sx > ex) {
            trueX = ex;
            ex = sx;
        }
        if (sy > ey) {
            trueY = ey;
            ey = sy;
        }
        path.addRect(trueX, trueY, ex, ey, Path.Direction.CW);
        return path;
    }
}

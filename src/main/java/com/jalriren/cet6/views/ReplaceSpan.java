/*
 * Replaces a blank's characters with a box wide enough for both its label and the longest option,
 * so the line does not reflow when a word is chosen. draw paints an optional highlight, an
 * underline and centred text. The text colour depends on whether a word is filled in, whether
 * clozeTestUtil reports the test as submitted, and whether the trimmed word equals the answer at
 * this blank's position.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.ClozeTestUtil;

import java.util.List;

/**
 * 完形填空原文里的一个空：宽度按最长的选项定，没填时显示题号，填了显示所填的词；
 * 选中的空有底色；提交后对的词绿色、错的红色。
 */
public class ReplaceSpan extends ReplacementSpan {

    /** 点了第 position 个空 */
    public interface OnClick {
        void OnClick(TextView textView, int position, ReplaceSpan replaceSpan);
    }

    private final Context context;
    private final int position;
    private final String label;
    private final String maxOption;
    private final ClozeTestUtil clozeTestUtil;
    private String text = "";
    private boolean selected;

    public ReplaceSpan(Context context, int position, String label, String maxOption, ClozeTestUtil clozeTestUtil) {
        this.context = context;
        this.position = position;
        this.label = label;
        // A null option becomes empty, so the width then depends on the label alone.
        this.maxOption = maxOption == null ? "" : maxOption;
        this.clozeTestUtil = clozeTestUtil;
    }

    /**
     * Only stores the value; the host TextView shows it the next time it draws, and the same holds
     * for setSelected.
     */
    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private float padding(Paint paint) {
        return paint.getTextSize() / 2;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Filling fm with the paint's metrics keeps the line height the same as for ordinary text.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        float width = Math.max(paint.measureText(maxOption), paint.measureText(label));
        // Adds half the text size as padding on each side: text size 40 with the widest text at
        // 120 gives 160.
        return (int) (width + padding(paint) * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence s, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int width = getSize(paint, s, start, end, null);
        // The paint belongs to the TextView, so its colour and style are restored at the end.
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        if (selected) {
            paint.setColor(ContextCompat.getColor(context, R.color.FFB6C1));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, top, x + width, bottom, paint);
        }
        // 下划线
        paint.setColor(ContextCompat.getColor(context, R.color.text_gray5));
        paint.setStyle(Paint.Style.FILL);
        // The underline sits half a descent below the baseline and is at least 1 px thick; text
        // size 48 gives 3 px.
        float lineY = y + paint.descent() / 2;
        canvas.drawRect(x, lineY, x + width, lineY + Math.max(1, paint.getTextSize() / 16), paint);

        String shown;
        if (TextUtils.isEmpty(text)) {
            shown = label;
            paint.setColor(ContextCompat.getColor(context, R.color.A2));
        } else {
            shown = text;
            int color = R.color.blue;
            if (clozeTestUtil != null && clozeTestUtil.isSubmit()) {
                List<String> answers = clozeTestUtil.getAnswer();
                // A blank beyond the end of the answer list, or with no list at all, counts as
                // wrong.
                boolean right = answers != null && position < answers.size()
                        && text.trim().equals(answers.get(position).trim());
                color = right ? R.color.title_bar_bg_color : R.color.red;
            }
            paint.setColor(ContextCompat.getColor(context, color));
        }
        float textWidth = paint.measureText(shown);
        canvas.drawText(shown, x + (width - textWidth) / 2, y, paint);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}

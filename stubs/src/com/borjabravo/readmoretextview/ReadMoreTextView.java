/*
 * Stands in for com.borjabravo.readmoretextview.ReadMoreTextView (not served by any registry here):
 * a TextView that shows a long text cut short with a "展开" link, which shows it whole with a "收起" link.
 */
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {

    /**
     * These values are fixed here. The library reads the trim length, the link texts and the link
     * colour from XML attributes, with a default length of 240 characters.
     */
    private static final int TRIM_LENGTH = 100;
    private static final String ELLIPSIZE = "... ";
    private static final String TRIM_COLLAPSED_TEXT = "展开";
    private static final String TRIM_EXPANDED_TEXT = "收起";

    private CharSequence mText;
    private BufferType mBufferType;
    private boolean mExpanded; // false: cut short (set from TextView's constructor, so no initializer)

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mText = text;
        mBufferType = type;
        showText();
    }

    private void showText() {
        CharSequence text = mText;
        if (text != null && text.length() > TRIM_LENGTH) {
            SpannableStringBuilder s = new SpannableStringBuilder();
            if (!mExpanded) {
                s.append(text, 0, TRIM_LENGTH).append(ELLIPSIZE);
            } else {
                s.append(text).append(" ");
            }
            int start = s.length();
            s.append(mExpanded ? TRIM_EXPANDED_TEXT : TRIM_COLLAPSED_TEXT);
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    mExpanded = !mExpanded;
                    showText();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#1e90ff"));
                }
            }, start, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = s;
            super.setText(text, BufferType.SPANNABLE);
        } else {
            super.setText(text, mBufferType);
        }
    }
}

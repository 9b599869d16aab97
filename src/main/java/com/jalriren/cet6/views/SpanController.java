/*
 * Turns a cloze passage into a TextView whose blanks are drawn by ReplaceSpan objects and tapped
 * through ClickableSpans. makeData must run first: it stores the TextView and builds the span
 * list. The three setData overloads then change that list in place: fill one blank, select one
 * blank, or clear all. They redraw by invalidating the view, without rebuilding the text. The
 * spans list is the shared state, and its index is the blank's order in the passage.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jalriren.cet6.utils.ClozeTestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 把完形填空的原文（每个空写成 "[a]"）做成带空的文字：每个空一个 ReplaceSpan，点空回调 OnClick；
 * 之后通过 setData 往空里填词、选中某个空、或全部清空。
 */
public class SpanController {

    /**
     * The literal marker that stands for one blank in the passage text.
     */
    private static final String BLANK = "[a]";

    private final Context context;
    private final String maxOption;
    private final ClozeTestUtil clozeTestUtil;
    /**
     * Index i holds the i-th blank in reading order; the setData overloads look blanks up by this
     * index.
     */
    private final List<ReplaceSpan> spans = new ArrayList<>();
    /**
     * Stays null until makeData runs, so refresh() does nothing before then.
     */
    private TextView textView;

    public SpanController(Context context, String maxOption, ClozeTestUtil clozeTestUtil) {
        this.context = context;
        this.maxOption = maxOption;
        this.clozeTestUtil = clozeTestUtil;
    }

    /**
     * @param optionNum 每个空的题号，依次对应原文里的 "[a]"
     */
    public void makeData(final ReplaceSpan.OnClick onClick, final TextView textView, String title, List<String> optionNum) {
        this.textView = textView;
        // Spans from an earlier passage are dropped, so positions always restart at 0.
        spans.clear();
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        List<String> myAnswers = clozeTestUtil.getMyAnswers();
        int index = title.indexOf(BLANK);
        while (index >= 0) {
            final int position = spans.size();
            // Falls back to a 1-based number when optionNum is null or too short. For example, the
            // third blank with a two-item list is labelled "3".
            String label = optionNum != null && position < optionNum.size() ? optionNum.get(position) : String.valueOf(position + 1);
            final ReplaceSpan span = new ReplaceSpan(context, position, label, maxOption, clozeTestUtil);
            // Restores answers already saved by blank index, so a rebuilt passage shows earlier
            // choices.
            if (myAnswers != null && position < myAnswers.size()) {
                span.setText(myAnswers.get(position));
            }
            spans.add(span);
            // The ReplaceSpan and the ClickableSpan cover the same three characters: one handles
            // drawing, the other receives taps. The final position and span are captured for the
            // callback.
            ssb.setSpan(span, index, index + BLANK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClick.OnClick(textView, position, span);
                }
            }, index, index + BLANK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes just past the current marker, so "[a][a]" gives two separate
            // blanks and a blank is never matched twice.
            index = title.indexOf(BLANK, index + BLANK.length());
        }
        textView.setText(ssb);
        // Without LinkMovementMethod the TextView does not deliver taps to ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** 第 position 个空填上 answer */
    public void setData(String answer, int position) {
        // An out-of-range position is ignored, with no error and no redraw.
        if (position >= 0 && position < spans.size()) {
            spans.get(position).setText(answer);
            refresh();
        }
    }

    /** 选中第 position 个空 */
    public void setData(int position) {
        // Exactly one blank ends up selected. A position such as -1 that matches none deselects
        // them all.
        for (int i = 0; i < spans.size(); i++) {
            spans.get(i).setSelected(i == position);
        }
        refresh();
    }

    /** 清空所有空和选中（重做） */
    public void setData() {
        for (ReplaceSpan span : spans) {
            span.setText("");
            span.setSelected(false);
        }
        refresh();
    }

    private void refresh() {
        if (textView != null) {
            textView.invalidate();
        }
    }
}

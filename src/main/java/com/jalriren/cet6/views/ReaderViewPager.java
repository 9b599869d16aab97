/*
 * Installs a page transformer that holds the outgoing page in place while the incoming page
 * scrolls over it.
 */
package com.jalriren.cet6.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻书式的 ViewPager：当前页不动，下一页从右边盖上来（调用者在新页左边缘画阴影）。
 */
public class ReaderViewPager extends ViewPager {

    public ReaderViewPager(Context context) {
        this(context, null);
    }

    public ReaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // A position in (-1, 0] is the page moving off to the left. Shifting it back by
                // -position times the width cancels the scroll; for example -0.3 on a 1080 page
                // gives +324. Other pages reset to 0 because pages are reused. Drawing order is
                // not reversed, so the next page is drawn on top.
                if (position <= 0 && position > -1) {
                    // 离开的页留在原处，被后一页盖住
                    page.setTranslationX(-position * page.getWidth());
                } else {
                    page.setTranslationX(0);
                }
            }
        });
    }
}

/*
 * Gives every RecyclerView item the same pixel inset on all four sides. Neighbouring items
 * therefore sit 2 × space apart; for example, space 8 gives a 16 px gap.
 */
package com.jalriren.cet6.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 每个条目四周留出 space 像素的间距（流式排列的单词之间）。
 */
public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration2(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}

/*
 * Drag-only ItemTouchHelper callback: getMovementFlags and onMove keep the locked prefix in place,
 * moveTo shifts both lists in step and tells the adapter, and clearView rebinds everything once a
 * drag ends. The adapter is fixed at construction, while initData can swap the lists.
 */
package com.jalriren.cet6.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

/**
 * 排序题答案区的拖动：拖动一个词到别的位置，用户答案和已选选项两个平行列表一起换位。
 * 答案超过 12 个词时，前面预先放好的词（answerSize - 12 个）不能拖动，也不能被换走。
 */
public class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * The two lists run in parallel: index i of each describes the same slot, so they must have
     * the same length.
     */
    private List<String> userAnswers;
    private List<Integer> selectOption;
    private final RecyclerView.Adapter adapter;
    private final Context context;
    private final int answerSize;

    public MyItemTouchHelperCallback(List<String> userAnswers, RecyclerView.Adapter adapter,
                                     List<Integer> selectOption, Context context, int answerSize) {
        this.userAnswers = userAnswers;
        this.adapter = adapter;
        this.selectOption = selectOption;
        this.context = context;
        this.answerSize = answerSize;
    }

    /** 难度切换后换成另一组列表 */
    public void initData(List<String> userAnswers, List<Integer> selectOption) {
        this.userAnswers = userAnswers;
        this.selectOption = selectOption;
    }

    /** 预先放好、不能动的词数 */
    private int fixedCount() {
        // For example, answerSize 15 locks positions 0, 1 and 2, and 12 or fewer locks nothing.
        return answerSize > 12 ? answerSize - 12 : 0;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 allows no drag or swipe direction, so a locked item can't be picked up.
        if (viewHolder.getAdapterPosition() < fixedCount()) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int to = target.getAdapterPosition();
        if (to < fixedCount()) {
            return false;
        }
        // Returning true tells ItemTouchHelper that the move happened, so it keeps tracking the
        // view at its new position.
        moveTo(viewHolder.getAdapterPosition(), to);
        return true;
    }

    /** 把 fromPosition 的词挪到 toPosition，中间的词依次让位 */
    public void moveTo(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            // The adjacent swaps rotate the range: moving 1 to 4 swaps (1,2), (2,3) and (3,4), so
            // the item lands at 4 and the old items 2–4 shift to 1–3.
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(userAnswers, i, i + 1);
                Collections.swap(selectOption, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(userAnswers, i, i - 1);
                Collections.swap(selectOption, i, i - 1);
            }
        }
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Never called, because the swipe flags are 0.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // 拖动由条目的触摸监听调用 startDrag 开始
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // 条目的点击监听记着绑定时的位置，拖完重新绑定
        if (!recyclerView.isComputingLayout()) {
            // RecyclerView throws when notified during a layout pass, so the rebind is skipped at
            // that time.
            adapter.notifyDataSetChanged();
        }
    }
}

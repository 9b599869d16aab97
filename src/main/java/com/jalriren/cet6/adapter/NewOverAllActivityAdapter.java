/*
 * Numbered group list that keeps its own count instead of the superclass one, so setNum can shrink
 * or grow the list after words are removed and then move the selection; setNum itself calls no
 * notifyDataSetChanged.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;

/**
 * 单词综合练习和错词本左侧的组号列表(每组5个单词): 与 SentenceActivityAdapter 同一个编号按钮列表,
 * 另可在错词做完被删掉后重设组数和选中的组。
 */
public class NewOverAllActivityAdapter extends SentenceActivityAdapter {
    private int num;

    public NewOverAllActivityAdapter(int num, Context context) {
        super(num, context);
        this.num = num;
    }

    @Override
    public int getCount() {
        return num;
    }

    /**
     * @param num            新的组数
     * @param selectPosition 选中的组
     */
    public void setNum(int num, int selectPosition) {
        this.num = num;
        setSelectPosition(selectPosition);
    }
}

/*
 * Stands in for com.zhy.view.flowlayout.TagAdapter (the flow-layout library, not served by any registry here):
 * the data of a TagFlowLayout. getView builds one tag, setSelected tells which tags start selected, and
 * notifyDataChanged rebuilds the tags of the layout it is set on.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private final List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Whether the tag at position is selected when the tags are (re)built. */
    public boolean setSelected(int position, T t) {
        return false;
    }
}

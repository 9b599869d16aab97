/*
 * Stands in for com.zhy.view.flowlayout.TagFlowLayout (the flow-layout library, not served by any registry here):
 * a FlowLayout whose tags come from a TagAdapter. Each tag sits in a frame that carries its selected state down to
 * the adapter's view. A tap goes to the OnTagClickListener; when it returns false the tap toggles the tag's
 * selection. Rebuilding (setAdapter, notifyDataChanged) takes the selection from the adapter's setSelected.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;
    private final Set<Integer> mSelectedView = new HashSet<>();

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(this);
        changeAdapter();
    }

    @Override
    public void onChanged() {
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        mSelectedView.clear();
        TagAdapter adapter = mTagAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            FrameLayout frame = new FrameLayout(getContext());
            ViewGroup.LayoutParams lp = tagView.getLayoutParams();
            if (tagView.getParent() instanceof ViewGroup) {
                ((ViewGroup) tagView.getParent()).removeView(tagView);
            }
            // the tag's margins move to its frame
            MarginLayoutParams frameLp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) lp;
                frameLp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
            frame.addView(tagView, new FrameLayout.LayoutParams(
                    lp != null ? lp.width : LayoutParams.WRAP_CONTENT,
                    lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
            addView(frame, frameLp);
            if (adapter.setSelected(i, adapter.getItem(i))) {
                mSelectedView.add(i);
                // Selection is the frame's selected state, which ViewGroup passes down to the tag
                // view; the library's tag frame is checked instead (state_checked), so selectors
                // written for it may not match here.
                frame.setSelected(true);
            }
            final int position = i;
            frame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagTapped((FrameLayout) v, position);
                }
            });
        }
    }

    private void onTagTapped(FrameLayout frame, int position) {
        View tagView = frame.getChildAt(0);
        if (mOnTagClickListener != null && mOnTagClickListener.onTagClick(tagView, position, this)) {
            return;
        }
        // the listener may have rebuilt the tags: only toggle a frame that is still ours
        if (frame.getParent() != this) {
            return;
        }
        // Toggles with no limit and tells no one; the library's TagFlowLayout can cap the count
        // (max_select), reports changes to an OnSelectListener and keeps the selection across
        // saved instance state.
        if (mSelectedView.remove(position)) {
            frame.setSelected(false);
        } else {
            mSelectedView.add(position);
            frame.setSelected(true);
        }
    }
}

/*
 * Shows words in groups of five as outer rows, and only the row at visibilityPosition is filled.
 * That row hands its slice of every per-word list to a horizontal RecyclerViewPager backed by
 * LayoutAdapter. The page listener stores each group's inner page in selectPosition and notifies
 * the scroll listener. initShowPrompt marks the current word as answered or prompted and rebinds
 * the row. All per-word lists share one index, so group g covers words g*5 to g*5+4. Callers must
 * keep those lists the same length and give selectPosition an entry for the visible group before
 * it is bound.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;
import java.util.Map;

public class NewOverAllListenRecycleAdapter extends RecyclerView.Adapter<NewOverAllListenRecycleAdapter.MyViewHolder> {
    private Context context;
    private List<WordUtil> wordUtils;
    private List<List<String>> wordChips;
    private List<List<String>> copyWordChips;
    private List<List<List<String>>> wordOptionLists2;
    private int pageCount;
    /**
     * Per-word flags; initShowPrompt(true) sets the current word's flag.
     */
    private List<Boolean> isSures;
    /**
     * Per-word flags; initShowPrompt(false) sets the current word's flag.
     */
    private List<Boolean> isShowPrompts;
    private List<Integer> clipPositions;
    /**
     * Cleared by initShowPrompt(false), so the next page-changed callback neither shows the toast
     * nor records a position. That callback then sets it back to true.
     */
    private boolean isScroll = true;
    private NewWordDao newWordDao;
    private InterfaceUtils.OnListenRecycleScrollListen onListenRecycleScrollListen;
    private int type;
    private boolean isRapidly;
    private List<Double> scores;

    /**
     * Maps a group index to the inner page last shown for that group. getChildPosition and the
     * bind step read it for the visible group.
     */
    private Map<Integer, Integer> selectPosition;

    /**
     * The one group whose row is shown and given content; every other row is hidden.
     */
    private int visibilityPosition;

    public NewOverAllListenRecycleAdapter(Context context, NewWordDao newWordDao, int type, int pageCount,
                                          List<WordUtil> wordUtils, List<List<String>> wordChips,
                                          List<List<String>> copyWordChips, List<List<List<String>>> wordOptionLists2,
                                          SpeechSynthesizer speechSynthesizer, SynthesizerListener mSynthesizerListener,
                                          FragmentManager supportFragmentManager, List<Boolean> isSures,
                                          List<Boolean> isShowPrompts, List<Integer> clipPositions, boolean isRapidly,
                                          Map<Integer, Integer> selectPosition, List<Double> scores, int visibilityPosition) {
        this.context = context;
        this.pageCount = pageCount;
        this.wordUtils = wordUtils;
        this.wordChips = wordChips;
        this.copyWordChips = copyWordChips;
        this.wordOptionLists2 = wordOptionLists2;
        this.isShowPrompts = isShowPrompts;
        this.isSures = isSures;
        this.clipPositions = clipPositions;
        this.newWordDao = newWordDao;
        this.type = type;
        this.isRapidly = isRapidly;
        this.selectPosition = selectPosition;
        this.scores = scores;
        this.visibilityPosition = visibilityPosition;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.over_all_base_view_pager, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        if (position == visibilityPosition) {
            Utils.setVisibility(holder.itemView, true);
            LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerViewPager.setLayoutManager(layout);
            final int formIndex = position * 5;
            // The last group ends at the end of the list, so it may hold fewer than five words.
            // With 12 words and pageCount 3, position 1 gives 5 to 10 and position 2 gives 10 to
            // 12.
            final int toIndex = position + 1 >= getItemCount() ? wordUtils.size() : (position + 1) * 5;
            // subList returns views, not copies, so a set() on any slice writes straight into this
            // adapter's full lists. The full lists must not grow or shrink while the slices are in
            // use.
            List<WordUtil> subWordUtils = wordUtils.subList(formIndex, toIndex);
            List<List<String>> subWordChips = wordChips.subList(formIndex, toIndex);
            List<List<String>> subCopyWordChips = copyWordChips.subList(formIndex, toIndex);
            List<List<List<String>>> subWordOptionLists2 = wordOptionLists2.subList(formIndex, toIndex);
            List<Boolean> subIsSure = isSures.subList(formIndex, toIndex);
            List<Integer> subClipPositions = clipPositions.subList(formIndex, toIndex);
            List<Boolean> subIsShowPrompts = isShowPrompts.subList(formIndex, toIndex);
            List<Double> subScores = scores.subList(formIndex, toIndex);
            holder.recyclerViewPager.setAdapter(new LayoutAdapter(context, newWordDao, type, subWordUtils, subWordChips,
                    subCopyWordChips, subWordOptionLists2, subIsSure, subIsShowPrompts, subClipPositions, isRapidly,
                    subScores));
            // The listener from an earlier bind of this holder is removed before a new one is
            // added, so a recycled holder carries only one listener.
            if (holder.pageChangedListener != null)
                holder.recyclerViewPager.removeOnPageChangedListener(holder.pageChangedListener);
            holder.pageChangedListener = new RecyclerViewPager.OnPageChangedListener() {
                @Override
                public void OnPageChanged(int oldPosition, int newPosition) {
                    // When the page stays the same on the fifth word of a group (newPosition 4),
                    // or on the last word overall, the group is treated as finished. For example,
                    // with 12 words in group 2 at newPosition 1, 2*5+1+1 = 12 equals the size.
                    if (isScroll && oldPosition == newPosition && ((newPosition + 1) % 5 == 0 ||
                            position * 5 + newPosition + 1 == wordUtils.size())) {
                        Toast toast = Toast.makeText(context, "当前组已学习完成,请选择下一步骤或下一组", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        Utils.showMyToast(toast, 500);
                    }
                    // A real page change while isScroll is set saves the new inner page for this
                    // group and notifies the listener. A same-page callback, or one after isScroll
                    // was cleared, only sets isScroll back to true.
                    if (oldPosition != newPosition && isScroll) {
                        selectPosition.put(position, newPosition);
                        if (onListenRecycleScrollListen != null)
                            onListenRecycleScrollListen.onScrolled();
                    } else {
                        isScroll = true;
                    }
                }
            };
            holder.recyclerViewPager.addOnPageChangedListener(holder.pageChangedListener);
            // Returns the inner pager to the page saved for the visible group.
            holder.recyclerViewPager.scrollToPosition(getChildPosition());
        } else {
            Utils.setVisibility(holder.itemView, false);
        }
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    /**
     * Changes which group is shown, then rebinds every row, so only the new group's row gets
     * content.
     */
    public void initSelectGroupPosition(int position) {
        visibilityPosition = position;
        notifyDataSetChanged();
    }

    public int getGroupPosition() {
        return visibilityPosition;
    }

    /**
     * Inner page of the visible group. Unboxing throws NullPointerException if selectPosition has
     * no entry for that group.
     */
    public int getChildPosition() {
        return selectPosition.get(visibilityPosition);
    }

    public void initShowPrompt(boolean isSure) {
        if (isSure) {
            // The current word's flat index is visibilityPosition*5 + getChildPosition(); group 2
            // at inner page 3 gives 13. The scroll listener is notified only when the word is the
            // first of its group.
            isSures.set(visibilityPosition * 5 + getChildPosition(), true);
            if (onListenRecycleScrollListen != null && getChildPosition() == 0) {
                onListenRecycleScrollListen.onScrolled();
            }
        } else {
            // Clearing isScroll keeps the next page-changed callback from being recorded as a user
            // scroll.
            isScroll = false;
            isShowPrompts.set(visibilityPosition * 5 + getChildPosition(), true);
        }
        // Rebinds only the visible row, which builds a new LayoutAdapter from the updated lists.
        notifyItemChanged(visibilityPosition);
    }

    public void setOnListenRecycleScrollListen(InterfaceUtils.OnListenRecycleScrollListen onListenRecycleScrollListen) {
        this.onListenRecycleScrollListen = onListenRecycleScrollListen;
    }

    /**
     * Replaces only these four lists. The words, chips, options, prompt flags and scores stay as
     * they were, so new lists must match their length and group layout.
     */
    public void initModel(List<Boolean> isSures, boolean isRapidly, List<Integer> clipPositions,
                          List<List<String>> copyWordChips) {
        this.isRapidly = isRapidly;
        this.isSures = isSures;
        this.clipPositions = clipPositions;
        this.copyWordChips = copyWordChips;
        notifyDataSetChanged();
    }

    /**
     * Sets the group count and the visible group together, then rebinds once.
     */
    public void initGroupCount(int size, int visibilityPosition) {
        pageCount = size;
        this.visibilityPosition = visibilityPosition;
        notifyDataSetChanged();
    }

    /**
     * Keeps the inner pager and its current page listener, so a rebind can take the old listener
     * off before adding a new one.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public RecyclerViewPager recyclerViewPager;
        private RecyclerViewPager.OnPageChangedListener pageChangedListener;

        public MyViewHolder(View view) {
            super(view);
            recyclerViewPager = (RecyclerViewPager) view.findViewById(R.id.new_over_all_listen_child_recycle_view);
        }
    }
}

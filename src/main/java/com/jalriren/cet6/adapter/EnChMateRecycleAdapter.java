/*
 * Shows one group of up to five word quizzes at a time in a vertical list that has one row per
 * group. Only the row at visibilityPosition is made visible and bound. It slices the shared
 * parallel lists to that group's range and hands the slices to an EnChMateRecycleChildAdapter
 * inside a horizontal RecyclerViewPager. The slices are subList views, so answers and scores the
 * child writes land in the caller's lists. Page changes are recorded per group in selectPosition
 * and forwarded as a play request, and the child's callbacks come back through onClickedPlay.
 * initGroupCount and initSelectGroupPosition switch the visible group and rebind every row.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;
import java.util.Map;

/**
 * Implements OnClickWordPlay so each child adapter it creates can report answer and speech taps
 * back here.
 */
public class EnChMateRecycleAdapter extends RecyclerView.Adapter<EnChMateRecycleAdapter.EnChMateViewHolder> implements InterfaceUtils.OnClickWordPlay {
    private Context context;
    private List<WordUtil> wordUtils;
    // 选择题的选项
    private List<List<String>> options;
    // 分组数
    private int pageCount;
    private int id;
    // 我的选择
    private List<Integer> myAnswers;
    // 题目是否已经做过
    private List<Boolean> isAnserShow;
    private NewWordDao newWordDao;
    // 判断是不是生词模式
    private int type;
    // 选中的位置
    private Map<Integer, Integer> selectPosition;
    // 得分记录
    private List<Double> scores;
    // 显示哪个 position
    private int visibilityPosition;
    private InterfaceUtils.OnClickedWordPlay onClickedWordPlay;

    /**
     * The lists are kept by reference. wordUtils, options, myAnswers, isAnserShow and scores are
     * treated as parallel, with index i describing word i, so they must be the same length.
     */
    public EnChMateRecycleAdapter(int id, NewWordDao newWordDao, Context context, List<WordUtil> wordUtils,
                                  List<List<String>> options, int pageCount, List<Integer> myAnswers, List<Boolean> isAnserShow, int type,
                                  Map<Integer, Integer> selectPosition, List<Double> scores, int visibilityPosition) {
        this.context = context;
        this.wordUtils = wordUtils;
        this.options = options;
        this.pageCount = pageCount;
        this.myAnswers = myAnswers;
        this.isAnserShow = isAnserShow;
        this.id = id;
        this.newWordDao = newWordDao;
        this.type = type;
        this.selectPosition = selectPosition;
        this.scores = scores;
        this.visibilityPosition = visibilityPosition;
        Log.d("DDD", "" + pageCount);
    }

    @Override
    public EnChMateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.en_ch_recycle_adapter, parent,false);
        EnChMateViewHolder enChMateViewHolder = new EnChMateViewHolder(view);
        return enChMateViewHolder;
    }

    @Override
    public void onBindViewHolder(final EnChMateViewHolder holder, final int position) {
        Log.d("DDD" , position + "------" + visibilityPosition+"------"+pageCount);
        // 只加载 position 对应的 item
        if (position == visibilityPosition) {
            Utils.setVisibility(holder.itemView, true);
            LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            holder.recyclerViewPager.setLayoutManager(layout);
            List<WordUtil> subWordUtils;
            List<List<String>> subOptions;
            List<Integer> subMyAnswers;
            List<Boolean> subIsAnserShow;
            List<Double> subScores;
            // 切分组的重点,需考虑每小组是不是完整的五个词
            if (position + 1 >= pageCount) {
                subWordUtils = wordUtils.subList(position * 5, wordUtils.size());
                subOptions = options.subList(position * 5, options.size());
                subMyAnswers = myAnswers.subList(position * 5, options.size());
                subIsAnserShow = isAnserShow.subList(position * 5, options.size());
                subScores = scores.subList(position * 5, options.size());
            } else {
                subWordUtils = wordUtils.subList(position * 5, (position + 1) * 5);
                subOptions = options.subList(position * 5, (position + 1) * 5);
                subMyAnswers = myAnswers.subList(position * 5, (position + 1) * 5);
                subIsAnserShow = isAnserShow.subList(position * 5, (position + 1) * 5);
                subScores = scores.subList(position * 5, (position + 1) * 5);
            }
            RecyclerViewPager recyclerViewPager = holder.recyclerViewPager;
            // A new child adapter is built on every bind of the visible row. It receives the
            // subList views, so its set calls write through to the full lists.
            EnChMateRecycleChildAdapter adapter = new EnChMateRecycleChildAdapter(id, newWordDao, type, context, subWordUtils, subOptions, subMyAnswers, subIsAnserShow, subScores);
            recyclerViewPager.setAdapter(adapter);
            // The listener from the previous bind is removed before a new one is added, so only
            // one listener fires on page change.
            if (holder.pageChangedListener != null) {
                holder.recyclerViewPager.removeOnPageChangedListener(holder.pageChangedListener);
            }
            holder.pageChangedListener = new RecyclerViewPager.OnPageChangedListener() {
                @Override
                public void OnPageChanged(int oldPosition, int newPosition) {
                    // 用于判断当前组学习完成的提示
                    if ((oldPosition == newPosition) && (((newPosition + 1) % 5 == 0) || (position * 5 + newPosition + 1 == wordUtils.size()))) {
                        Toast toast = Toast.makeText(context, "当前组已学习完成,请选择下一步骤或下一组", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        Utils.showMyToast(toast, 500);
                    }
                    // 用于记录当前组中选中的条目
                    selectPosition.put(position, newPosition);
                    // 通知监听者播放对应的音频
                    if (onClickedWordPlay != null) {
                        onClickedWordPlay.onClickedPlay();
                    }
                }
            };
            holder.recyclerViewPager.addOnPageChangedListener(holder.pageChangedListener);
            // Restores the page saved for the visible group instead of starting at its first word.
            holder.recyclerViewPager.scrollToPosition(getChildPosition());
            adapter.setOnClickWordPlay(this);
        } else {
            Utils.setVisibility(holder.itemView, false);
        }
    }

    @Override
    public int getItemCount() {
        // One row per group, even though only one row is visible at a time.
        return pageCount;
    }

    public static class EnChMateViewHolder extends RecyclerView.ViewHolder {
        public RecyclerViewPager recyclerViewPager;
        /**
         * Kept on the holder so the next bind can detach it before attaching a fresh one.
         */
        public RecyclerViewPager.OnPageChangedListener pageChangedListener;

        //构造函数
        public EnChMateViewHolder(View itemView) {
            super(itemView);
            recyclerViewPager = (RecyclerViewPager) itemView.findViewById(R.id.en_ch_mate_adapter_recycle);
        }
    }

    /**
     * 重置分组
     *
     * @param groupCount
     */
    public void initGroupCount(int groupCount, int visibilityPosition) {
        this.pageCount = groupCount;
        this.visibilityPosition = visibilityPosition;
        notifyDataSetChanged();
    }

    public void initSelectGroupPosition(int visibilityPosition) {
        this.visibilityPosition = visibilityPosition;
        notifyDataSetChanged();
    }

    public int getGroupPosition() {
        return visibilityPosition;
    }

    /**
     * Page inside the visible group, as last recorded by the page-change listener.
     */
    public int getChildPosition() {
        return selectPosition.get(visibilityPosition);
    }

    @Override
    public void onClickedPlay(boolean isShow) {
        if (onClickedWordPlay != null) {
            onClickedWordPlay.onClickedPlay();
            if (isShow) {
                Toast toast = Toast.makeText(context, "当前组已学习完成,请选择下一步骤或下一组", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                Utils.showMyToast(toast, 500);
            }
        }
    }

    public void setOnClickedWordPlay(InterfaceUtils.OnClickedWordPlay onClickedWordPlay) {
        this.onClickedWordPlay = onClickedWordPlay;
    }
}

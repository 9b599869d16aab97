/*
 * Shows one dictation page per word, where the user fills in a word's letter chips by choosing
 * from an option grid. The adapter owns none of the state: it keeps references to parallel lists
 * indexed by page position and both reads and writes them, covering edit positions, the user's
 * chip copies, prompt flags and scores. Each bind builds a DictationChildFragmentAdapter for the
 * chips and a WordOptionAdapter for the options at the current edit position. Tapping a chip moves
 * the edit position, and tapping an option replaces that chip and advances. A timer hides the word
 * prompt, and confirmed pages are graded against the correct chips.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder> {

    private final Context mContext;
    private List<WordUtil> wordUtils;//数据列表第一层
    private List<List<String>> wordChips;//数据列表第二层
    private List<List<String>> copyWordChips;//数据列表第三层
    /**
     * Indexed by page, then by chip position, then by option. The option grid shows the entry for
     * the page's current clipPositions value.
     */
    private List<List<List<String>>> wordOptionLists2;//用户选择的单词选项码
    private List<Boolean> isShowPrompts;//是否显示单词醒目提示
    private List<Boolean> isSure;//是否确认选择了
    private List<Integer> clipPositions;//当前编辑的位置
    /**
     * The one timer and the one latest task are shared by all pages, so scheduling a prompt for a
     * page cancels the pending hide of whichever page scheduled before it.
     */
    private Timer timer;//醒目提示计时器
    private WordPromptTask wordPromptTask;
    private NewWordDao newWordDao;//生词表数据库操作类
    private int type;//当前所属的听写种类
    /**
     * In rapid mode only chips that pass Utils.checkVowel can be edited or graded.
     */
    private boolean isRapidly;//当前是否是速记模式
    /**
     * Per-page score. -1 marks a page that has not been scored yet; otherwise the value is 0, 1 or
     * 2.
     */
    private List<Double> scores;

    /**
     * Built without a Looper, so it runs on the looper of the thread that constructs the adapter.
     * The timer thread posts here so that the list write and notifyItemChanged run on that thread.
     * msg.what carries the page position.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            isShowPrompts.set(msg.what, false);
            notifyItemChanged(msg.what);
        }
    };

    /**
     * Only notifies the view; the caller must already have removed that position from every
     * parallel list. The pages after it are rebound, so their listeners and prompt tasks take
     * their new positions.
     */
    public void removeItem(final int position) {
        notifyItemRemoved(position);
        // The count is taken after the removal. For example, if 5 pages become 4 by removing
        // position 2, 4 - 2 = 2, so new positions 2 and 3 are rebound.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * The lists are kept by reference, so changes made here are visible to the caller. Every list
     * needs one entry per word, in the same order.
     */
    public LayoutAdapter(Context mContext, NewWordDao newWordDao, int type, List<WordUtil> wordUtils, List<List<String>> wordChips, List<List<String>>
            copyWordChips, List<List<List<String>>> wordOptionLists2, List<Boolean> isSure, List<Boolean> isShowPrompts, List<Integer>
                                 clipPositions, boolean isRapidly, List<Double> scores) {
        this.mContext = mContext;
        this.wordUtils = wordUtils;
        this.wordChips = wordChips;
        this.copyWordChips = copyWordChips;
        this.wordOptionLists2 = wordOptionLists2;
        this.isShowPrompts = isShowPrompts;
        this.isSure = isSure;
        this.clipPositions = clipPositions;
        this.newWordDao = newWordDao;
        this.type = type;
        this.isRapidly = isRapidly;
        this.scores = scores;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dictation_child_fragment, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        //实例化子单词适配器
        final DictationChildFragmentAdapter dictationChildFragmentAdapter = new DictationChildFragmentAdapter(mContext, newWordDao, type, wordUtils.get
                (position), copyWordChips.get(position), clipPositions.get(position), isSure.get(position), wordChips.get(position), isRapidly);
        //实例化单词选项适配器
        final WordOptionAdapter wordOptionAdapter = new WordOptionAdapter(wordOptionLists2.get(position).get(clipPositions.get(position)), mContext,
                isRapidly);
        //链接子单词适配器
        holder.gridView.setAdapter(dictationChildFragmentAdapter);
        holder.wordPrompt.setText(wordUtils.get(position).getWordName() + "  " + wordUtils.get(position).getWordPhonogram());
        holder.wordWordTransla.setText(wordUtils.get(position).getWordTranslate());
        //单词醒目提示处理
        if (isShowPrompts.get(position) && !isSure.get(position)) {
            holder.wordPrompt.setVisibility(View.VISIBLE);
            if (timer == null) {
                timer = new Timer();
            }
            //取消之前可能存在的任务
            if (wordPromptTask != null) {
                wordPromptTask.cancel();
            }
            //1.5s后关闭醒目提示
            wordPromptTask = new WordPromptTask(position);
            // After 1500 ms the task posts the position to handler, which clears the flag and
            // rebinds the page. That rebind takes the else branch and hides the prompt.
            timer.schedule(wordPromptTask, 1500);
        } else {
            holder.wordPrompt.setVisibility(View.INVISIBLE);
        }
        //正确答案显示处理
        if (isSure.get(position)) {
            holder.wordPrompt.setVisibility(View.VISIBLE);
            List<String> childWordChips = wordChips.get(position);
            boolean isShowErrorAnswerBg = false;//是否要展示错误背景(默认不展示错误背景)
            // The scan stops at the first chip where the user's copy differs from the correct
            // chip. In rapid mode chips that fail checkVowel are skipped, so fixed letters never
            // count as errors.
            for (int s = 0; s < childWordChips.size(); s++) {
                if (isRapidly) {
                    if (Utils.checkVowel(childWordChips.get(s), s) && !childWordChips.get(s).equals(copyWordChips.get(position).get(s))) {
                        isShowErrorAnswerBg = true;
                        break;
                    }
                } else {
                    if (!childWordChips.get(s).equals(copyWordChips.get(position).get(s))) {
                        isShowErrorAnswerBg = true;
                        break;
                    }
                }
            }
            double score;
            if (isShowErrorAnswerBg) {
                score = 0;
                holder.wordAnswerBg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.answer_error));
            } else {
                holder.wordAnswerBg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.answer_true));
                // A fully correct page scores 1 in rapid mode and 2 in normal mode; any mismatch
                // scores 0.
                score = isRapidly ? 1 : 2;
            }
            //修改分数
            if (scores.get(position) == -1)
                Toast.makeText(mContext, "得分+" + score, Toast.LENGTH_SHORT).show();
            scores.set(position, score);
            holder.wordAnswerBg.setVisibility(View.VISIBLE);
        } else {
            holder.wordAnswerBg.setVisibility(View.GONE);
        }
        // position is captured at bind time. It stays valid after a removal only because
        // removeItem rebinds the pages that follow.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                //普通模式直接选择 速记模式需要判断是否是元音位，是元音位才能进行编辑
                if (!isRapidly || Utils.checkVowel(wordChips.get(position).get(i), i)) {
                    // Moving the edit position swaps the option grid to that chip's options and
                    // redraws the chips for the new index.
                    clipPositions.set(position, i);
                    wordOptionAdapter.initData(wordOptionLists2.get(position).get(clipPositions.get(position)));
                    dictationChildFragmentAdapter.initData(clipPositions.get(position), copyWordChips.get(position));
                }
            }
        });
        //链接单词选项适配器
        holder.optionGridView.setAdapter(wordOptionAdapter);
        holder.optionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Once a page is confirmed, option taps are ignored.
                if (!isSure.get(position)) {
                    setOptionClick(i, copyWordChips.get(position), clipPositions.get(position), wordOptionAdapter, position,
                            dictationChildFragmentAdapter);
                    // Runs after setOptionClick has moved the edit position, so the grid now
                    // offers the options for the new chip.
                    wordOptionAdapter.initData(wordOptionLists2.get(position).get(clipPositions.get(position)));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return wordUtils.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private GridView gridView;
        private TextView wordPrompt;//单词醒目提示
        private TextView wordWordTransla;//单词翻译
        private GridView optionGridView;//单词选项组
        private ImageView wordAnswerBg;//单词答案背景

        public SimpleViewHolder(View view) {
            super(view);
            this.gridView = view.findViewById(R.id.dictation_child_grid);
            this.wordPrompt = view.findViewById(R.id.word_prompt);
            this.wordWordTransla = view.findViewById(R.id.word_wordTranslate);
            this.optionGridView = view.findViewById(R.id.word_option_grid);
            this.wordAnswerBg = view.findViewById(R.id.word_answer_bg);
        }
    }

    //计时任务：关闭单词醒目提示
    class WordPromptTask extends TimerTask {
        private int position;

        public WordPromptTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts the position; all list and view changes
            // happen in handler.
            handler.sendEmptyMessage(position);
        }
    }

    //修改想要改动的那个单词 并添加更新
    private void setOptionClick(int i, List<String> copyWordChip, int wordIndex, WordOptionAdapter wordOptionAdapter, int position,
                                DictationChildFragmentAdapter dictationChildFragmentAdapter) {
        // Inserting at wordIndex and then removing the old element, now at wordIndex + 1, replaces
        // the chip in place and keeps the list size.
        copyWordChip.add(wordIndex, (String) wordOptionAdapter.getItem(i));
        copyWordChip.remove(wordIndex + 1);
        // In normal mode the next edit position is simply the following chip.
        int findIndex = wordIndex + 1;
        //查找下一个元音位
        boolean isAdd = false;
        if (isRapidly) {
            for (int b = wordIndex + 1; b < wordChips.get(position).size(); b++) {
                //如果存在下一个元音位 将当前编辑位置放在这
                if (Utils.checkVowel(wordChips.get(position).get(b), b)) {
                    isAdd = true;
                    findIndex = b;
                    break;
                }
            }
        }
        //如果找到下一个元音位 指向下一个元音位 否则回退一位
        if (!isAdd && isRapidly) {
            // In rapid mode with no later vowel slot this gives back wordIndex, so the edit
            // position stays on the chip just filled.
            findIndex--;
        }
        //当前选择到最后一个的情况，回退一位
        if (findIndex == copyWordChip.size()) {
            // In normal mode, for 5 chips and wordIndex 4, findIndex becomes 5. Since that equals
            // the size it drops back to 4, keeping the position on the last chip.
            findIndex--;
        }
        // Written to the shared list so the next bind and the caller both see the new edit
        // position.
        clipPositions.set(position, findIndex);
        dictationChildFragmentAdapter.initData(findIndex, copyWordChip);
    }
}

/*
 * Drives a three-section word review screen in an expandable list, where every section has one
 * child per word. The first two titles show a plain word card, and the third shows a dictation
 * card: a grid of chips that the user fills by tapping one of four option buttons. Answers are
 * written in place into the shared subCopyWordChips lists. Per-word state lives in maps keyed by
 * child position: the chip being filled and whether the word prompt is shown. Every tap updates
 * that state, moves the selection highlight and calls notifyDataSetChanged, so the list redraws
 * from these fields.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.utils.WordUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OverAllAdapter extends BaseExpandableListAdapter {

    /**
     * Group headers: getGroupCount returns this length, and index 2, the third title, is the one
     * drawn as a dictation card.
     */
    private String[] title = {"1.朗读", "2.跟读", "3.听写"};

    private List<WordUtil> wordUtils;

    private OnClipClickListener onClipClickListener;

    private Context context;

    private NewWordDao newWordDao;

    /**
     * Child position to the chip slot currently being filled in that child's answer list. It
     * starts at 0 and chooses which option set setOption shows.
     */
    private HashMap<Integer, Integer> clipSelectIndex;

    /**
     * Indexed as [child][slot]. Each entry is a list of candidate strings, and setOption reads its
     * first four.
     */
    private List<List<List<String>>> subWordOptionLists2;

    private List<List<String>> subWordChips;

    /**
     * The user's answers per child, changed in place by setOptionClick. CheckClip treats an empty
     * string as an unfilled slot.
     */
    private List<List<String>> subCopyWordChips;

    /**
     * One flag for every child: when true, every dictation card shows its word prompt and no hide
     * timer is scheduled.
     */
    private boolean isSure;

    private HashMap<Integer, Boolean> clipIsSure;

    /**
     * Both default to 0, so before any selection the first card of the first group is highlighted.
     */
    private int selectGroupPosition;

    private int selectChildPosition;

    /**
     * Child position to whether the word prompt is temporarily shown. initShowPrompt sets an entry
     * to true, and the handler clears it.
     */
    private HashMap<Integer,Boolean> clipIsShowPrompt;

    //听写单词提示到时后隐藏
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int childPosition = msg.arg2;
            clipIsShowPrompt.put(childPosition,false);
            notifyDataSetChanged();
        }
    };

    /**
     *
     * @param wordUtils 单词数据
     * @param context 上下文
     * @param subWordChips 听写题原始的二维数据
     * @param subCopyWordChips 听写题填写中的二维数据
     * @param subWordOptionLists2 听写题待选的二维数据
     * @param newWordDao newWordDao
     */
    public OverAllAdapter(List<WordUtil> wordUtils,Context context,List<List<String>> subWordChips,List<List<String>> subCopyWordChips
            ,List<List<List<String>>> subWordOptionLists2, NewWordDao newWordDao) {
        this.wordUtils = wordUtils;
        this.context = context;
        this.subWordChips = subWordChips;
        this.subCopyWordChips = subCopyWordChips;
        this.subWordOptionLists2 = subWordOptionLists2;
        this.newWordDao = newWordDao;
        clipSelectIndex = new HashMap<>();
        clipIsSure = new HashMap<>();
        clipIsShowPrompt = new HashMap<>();
        // Seeds each map for every word index, so that get(childPosition) never unboxes a null for
        // a valid child.
        for (int i = 0; i < wordUtils.size(); i++) {
            clipSelectIndex.put(i,0);
            clipIsSure.put(i, false);
            clipIsShowPrompt.put(i, false);
        }
    }

    @Override
    public int getGroupCount() {
        //父类
        return title.length;
    }

    /**
     * Each group lists the same words, so the child count does not depend on groupPosition.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        //子类
        return wordUtils.size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return title[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return wordUtils.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;

        TextView textView = new TextView(context);
        textView.setText(title[groupPosition]);

        view = textView;

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;

        // Group 2 gets the dictation layout and every other group gets the plain word layout.
        if (groupPosition == 2){
            view = LayoutInflater.from(context).inflate(R.layout.over_all_dictation_adapter,parent,false);

            GridView chipsGroupView = view.findViewById(R.id.dictation_child_grid);
            final Button option1 = view.findViewById(R.id.word_option1);
            final Button option2 = view.findViewById(R.id.word_option2);
            final Button option3 = view.findViewById(R.id.word_option3);
            final Button option4 = view.findViewById(R.id.word_option4);
            LinearLayout bg = view.findViewById(R.id.over_all_dictation_adapter_bg);
            final TextView wordPrompt = view.findViewById(R.id.word_prompt);
            TextView wordWordTransla = view.findViewById(R.id.word_wordTranslate);

            // A new chip-grid adapter is built on every bind, fed this child's answer list, its
            // current slot index, the shared isSure flag and its original chips.
            final DictationChildFragmentAdapter dictationChildFragmentAdapter = new DictationChildFragmentAdapter(context,
                    newWordDao,
                    0,
                    wordUtils.get(childPosition),
                    subCopyWordChips.get(childPosition),
                    clipSelectIndex.get(childPosition),
                    isSure,
                    subWordChips.get(childPosition),
                    false
                    );
            chipsGroupView.setAdapter(dictationChildFragmentAdapter);

            final String word = wordUtils.get(childPosition).getWordName() + "  " + wordUtils.get(childPosition).getWordPhonogram();
            wordPrompt.setText(word);
            wordWordTransla.setText(wordUtils.get(childPosition).getWordTranslate());
            //判断是否已提交，提交则显示全部正确答案，否则是否需要单词提示
            if (isSure){
                wordPrompt.setVisibility(View.VISIBLE);
            }else{
                // While the flag is true the prompt shows and a 1500 ms task is scheduled to clear
                // it. Every rebind during that window schedules one more task.
                if (clipIsShowPrompt.get(childPosition))
                {
                    wordPrompt.setVisibility(View.VISIBLE);

                    Timer timer = new Timer();
                    WordPromptTask wordPromptTask = new WordPromptTask(childPosition);
                    timer.schedule(wordPromptTask,1500);
                }else {
                    wordPrompt.setVisibility(View.INVISIBLE);
                }
            }

            //设置待选项
            setOption(option1,option2,option3,option4,childPosition);

            //添加点击事件
            chipsGroupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener must be set before any chip or option is tapped.
                    onClipClickListener.onClickListener();

                    // Moves the fill cursor to the tapped chip, so the option buttons switch to
                    // that slot's candidates.
                    clipSelectIndex.put(childPosition, position);

                    setOption(option1,option2,option3,option4,childPosition);

                    dictationChildFragmentAdapter.initData(position,subCopyWordChips.get(childPosition));
                    //记录当前选择的item
                    initSelectItem(groupPosition,childPosition);
                }
            });

            option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOptionClick(1,groupPosition,childPosition,clipSelectIndex.get(childPosition),
                            option1,option2,option3,option4,dictationChildFragmentAdapter);
                }
            });
            option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOptionClick(2,groupPosition,childPosition,clipSelectIndex.get(childPosition),
                            option1,option2,option3,option4,dictationChildFragmentAdapter);
                }
            });
            option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOptionClick(3,groupPosition,childPosition,clipSelectIndex.get(childPosition),
                            option1,option2,option3,option4,dictationChildFragmentAdapter);
                }
            });
            option4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOptionClick(4,groupPosition,childPosition,clipSelectIndex.get(childPosition),
                            option1,option2,option3,option4,dictationChildFragmentAdapter);
                }
            });

            //背景色
            if (groupPosition == selectGroupPosition
                    && childPosition == selectChildPosition){
                bg.setBackground(ContextCompat.getDrawable(context,R.drawable.white_main_shape));
            }else {
                bg.setBackground(ContextCompat.getDrawable(context,R.drawable.white_shape));
            }
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.over_all_word_adapter,parent,false);

            RelativeLayout wordBg = view.findViewById(R.id.word_bg);
            TextView wordPhonogramTv = view.findViewById(R.id.word_phonogram);
            TextView wordNameTv = view.findViewById(R.id.word_name);
            TextView wordTranslateTv = view.findViewById(R.id.word_translate);
            ImageView wordDelete = view.findViewById(R.id.word_delete);
            ImageView wordPlay = view.findViewById(R.id.word_play);

            wordDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            //背景色
            if (groupPosition == selectGroupPosition
                    && childPosition == selectChildPosition){
                wordBg.setBackground(ContextCompat.getDrawable(context,R.drawable.white_main_shape));
            }else {
                wordBg.setBackground(ContextCompat.getDrawable(context,R.drawable.white_shape));
            }

            wordNameTv.setText(wordUtils.get(childPosition).getWordName());
            wordPhonogramTv.setText(wordUtils.get(childPosition).getWordPhonogram());
            wordTranslateTv.setText(wordUtils.get(childPosition).getWordTranslate());
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //设置待选单词
    private void setOption(Button option1, Button option2, Button option3, Button option4, int childPosition) {
        // Reads the candidates for this child's current slot. The list must hold at least four
        // entries, or get(3) throws.
        List<String> wordOptionss = subWordOptionLists2.get(childPosition).get(clipSelectIndex.get(childPosition));

        option1.setText(wordOptionss.get(0));
        option2.setText(wordOptionss.get(1));
        option3.setText(wordOptionss.get(2));
        option4.setText(wordOptionss.get(3));
    }

    private void setOptionClick(int index,int groupPosition, int childPosition, int childChildPosition,
                                Button option1,
                                Button option2,
                                Button option3,
                                Button option4,
                                DictationChildFragmentAdapter dictationChildFragmentAdapter){
        // Inserts the chosen button's text at the current slot, which shifts the old value one
        // place to the right.
        switch (index){
            case 1:
                subCopyWordChips.get(childPosition).add(childChildPosition,option1.getText().toString());
                break;
            case 2:
                subCopyWordChips.get(childPosition).add(childChildPosition,option2.getText().toString());
                break;
            case 3:
                subCopyWordChips.get(childPosition).add(childChildPosition,option3.getText().toString());
                break;
            case 4:
                subCopyWordChips.get(childPosition).add(childChildPosition,option4.getText().toString());
                break;
        }
        //确定游标
        int cursor;
        int i = childChildPosition + 1;
        subCopyWordChips.get(childPosition).remove(i);
        if (i == subCopyWordChips.get(childPosition).size()){
            cursor = i - 1;
        }else {
            cursor = i;
        }

        clipSelectIndex.put(childPosition,cursor);

        dictationChildFragmentAdapter.initData(cursor,subCopyWordChips.get(childPosition));
        setOption(option1,option2,option3,option4,childPosition);

        onClipClickListener.onClickListener();

        //记录当前选择的item
        initSelectItem(groupPosition,childPosition);
    }

    //初始化选中
    public void initSelectItem(int groupPosition,int childPosition){
        // Stores the selection that drives the highlight and refreshes the whole list.
        this.selectGroupPosition = groupPosition;
        this.selectChildPosition = childPosition;

        notifyDataSetChanged();
    }

    public int getGroupPosition() {
        return selectGroupPosition;
    }

    public int getChildPosition() {
        return selectChildPosition;
    }

    public interface OnClipClickListener{
        void onClickListener();
    }

    public void setOnClipClickListener(OnClipClickListener onClipClickListener) {
        this.onClipClickListener = onClipClickListener;
    }

    public void setIsSure(boolean isSure){
        // Applies to every dictation card at once and redraws them.
        this.isSure = isSure;
        notifyDataSetChanged();
    }

    public void initShowPrompt(){
        // Uses only the selected child position, whatever group is selected.
        clipIsShowPrompt.put(selectChildPosition,true);
        notifyDataSetChanged();
    }

    class WordPromptTask extends TimerTask {
        private int childPosition;

        public WordPromptTask(int childPosition){
            this.childPosition = childPosition;
        }

        @Override
        public void run() {
            Message message = new Message();
            message.arg2 = childPosition;
            handler.sendMessage(message);
        }
    }

    //检查填空题是否完成，若完成则返回-1
    public int CheckClip(){
        // Scans children in order and returns the index of the first child that has any empty
        // chip. For example, [[a,b],[c,""]] returns 1, and -1 means every chip of every child is
        // filled.
        int index = -1;
        int i;

        for (i = 0; i < subCopyWordChips.size(); i++){
            for (int j = 0; j < subCopyWordChips.get(i).size(); j++){
                if (TextUtils.isEmpty(subCopyWordChips.get(i).get(j))){
                    return i;
                }
            }
        }

        return index;
    }

}

/*
 * Shows one page of a word list and plays or evaluates the selected word, driven both by taps on
 * the list and by broadcasts from the recite screen. getInstance hands in the page position, the
 * mode (0 speaks, 1 evaluates), speech objects, a DAO and a map of selected rows that instances
 * share. setData must supply the words before onCreateView, since without them no adapter or
 * receiver is set up. Every play goes through playORtest, which first broadcasts the selected row
 * and mode, then speaks or starts an evaluation. A delete tap writes the word through the DAO and
 * broadcasts its name.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.WordFragmentAdapter;
import com.jalriren.cet6.dao.WordUtilDao;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;
import java.util.Map;

/**
 * 显示一页单词列表的Fragment
 */
public class WordFragment extends Fragment implements WordFragmentAdapter.WordDeleteOnClickListener{

    private SpeechEvaluator mIse;
    private EvaluatorListener mEvaluatorListener;
    private WordUtilDao wordUtilDao;
    private ListView wordListView;
    private List<WordUtil> wordUtils;
    /**
     * Maps page position to the selected row and is shared by reference with the host.
     * onCreateView unboxes this page's entry, so the entry must exist before the view is built.
     */
    private Map<Integer,Integer> selectPosition;
    private int viewPagerPosition;
    /**
     * 0 means speak and 1 means evaluate. The WORD_TYPE broadcast changes it on every registered
     * page at once.
     */
    private int wordType;
    private SyntheticAudio syntheticAudio;
    private SyntheticAudioListener syntheticAudioListener;
    private SpeechSynthesizer speechSynthesizer;
    private SynthesizerListener mSynthesizerListener;
    private WordFragmentAdapter wordFragmentAdapter;
    //词表中单词删除广播名称
    public static final String DELETE_WORD = "DELETE_WORD";
    //切换选中的单词广播名称
    public static final String PLAY_WORD_POSITION = "PLAY_WORD_POSITION";
    //点击listView中单词切换选中单词广播名称
    public static final String ITEM_PLAY_WORD_POSITION = "ITEM_PLAY_WORD_POSITION";

    /**
     * Play, add and next-word actions act only when both page and mode match this instance. The
     * mode change applies to all pages.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //点击ReciteWordFragment中的发音或者评测，对当前选中的单词执行相应的操作
            if(intent.getAction().equals("com.jalriren.cet6.fragments.ReciteWordFragment.MAIN_PLAY_WORD")){
                //传递过来的位置viewPagerPosition与当前实例的相对应
                int position = intent.getIntExtra("position",0);
                //取出点击的方式（单词发音还是评测）
                int playWordType  = intent.getIntExtra("word_type",0);
                //只有当位置和方式一致时，才对当前的Fragment进行操作，避免影响其他Fragment
                if(position == viewPagerPosition && playWordType == wordType){
                    //取出当前item选中的单词
                    String word = wordUtils.get(wordFragmentAdapter.getSelectWord()).getWordName();
                    // getSelectWord is used directly as an index into wordUtils, so the adapter's
                    // selection must stay within the list.
                    playORtest(word,playWordType);
                }
            }
            //在点击ReciteWordFragment的记忆和测试两个单选按钮后，将做出的相应选择通过广播传递过来，记录用户选择的是记忆或者测试
            else if(intent.getAction().equals("com.jalriren.cet6.fragments.ReciteWordFragment.WORD_TYPE")){
                wordType = intent.getIntExtra("word_type",0);
            }
            else if(intent.getAction().equals("com.jalriren.cet6.fragments.ReciteWordFragment.ADD_NEW_WORD")){
                int position = intent.getIntExtra("position", 0);
                int addWordType = intent.getIntExtra("word_type",0);
                //只有当位置和方式一致时，才对当前的Fragment进行操作，避免影响其他Fragment
                if(position == viewPagerPosition && addWordType == wordType ){
                    WordUtil wordUtil = wordUtils.get(wordFragmentAdapter.getSelectWord());
                    // Goes through the application-wide DAO session rather than the wordUtilDao
                    // passed to getInstance.
                    MusicApplication.instance.getDaoSession().getNewWordDao().insertOrReplace(wordUtil);
                }
            }
            else if(intent.getAction().equals("com.jalriren.cet6.fragments.ReciteWordFragment.MAIN_PLAY_NEXT_WORD")){
                int playNextWordType = intent.getIntExtra("word_type",0);
                int position = intent.getIntExtra("position",0);
                //只有当位置和方式一致时，才对当前的Fragment进行操作，避免影响其他Fragment
                if(wordType == playNextWordType && position == viewPagerPosition){
                    //isFlip为true时，从本页第一个单词开始播放
                    if(intent.getBooleanExtra("isFlip",false)){
                        wordFragmentAdapter.initSelectWord(0);
                        // The adapter and the shared map are updated together so that a rebuilt
                        // view restores the same row.
                        selectPosition.put(viewPagerPosition,0);
                    }
                    //若不为true则正常播放本页中单词列表中的下一个单词
                    else{
                        // Example: with 20 words and row 19 selected, i becomes 20 and the method
                        // returns, so nothing plays and the selection stays at 19.
                        int i = wordFragmentAdapter.getSelectWord() + 1;
                        //若当前播放单词到达单词列表末尾，则进行停止
                        if(i >= wordUtils.size()){
                            return;
                        }
                        wordFragmentAdapter.initSelectWord(i);
                        //记录播放过的单词的记录
                        selectPosition.put(viewPagerPosition,i);
                    }
                    //取出当前选中的单词
                    String word = wordUtils.get(wordFragmentAdapter.getSelectWord())
                            .getWordName();

                    playORtest(word,playNextWordType);
                }
            }
        }
    };

    public static WordFragment getInstance(int viewPagerPosition,
                                                    int wordType,
                                                    SpeechEvaluator mIse,
                                                    EvaluatorListener mEvaluatorListener,
                                                    WordUtilDao wordUtilDao,
                                                    Map<Integer,Integer> selectPosition,
                                                    SyntheticAudio syntheticAudio,
                                                    SyntheticAudioListener syntheticAudioListener,
                                                    SpeechSynthesizer speechSynthesizer,
                                                    SynthesizerListener mSynthesizerListener
    ){
        WordFragment wf = new WordFragment();
        wf.viewPagerPosition = viewPagerPosition;
        wf.mSynthesizerListener = mSynthesizerListener;
        wf.speechSynthesizer = speechSynthesizer;
        wf. wordType = wordType;
        wf.mIse = mIse;
        wf.mEvaluatorListener = mEvaluatorListener;
        wf.wordUtilDao = wordUtilDao;
        wf.selectPosition = selectPosition;
        wf.syntheticAudio = syntheticAudio;
        wf.syntheticAudioListener = syntheticAudioListener;
        return wf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.word_fragment,null);
        // Without data the page stays blank and no receiver is registered. onDestroy checks the
        // same condition before unregistering.
        if(wordUtils != null){
            registerMyReceiver();
            initView(view);
            wordFragmentAdapter = new WordFragmentAdapter(wordUtils,getContext());
            wordListView.setAdapter(wordFragmentAdapter);
            wordFragmentAdapter.setWordDeleteOnClickListener(this);
            // The map value is unboxed here, so a missing entry for this page throws.
            wordFragmentAdapter.initSelectWord(selectPosition.get(viewPagerPosition));
        }
        return view;
    }

    private void initView(View view) {
        wordListView = (ListView) view.findViewById(R.id.word_list);

        wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Sent before the selection changes, so listeners get this mode-only broadcast
                // ahead of the PLAY_WORD_POSITION broadcast for the new row.
                sendItemPlayPositionBroadcast();
                //设置新选中单词的位置
                wordFragmentAdapter.initSelectWord(position);
                String word = wordUtils.get(position).getWordName();
                playORtest(word,wordType);
                //记录播放过的单词的记录
                selectPosition.put(viewPagerPosition,position);
            }
        });
    }

    private void registerMyReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.fragments.ReciteWordFragment.MAIN_PLAY_WORD");
        filter.addAction("com.jalriren.cet6.fragments.ReciteWordFragment.WORD_TYPE");
        filter.addAction("com.jalriren.cet6.fragments.ReciteWordFragment.ADD_NEW_WORD");
        filter.addAction("com.jalriren.cet6.fragments.ReciteWordFragment.MAIN_PLAY_NEXT_WORD");
        getContext().registerReceiver(myReceiver,filter);
    }

    private void unregisterMyReceiver(){
        getContext().unregisterReceiver(myReceiver);
    }

    /**
     * 决定是朗读还是语音评测
     */
    private void playORtest(String word, int wordType){
        //广播当前选中单词的位置
        sendPlayPositionBroadcast(wordFragmentAdapter.getSelectWord());
        // Any mode other than 0 or 1 does nothing beyond the position broadcast.
        switch (wordType){
            case 0:
                syntheticAudio.startSpeaking(word,syntheticAudioListener);
                break;
            case 1:
                Toast.makeText(getContext(),"请读所选中的单词",Toast.LENGTH_LONG).show();
                // Results and errors of the evaluation arrive through mEvaluatorListener.
                mIse.startEvaluating(word,null,mEvaluatorListener);
                break;
        }
    }

    /**
     * 设置数据
     */
    public void setData(List<WordUtil> wordUtils){
        this.wordUtils = wordUtils;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the check in onCreateView, so the receiver is unregistered only when it was
        // registered.
        if(wordUtils != null){
            unregisterMyReceiver();
        }
    }

    @Override
    public void onDeleteClick(int position) {
        //将选中的单词写入数据库
        wordUtilDao.insertOrReplace(wordUtils.get(position));
        //发送删除单词的广播
        sendDeleteBroadcast(wordUtils.get(position).getWordName());
    }

    private void sendDeleteBroadcast(String wordName){
        Intent intent = new Intent();
        intent.setAction(DELETE_WORD);
        // The receiver gets the word by name under the "wordName" key, not by its row position.
        intent.putExtra("wordName",wordName);
        getContext().sendBroadcast(intent);
    }

    private void sendPlayPositionBroadcast(int position){
        Intent intent = new Intent();
        intent.setAction(PLAY_WORD_POSITION);
        intent.putExtra("position",position);
        // Outgoing broadcasts use the key "wordType", while incoming ones are read with
        // "word_type".
        intent.putExtra("wordType",wordType);
        getContext().sendBroadcast(intent);
    }

    private void sendItemPlayPositionBroadcast(){
        Intent intent = new Intent();
        intent.setAction(ITEM_PLAY_WORD_POSITION);
        intent.putExtra("wordType",wordType);
        getContext().sendBroadcast(intent);
    }
}

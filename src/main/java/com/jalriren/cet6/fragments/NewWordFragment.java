/*
 * Lists the saved new words from NewWordDao and speaks a tapped word through the speech
 * synthesizer. Words are deleted either through the adapter's delete callback or through a
 * DELETE_WORD broadcast that carries a word name. Every deletion removes the database row first
 * and then passes a list to the adapter, keeping the screen and the table in step. The synthesizer
 * gets its parameters only after its init listener reports code 0.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.WordFragmentAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.utils.IflytekUtils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

public class NewWordFragment extends Fragment implements WordFragmentAdapter.WordDeleteOnClickListener {
    private ListView wordList;
    private NewWordDao newWordDao;
    private List<WordUtil> wordUtils;

    private WordFragmentAdapter wordFragmentAdapter;

    private SpeechSynthesizer speechSynthesizer;
    private InitListener speechSynthesizerInitListener=new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("ReciteWord", "InitListener init() code = " + code);
            // A nonzero init code shows the failure code in a tip, and the synthesizer is then
            // never given its parameters.
            if (code != 0) {
                showTip("初始化失败,错误码：" + code);
            } else {
                IflytekUtils.setSpeechSynthesizerParam(speechSynthesizer);
            }
        }
    };

    private Toast mToast;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.word_fragment,null);

        initView(view);

        // The DAO must be set before initData, which loads the list from it.
        newWordDao= MusicApplication.instance.getDaoSession().getNewWordDao();

        initData();

        mToast=Toast.makeText(getContext(),"",Toast.LENGTH_SHORT);

        // Parameters are applied later, asynchronously, in the init listener rather than here.
        speechSynthesizer=SpeechSynthesizer.createSynthesizer(getContext(), speechSynthesizerInitListener);

        // The adapter receives the same list object that item clicks and deletions index into, so
        // positions line up.
        wordFragmentAdapter=new WordFragmentAdapter(wordUtils,getContext());
        wordFragmentAdapter.setWordDeleteOnClickListener(this);
        wordList.setAdapter(wordFragmentAdapter);

        registerMyReceiver();

        return view;
    }

    private void initView(View view) {
        wordList=(ListView)view.findViewById(R.id.word_list);
        wordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wordFragmentAdapter.initSelectWord(position);
                // Speaks the word at the tapped position and highlights it in the adapter.
                speechSynthesizer.startSpeaking(wordUtils.get(position).getWordName(),mTtsListener);
            }
        });
    }

    private void initData(){
        wordUtils=newWordDao.loadAll();
    }

    private void showTip(String str){
        mToast.setText(str);
        mToast.show();
    }

    @Override
    public void onDeleteClick(int position) {
        // Deletes the row before removing the entry by position, so the position must still refer
        // to the list the adapter shows.
        newWordDao.delete(wordUtils.get(position));
        wordUtils.remove(position);
        wordFragmentAdapter.initData(wordUtils);
    }

    private SynthesizerListener mTtsListener=new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        @Override
        public void onCompleted(SpeechError mError) {
            // Only a failed utterance produces feedback: the error's plain description.
            if (mError != null) {
                if (mError != null) {
                    showTip(mError.getPlainDescription(true));
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };


    /**
     * Registered in onCreateView and unregistered in onDestroy.
     */
    private void registerMyReceiver(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("DELETE_WORD");
        getContext().registerReceiver(myReceiver,intentFilter);
    }

    private void unregisterMyReceiver(){
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
    }

    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           if (intent.getAction().equals("DELETE_WORD")){
               String wordName=intent.getStringExtra("wordName");
               // The broadcast carries only a word name, used as the key for deletion; the whole
               // list is then reloaded, since no position is known.
               newWordDao.deleteByKey(wordName);
               wordUtils=newWordDao.loadAll();
               wordFragmentAdapter.initData(wordUtils);
           }
        }
    };
}

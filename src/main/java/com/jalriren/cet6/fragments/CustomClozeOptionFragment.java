/*
 * Shows the word list for one blank of a spot-reading cloze in one of three modes read from
 * Utils.getSpotReadClozeSpeed. Modes 0, 1 and any other value each use their own submit flag,
 * answer list and selected-option setter on the shared SpotReadSentenceClozeUtil. Tapping a row
 * while that mode is unsubmitted stores the word, capitalised when the correct answer starts
 * uppercase. It then marks the option selected and broadcasts CHOICE_OPTION with this page's
 * position. A row's "more" callback opens a WordModelDialog whose pick is stored through either
 * the *3 or the *2 lists. A receiver, present only when data is set, redraws on submit and reloads
 * the mode and adapter data when the reading type changes.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.CustomClozeOptionFragmentListAdapter;
import com.jalriren.cet6.utils.OptionUtil;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.WordModelDialog;

import java.util.List;

public class CustomClozeOptionFragment extends Fragment {
    private SpotReadSentenceClozeUtil spotReadSentenceClozeUtil;
    public final static String CHOICE_OPTION="com.jalriren.cet6.fragments.CustomClozeOptionFragment.CHOICE_OPTION";//选择的选项广播
    private int position;/*对应下划线的位置*/
    private ListView listView;
    private CustomClozeOptionFragmentListAdapter adapter;
    private int optionPosition;/*对应选项的位置*/
    private TextView positionTv;
    private int count;//选项的总数
    /**
     * Stays 2 until onCreateView reads the saved setting; 2, or any value other than 0 or 1,
     * selects the *3 lists.
     */
    private int spotReadClozeSpeed=2;//阅读技巧的类型;
    /**
     * Fields are set directly, as with the other option pages. position drives the counter and the
     * broadcast, while optionPosition indexes the answer and option lists. A null util leaves an
     * empty layout and no receiver.
     */
    public static CustomClozeOptionFragment getInstance(int position, int optionPosition, SpotReadSentenceClozeUtil spotReadSentenceClozeUtil, int count){
        CustomClozeOptionFragment customClozeOptionFragment=new CustomClozeOptionFragment();
        customClozeOptionFragment.position=position;
        customClozeOptionFragment.optionPosition=optionPosition;
        customClozeOptionFragment.count=count;
        customClozeOptionFragment.spotReadSentenceClozeUtil=spotReadSentenceClozeUtil;
        return customClozeOptionFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetTextI18n")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= LayoutInflater.from(getContext()).inflate(R.layout.custom_cloze_option_fragment,container,false);
        if (spotReadSentenceClozeUtil!=null){
            registerMyReceiver();
            initClozeOptionType();
            initView(view);
            adapter=new CustomClozeOptionFragmentListAdapter(getContext(),spotReadSentenceClozeUtil,optionPosition);
            adapter.setOptionMoreItemClickListenser(new CustomClozeOptionFragmentListAdapter.OnOptionMoreItemClickListenser() {
                @Override
                public void onOptionMoreClick(int position) {
                    initOptionsDialog(position);
                }
            });
            listView.setAdapter(adapter);
            // For example, position 0 with count 10 shows "1/10".
            positionTv.setText(String.valueOf(position+1)+"/"+count);
        }
        return view;
    }
    private void initClozeOptionType() {
        spotReadClozeSpeed= Utils.getSpotReadClozeSpeed(getContext());
    }

    private void initView(View view) {
        listView= (ListView) view.findViewById(R.id.custom_cloze_option_fragment_grid);
        positionTv= (TextView) view.findViewById(R.id.custom_cloze_option_fragment_position);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                boolean isSubmit;
                // Mode numbers don't match the method suffixes: mode 0 uses the *2 methods, mode 1
                // the unsuffixed ones, and any other value the *3 methods.
                if (spotReadClozeSpeed==0){
                    isSubmit=spotReadSentenceClozeUtil.isSubmit2();
                }else if (spotReadClozeSpeed==1){
                    isSubmit=spotReadSentenceClozeUtil.isSubmit();
                }else {
                    isSubmit=spotReadSentenceClozeUtil.isSubmit3();
                }
                if (!isSubmit){
                    String myAnswer=(String)adapter.getItem(i);/*我的单词*/
                    String answer=spotReadSentenceClozeUtil.getAnswers().get(optionPosition).trim();
                    // Copies the case of the answer's first letter: answer "Economy" and pick
                    // "economy" store "Economy". Both strings must be non-empty for charAt and
                    // substring to work.
                    char answerChar=answer.charAt(0);/*如果答案首字母是大写*/
                    if (Character.isUpperCase(answerChar)){
                        myAnswer=myAnswer.substring(0,1).toUpperCase()+myAnswer.substring(1,myAnswer.length());
                    }
                    // The same three-way split picks the answer list here and the selected-option
                    // setter below, so a pick always lands in the current mode's data.
                    if (spotReadClozeSpeed==0){
                        spotReadSentenceClozeUtil.getMyAnswers2().set(optionPosition,myAnswer);
                    }else if (spotReadClozeSpeed==1){
                        spotReadSentenceClozeUtil.getMyAnswers().set(optionPosition,myAnswer);
                    }else {
                        spotReadSentenceClozeUtil.getMyAnswers3().set(optionPosition,myAnswer);
                    }
                    if (spotReadClozeSpeed==0){
                        spotReadSentenceClozeUtil.setSelectOption2(optionPosition);
                    }else if (spotReadClozeSpeed==1){
                        spotReadSentenceClozeUtil.setSelectOption(optionPosition);
                    }else {
                        spotReadSentenceClozeUtil.setSelectOption3(optionPosition);
                    }
                    // The adapter learns which entry to highlight before the broadcast lets
                    // listeners refresh.
                    adapter.initSelcePosition(optionPosition);/*初始化选中的item*/
                    sendChoiceOptionBroadcast();
                }
            }
        });
    }
    private void sendChoiceOptionBroadcast(){
        Intent intent=new Intent();
        intent.setAction(CHOICE_OPTION);
        // Only the blank index is sent; receivers read the chosen word from the shared util for
        // the current mode.
        intent.putExtra("position",position);
        getContext().sendBroadcast(intent);
    }
    private void registerMyReceiver(){
        IntentFilter filter=new IntentFilter();
        // The actions are literal strings, so they must match the senders' action strings exactly.
        filter.addAction("com.jalriren.cet6.activitys.CustomClozeActivity.SUBMIT");
        filter.addAction("com.jalriren.cet6.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET");//阅读类型发生改变
        getContext().registerReceiver(myReceiver,filter);
    }
    private void unregisterMyReceiver(){
        getContext().unregisterReceiver(myReceiver);
    }
    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.activitys.CustomClozeActivity.SUBMIT")){
                adapter.notifyDataSetChanged();
            }else if (intent.getAction().equals("com.jalriren.cet6.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET")){
                // The mode is re-read first, so adapter.initData and later taps use the new mode's
                // lists.
                initClozeOptionType();
                adapter.initData();
                adapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (spotReadSentenceClozeUtil!=null){
            unregisterMyReceiver();
        }
    }
    /**
     * Created on first use and then reused; later opens only swap in the new list.
     */
    private WordModelDialog wordModelDialog;
    private void initOptionsDialog(int i) {
        List<String> types=null;
        // Mode 2 reads getOptions3, while modes 0 and 1 both read getOptions2; the dialog listener
        // follows the same split.
        if (spotReadClozeSpeed==2){
            types=spotReadSentenceClozeUtil.getOptions3().get(optionPosition).get(i).getOptions();
        }else {
            types=spotReadSentenceClozeUtil.getOptions2().get(optionPosition).get(i).getOptions();
        }
        if (wordModelDialog==null){
            wordModelDialog=new WordModelDialog(getActivity(),types,i);
            wordModelDialog.setOnTypeClickListener(new WordModelDialog.OnTypeClickListener1() {
                @Override
                public void onTypeClick(int type, int position) {
                    if (spotReadClozeSpeed==2){
                        if (!spotReadSentenceClozeUtil.isSubmit3()){
                            String myAnswer=spotReadSentenceClozeUtil.getOptions3().get(optionPosition).get(position).getOptions().get(type);
                            spotReadSentenceClozeUtil.getMyAnswers3().set(optionPosition,myAnswer);
                            spotReadSentenceClozeUtil.setSelectOption3(optionPosition);
                            adapter.initSelcePosition(optionPosition);/*初始化选中的item*/
                            sendChoiceOptionBroadcast();
                        }
                    }else {
                        if (!spotReadSentenceClozeUtil.isSubmit2()){
                            String myAnswer=spotReadSentenceClozeUtil.getOptions2().get(optionPosition).get(position).getOptions().get(type);
                            spotReadSentenceClozeUtil.getMyAnswers2().set(optionPosition,myAnswer);
                            spotReadSentenceClozeUtil.setSelectOption2(optionPosition);
                            adapter.initSelcePosition(optionPosition);/*初始化选中的item*/
                            sendChoiceOptionBroadcast();
                        }
                    }
                }
            });
        }else {
            // The listener set at creation checks spotReadClozeSpeed at click time, so a mode
            // change between opens is still honoured.
            wordModelDialog.setTypes(types,i);
        }
        wordModelDialog.show();
    }
}

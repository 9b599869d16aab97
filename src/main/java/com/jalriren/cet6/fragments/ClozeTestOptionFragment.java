/*
 * Shows the option grid for one blank of a cloze test, with an "n/total" counter. Tapping an
 * option writes its trimmed text into the shared ClozeTestUtil's myAnswers at this blank's index,
 * broadcasts the position and answer under CHOICE_ANSWER, and redraws the grid. While registered,
 * the fragment listens for ClozeTestActivity.ANSWER_SUBMIT and redraws. The adapter then switches
 * from showing the current pick to marking the correct option and any wrong pick. The receiver is
 * registered in onCreateView and unregistered in onDestroy, both only when clozeTestUtil is set.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.ClozeTestActivity;
import com.jalriren.cet6.utils.ClozeTestUtil;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

public class ClozeTestOptionFragment extends Fragment {
    private ClozeTestUtil clozeTestUtil;
    /**
     * Zero-based blank index; it selects this page's option list, stored pick and correct answer.
     */
    private int position;
    private int pagerCount;
    private TextView positionTv;
    private GridView gridView;
    private List<String> options;/*选项*/
    private ClozeTestFragmenAdapter adapter;
    /**
     * Fields are set directly: the host makes its pages afresh rather than have the system restore
     * them. onCreateView and onDestroy both check clozeTestUtil, so a fragment without data shows an
     * empty layout and never registers a receiver.
     */
    public static ClozeTestOptionFragment getInstence(int position, int pagerCount, ClozeTestUtil clozeTestUtil){
        ClozeTestOptionFragment clozeTestOptionFragment=new ClozeTestOptionFragment();
        clozeTestOptionFragment.position=position;
        clozeTestOptionFragment.pagerCount=pagerCount;
        clozeTestOptionFragment.clozeTestUtil=clozeTestUtil;
        return clozeTestOptionFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.cloze_test_option_fragment,container,false);
        if (clozeTestUtil!=null){
            initView(view);
            registerMyReceiver();
            // getOptions() is indexed by blank, so each page gets the list for its own position.
            options=clozeTestUtil.getOptions().get(position);
            adapter=new ClozeTestFragmenAdapter();
            gridView.setAdapter(adapter);
            // For example, position 2 with 20 pages shows "3/20".
            positionTv.setText(String.valueOf(position+1)+"/"+pagerCount);
        }
        return view;
    }
    private void initView(View view) {
        positionTv= (TextView) view.findViewById(R.id.cloze_test_option_fragment_position);
        gridView= (GridView) view.findViewById(R.id.cloze_test_option_fragment_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Trimmed because getView compares trimmed option text against both myAnswers and
                // the answer.
                String answer=options.get(i).trim();
                // Writes into the shared list in place; List.set needs an existing entry at
                // position and throws IndexOutOfBoundsException otherwise.
                clozeTestUtil.getMyAnswers().set(position,answer);
                sendChoiceAnswerBroadcast(answer);
                // Repaints so the new pick takes the highlight colour and the previous one returns
                // to A2.
                adapter.notifyDataSetChanged();

            }
        });
    }
    /**
     * Receivers get the extras "position" (int, zero-based) and "answer" (the trimmed option
     * text).
     */
    public static String CHOICE_ANSWER="com.jalriren.cet6.fragments.ClozeTestOptionFragment.CHOICE_ANSWER";
    /**
     * 把用户选的答案进行传送
     * @param answer
     */
    private void sendChoiceAnswerBroadcast(String answer){
        Intent intent=new Intent();
        intent.setAction(CHOICE_ANSWER);
        intent.putExtra("position",position);
        intent.putExtra("answer",answer);
        getContext().sendBroadcast(intent);
    }
    private void registerMyReceiver(){
        IntentFilter filter=new IntentFilter();
        filter.addAction(ClozeTestActivity.ANSWER_SUBMIT);
        getContext().registerReceiver(myReceiver,filter);
    }
    private void unregisterMyReceiver(){
        getContext().unregisterReceiver(myReceiver);
    }
    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A submit flips getView into result mode, and notifyDataSetChanged makes the grid
            // repaint with it.
            if (intent.getAction().equals(ClozeTestActivity.ANSWER_SUBMIT)){
                adapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the guard in onCreateView; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        if (clozeTestUtil!=null){
            unregisterMyReceiver();
        }
    }

    /**
     * Reads options and clozeTestUtil from the enclosing fragment. Inside getView, position is the
     * fragment's blank index, while i is the option row.
     */
    private class ClozeTestFragmenAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return options!=null?options.size():0;
        }

        @Override
        public Object getItem(int position) {
            return options!=null?options.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HolderView holderView=null;
            if (view==null){
                view= LayoutInflater.from(getContext()).inflate(R.layout.word_model_list_item,viewGroup,false);
                holderView=new HolderView();
                holderView.type= (TextView) view.findViewById(R.id.word_model_list_item_name);
                view.setTag(holderView);
            }else {
                holderView= (HolderView) view.getTag();
            }
            // After submit, the correct option is drawn in title_bar_bg_color, the others in A2,
            // and a wrong pick in red. For example, if the answer is option B and C was picked, B
            // is highlighted, C is red and the rest are A2.
            if (clozeTestUtil.isSubmit()){//提交之后的处理
                String myAnswer=clozeTestUtil.getMyAnswers().get(position);
                String answer=clozeTestUtil.getAnswer().get(position).trim();
                boolean isRight = myAnswer.equals(answer);
                if (options.get(i).trim().equals(answer)){/*选项与答案相同时*/
                    holderView.type.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                }else {
                    holderView.type.setTextColor(ContextCompat.getColor(getContext(),R.color.A2));
                }
                if (!isRight){
                    if (myAnswer.equals(options.get(i).trim())){/*选项不是答案，但是是我要选的答案*/
                        holderView.type.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    }
                }
            }else {
                if (clozeTestUtil.getMyAnswers().get(position).equals(options.get(i).trim())){/*选择选项*/
                    holderView.type.setTextColor(ContextCompat.getColor(getContext(),R.color.title_bar_bg_color));
                }else {
                    holderView.type.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
            }
            // The label is the i-th entry of Utils.get26Letter(), a dot and the untrimmed option
            // text.
            holderView.type.setText(String.valueOf(Utils.get26Letter()[i]+"."+options.get(i)));
            return view;
        }
        class HolderView {
            TextView type;
        }
    }
}

/*
 * Shows one question group of word-fill items as a list with one row per item beside a ViewPager
 * whose child pages are built from the elements of the utils object's list. Tapping a row moves
 * the pager. A page change updates the row highlight, pagerPosition and the utils' saved page.
 * Grading and reset arrive as activity-wide broadcasts and are handled only when their
 * fragmentType matches. Grading skips an item that is already submitted. Reset blanks the answer
 * slots rather than emptying the list. After either action the fragment sends its own SURE or REDO
 * broadcast with the position and the type.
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
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.SentenceActivityAdapter;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.utils.SpotReadSentenceWordUtil;
import com.jalriren.cet6.utils.SpotReadSentenceWordUtils;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

public class SpotReadSentenceWordFragment extends Fragment {

    /**
     * These outgoing actions are not in the receiver's filter, so sending them does not trigger
     * this fragment again.
     */
    public static final String SURE = "com.jalriren.cet6.fragments.SpotReadSentenceWordFragment.SURE";
    public static final String REDO = "com.jalriren.cet6.fragments.SpotReadSentenceWordFragment.REDO";

    private SpotReadSentenceWordUtils spotReadSentenceWordUtils;
    private SentenceActivityAdapter adapter;
    /**
     * mId, pId and qId form the score key in the SURE handler; uId and mId are also passed to
     * Utils.
     */
    private String uId, mId, pId, qId;
    private int sType;
    /**
     * Points stored for a correct item under questionType 0; a wrong answer stores 0.
     */
    private double score;


    /**
     * The list cached by getInstance from the utils object; it is null when no utils object is
     * given.
     */
    private List<SpotReadSentenceWordUtil> spotReadSentenceWordUtilList;
    private ListView listView;//外面listView
    private ViewPager viewPager;  //里面viewPager
    /**
     * Only the first element is used, as part of the score key.
     */
    private String[] lIds;
    private int pagerPosition = 0;//用来表示viewpage的页面
    /**
     * Incoming broadcasts are ignored unless their fragmentType extra, which defaults to 0, equals
     * this value.
     */
    private int fragmentType;//用来表示为那个题组添加答案
    /**
     * 0 sends wrong answers to Utils with a final argument of 0 and stores a score; 1 sends right
     * answers with a final argument of 1. Any other value does neither.
     */
    private int questionType;

    //内部广播
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.SURE")) {
                int fType = intent.getIntExtra("fragmentType", 0);
                // The item is read from the list before the type check, so the list must hold an
                // entry at pagerPosition even when the broadcast targets another group.
                SpotReadSentenceWordUtil spotReadSentenceWordUtil = spotReadSentenceWordUtilList
                        .get(pagerPosition);
                // An item already submitted is skipped, so a repeated SURE neither regrades it nor
                // rebroadcasts.
                if(fragmentType == fType && !spotReadSentenceWordUtil.isSubmit()){
                    List<String> answers = spotReadSentenceWordUtil.getAnswers();
                    List<String> myAnswers = spotReadSentenceWordUtil.getMyAnswers();
                    boolean trues = true;
                    // The loop runs over myAnswers only, comparing each slot after removing spaces
                    // and lower-casing, so "Run Away" equals "runaway". An empty myAnswers list
                    // leaves trues set to true.
                    for(int i = 0;i < myAnswers.size();i++){
                        String myAnswer = myAnswers.get(i).replace(" ", "").toLowerCase();
                        String answer = answers.get(i).replace(" ", "").toLowerCase();
                        if(!myAnswer.equals(answer)){
                            trues = false;
                            break;
                        }
                    }
                    if(questionType == 0 && !trues){
                        Utils.setErrorSpotReadSentenceUtil(getActivity(), fragmentType,spotReadSentenceWordUtil, mId, uId,1,0);
                    }else if(questionType == 1 && trues){
                        Utils.setErrorSpotReadSentenceUtil(getActivity(), fragmentType,spotReadSentenceWordUtil, mId, uId,1,1);
                    }
                    if(questionType == 0){
                        String tId = Utils.getThreeDigits(pagerPosition);//题的id
                        // The key is the ids, first lId, tId and sType joined as text: "a", "b",
                        // "c", "d", "t1" and 2 give "abcdt12".
                        String cId = mId + pId + qId + lIds[0] + tId + sType;
                        ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
                        // Only the first grading writes a row; later submits after a redo leave
                        // the stored score unchanged.
                        if (scoreEntity == null) {
                            scoreEntity = ScoreDaoHelper.getInstance(getContext())
                                    .getScoreEntity(cId, mId, pId, qId, lIds[0], tId, sType, pagerPosition, 0);
                            if (trues) {
                                scoreEntity.setScore(score);
                            } else {
                                scoreEntity.setScore(0);
                            }
                            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
                        }
                    }
                    // Setting the submit flag here is what lets the guard above skip this item
                    // until REDO clears it.
                    spotReadSentenceWordUtil.setSubmit(true);
                    spotReadSentenceWordUtil.setRight(trues);
                    adapter.setTrueOrErrorAnswer(trues,pagerPosition);
                    sendTrueBroadcast();
                }
            }
            else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.REDO")) {
                int fType = intent.getIntExtra("fragmentType", 0);
                SpotReadSentenceWordUtil spotReadSentenceWordUtil = spotReadSentenceWordUtilList
                        .get(pagerPosition);
                if(fType == fragmentType ){
                    spotReadSentenceWordUtil.setSubmit(false);
                    // Each slot is set to "" instead of being removed, so myAnswers keeps its
                    // length.
                    for(int i = 0;i<spotReadSentenceWordUtil.getMyAnswers().size();i++){
                        spotReadSentenceWordUtil.getMyAnswers().set(i,"");
                    }
                    adapter.removeAnswer(pagerPosition);
                    sendRedoBroadcast();
                }
            }
        }
    };

    /**
     * Fields are set directly: the host makes its pages afresh rather than have the system restore
     * them. A null utils object gives an empty layout with no receiver.
     */
    public static SpotReadSentenceWordFragment getInstance(int fragmentType,int questionType,
                                                        SpotReadSentenceWordUtils spotReadSentenceWordUtils, String uId
            , String mId, String pId, String qId, String[] lIds, int sType, double score) {
        SpotReadSentenceWordFragment spotReadSentenceWordFragment = new SpotReadSentenceWordFragment();
        spotReadSentenceWordFragment.fragmentType = fragmentType;
        spotReadSentenceWordFragment.questionType = questionType;
        spotReadSentenceWordFragment.spotReadSentenceWordUtils = spotReadSentenceWordUtils;
        spotReadSentenceWordFragment.uId = uId;
        spotReadSentenceWordFragment.mId = mId;
        if (spotReadSentenceWordUtils != null) {
            spotReadSentenceWordFragment.spotReadSentenceWordUtilList = spotReadSentenceWordUtils.getSpotReadSentenceWordUtils();
        }
        spotReadSentenceWordFragment.pId = pId;
        spotReadSentenceWordFragment.qId = qId;
        spotReadSentenceWordFragment.lIds = lIds;
        spotReadSentenceWordFragment.sType = sType;
        spotReadSentenceWordFragment.score = score;
        return spotReadSentenceWordFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With no utils object only the bare layout is returned, and no receiver is registered for
        // unregisterMyReceiver to undo.
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);
        if (spotReadSentenceWordUtils != null) {
            registerMyReceiver();
            initView(view);
            // The adapter gets one row per item, and initAnswer then marks earlier results from
            // the utils' trues and falses.
            adapter = new SentenceActivityAdapter(spotReadSentenceWordUtilList.size(), getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    viewPager.setCurrentItem(i);
                }
            });

            adapter.initAnswer(spotReadSentenceWordUtils.getTrues(),spotReadSentenceWordUtils.getFalses());

            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Each child page gets the group type, its index and the list element at that
                    // index.
                    return SpotReadSentenceWordChildFragment.getInstance(fragmentType
                            , position, spotReadSentenceWordUtilList.get(position));
                }

                @Override
                public int getCount() {
                    return spotReadSentenceWordUtilList.size();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }
                @Override
                public void onPageSelected(int position) { //position表示第几个页面
                    adapter.setSelectPosition(position);
                    pagerPosition = position;
                    spotReadSentenceWordUtils.setSelectPage(pagerPosition);
                    // Keeps two rows above the selected one where possible: page 6 scrolls to row
                    // 4, and pages 0 to 2 scroll to row 0.
                    if (position - 2 > 0) {
                        listView.setSelection(position - 2);
                    } else {
                        listView.setSelection(0);
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Reopens the page stored through setSelectPage; page 0 matches pagerPosition's
            // initial value.
            viewPager.setCurrentItem(spotReadSentenceWordUtils.getSelectPage());
        }
        return view;
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = view.findViewById(R.id.sentence_overall_word_fragment_list_view);
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.SURE");
        filter.addAction("com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.REDO");
        // The receiver is registered on the activity, so it lives until onDestroy calls
        // unregisterMyReceiver.
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        if (spotReadSentenceWordUtils != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
    }
    /**
     * The grading result is announced with pagerPosition and fragmentType as extras, in the same
     * form that sendRedoBroadcast uses.
     */
    private void sendTrueBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SURE);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        getActivity().sendBroadcast(intent);
    }
    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REDO);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        getActivity().sendBroadcast(intent);
    }
}

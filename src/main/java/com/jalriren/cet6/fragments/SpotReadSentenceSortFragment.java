/*
 * Shows one question group of sentence-ordering items as a list with one row per item beside a
 * ViewPager with one child page per item; each page is built from the element at that index in the
 * list held by the utils object. Tapping a row moves the pager. Each page change updates the row
 * highlight, pagerPosition and the utils' saved page, so both views and a later rebuild stay on
 * the same item. Grading and reset requests arrive as activity-wide broadcasts filtered by
 * fragmentType. The handler acts only on the item at pagerPosition, marks its row, then sends this
 * class's own SURE or REDO action with the position and the type.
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
import com.jalriren.cet6.utils.SpotReadSentenceSortUtil;
import com.jalriren.cet6.utils.SpotReadSentenceSortUtils;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

public class SpotReadSentenceSortFragment extends Fragment {

    /**
     * These outgoing actions differ from the two actions the receiver listens for, so the
     * fragment's own rebroadcast does not re-enter myReceiver.
     */
    public static final String SURE = "com.jalriren.cet6.fragments.SpotReadSentenceSortFragment.SURE";
    public static final String REDO = "com.jalriren.cet6.fragments.SpotReadSentenceSortFragment.REDO";

    private SpotReadSentenceSortUtils spotReadSentenceSortUtils;
    private SentenceActivityAdapter adapter;
    /**
     * mId, pId and qId form the score key in the SURE handler; uId and mId are also passed to
     * Utils.
     */
    private String uId, mId, pId, qId;
    private int sType;
    /**
     * Points stored for an item answered correctly under questionType 0; a wrong answer stores 0
     * instead.
     */
    private double score;


    /**
     * The list from spotReadSentenceSortUtils, cached by getInstance; it stays null when no utils
     * object is given.
     */
    private List<SpotReadSentenceSortUtil> spotReadSentenceSortUtilList;
    private ListView listView;//外面listView
    private ViewPager viewPager;  //里面viewPager
    /**
     * Only the first element is read, as one part of the score key.
     */
    private String[] lIds;
    private int pagerPosition = 0;//用来表示viewpage的页面
    /**
     * Both handlers return early unless the incoming fragmentType extra equals this value, so
     * several fragments can listen on the same actions and only the matching one reacts. A missing
     * extra reads as 0.
     */
    private int fragmentType;//用来表示为那个题组添加答案
    /**
     * 0 sends wrong answers to Utils with a final argument of 0 and writes a score row; any other
     * value sends right answers with a final argument of 1 and writes no score.
     */
    private int questionType;

    //内部广播
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The SURE path grades the item on the current page, records the result and marks its
            // row.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.SURE")) {
                int fType = intent.getIntExtra("fragmentType", 0);
                if(fragmentType == fType){
                    SpotReadSentenceSortUtil spotReadSentenceSortUtil = spotReadSentenceSortUtils.getSpotReadSentenceSortUtils().get(pagerPosition);
                    List<String> myAnswers = spotReadSentenceSortUtil.getMyAnswers();
                    List<String> answers = spotReadSentenceSortUtil.getAnswers();
                    // Answers match slot by slot after every space is removed and the text is
                    // lower-cased, so " Ice Cream" equals "icecream". Lists of different lengths
                    // count as wrong without any comparison.
                    boolean trues = true;
                    if (myAnswers.size() == answers.size()){
                        for(int i = 0;i < myAnswers.size();i++){
                            String myAnswer = myAnswers.get(i).replace(" ", "").toLowerCase();
                            String answer = answers.get(i).replace(" ", "").toLowerCase();
                            if(!myAnswer.equals(answer)){
                                trues = false;
                                break;
                            }
                        }
                    }else{
                        trues = false;
                    }
                    if(questionType == 0){
                        if(!trues){
                            Utils.setErrorSpotReadSentenceUtil(getActivity(), fragmentType,spotReadSentenceSortUtil, mId, uId,1,0);
                        }
                        // The key is plain concatenation: ids "a", "b", "c", first lId "d", tId
                        // "t1" and sType 2 give "abcdt12".
                        String tId = Utils.getThreeDigits(pagerPosition);//题的id
                        String cId = mId + pId + qId + lIds[0] + tId + sType;
                        ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
                        // Only the first grading of an item is stored; an existing row keeps its
                        // score even if a redo and second submit change the result.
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
                    }else{
                        if(trues){
                            Utils.setErrorSpotReadSentenceUtil(getActivity(), fragmentType,spotReadSentenceSortUtil, mId, uId,1,1);
                        }
                    }
                    // The flags are set on the same element the child page was built from, after
                    // storage and before the row mark and rebroadcast.
                    spotReadSentenceSortUtil.setSubmit(true);
                    spotReadSentenceSortUtil.setRight(trues);
                    adapter.setTrueOrErrorAnswer(trues,pagerPosition);
                    sendTrueBroadcast();
                }
            }
            else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.REDO")) {
                int fType = intent.getIntExtra("fragmentType", 0);
                if(fType == fragmentType){
                    SpotReadSentenceSortUtil spotReadSentenceSortUtil = spotReadSentenceSortUtils.getSpotReadSentenceSortUtils().get(pagerPosition);
                    spotReadSentenceSortUtil.getMyAnswers().clear();
                    spotReadSentenceSortUtil.setRight(false);
                    spotReadSentenceSortUtil.setSubmit(false);
                    spotReadSentenceSortUtil.getSelectOption().clear();
                    adapter.removeAnswer(pagerPosition);
                    sendRedoBroadcast();
                }
            }
        }
    };

    /**
     * Fields are set directly instead of through arguments: the host makes its pages afresh rather
     * than have the system restore them. A null utils object leaves the list null and onCreateView
     * shows an empty layout.
     */
    public static SpotReadSentenceSortFragment getInstance(int fragmentType, int questionType,
                                                              SpotReadSentenceSortUtils spotReadSentenceSortUtils
            , String uId, String mId, String pId, String qId, String[] lIds, int sType, double score) {
        SpotReadSentenceSortFragment spotReadSentenceSortFragment = new SpotReadSentenceSortFragment();
        spotReadSentenceSortFragment.fragmentType = fragmentType;
        spotReadSentenceSortFragment.questionType = questionType;
        spotReadSentenceSortFragment.spotReadSentenceSortUtils = spotReadSentenceSortUtils;
        spotReadSentenceSortFragment.uId = uId;
        spotReadSentenceSortFragment.mId = mId;
        if (spotReadSentenceSortUtils != null) {
            spotReadSentenceSortFragment.spotReadSentenceSortUtilList = spotReadSentenceSortUtils.getSpotReadSentenceSortUtils();
        }
        spotReadSentenceSortFragment.pId = pId;
        spotReadSentenceSortFragment.qId = qId;
        spotReadSentenceSortFragment.lIds = lIds;
        spotReadSentenceSortFragment.sType = sType;
        spotReadSentenceSortFragment.score = score;
        return spotReadSentenceSortFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is always inflated. Without a utils object nothing else is set up and no
        // receiver is registered, which unregisterMyReceiver mirrors by testing the same field.
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);
        if (spotReadSentenceSortUtils != null) {
            registerMyReceiver();
            initView(view);
            // The adapter gets one row per item; initAnswer then marks rows from the trues and
            // falses kept in the utils object.
            adapter = new SentenceActivityAdapter(spotReadSentenceSortUtilList.size(), getActivity());
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    viewPager.setCurrentItem(i);
                }
            });

            adapter.initAnswer(spotReadSentenceSortUtils.getTrues(),spotReadSentenceSortUtils.getFalses());

            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Each page receives the group type, its index and the list element at that
                    // index.
                    return SpotReadSentenceSortChildFragment.getInstance(fragmentType
                            , position, spotReadSentenceSortUtilList.get(position));
                }

                @Override
                public int getCount() {
                    return spotReadSentenceSortUtilList.size();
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
                    spotReadSentenceSortUtils.setSelectPager(pagerPosition);
                    // Keeps the selected row two rows below the top where possible: page 5 scrolls
                    // to row 3, and pages 0 to 2 all scroll to row 0.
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
            // Returns to the page saved through setSelectPager; for page 0, pagerPosition already
            // holds its default of 0.
            viewPager.setCurrentItem(spotReadSentenceSortUtils.getSelectPager());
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
        // The receiver is registered on the hosting activity, so it stays active until onDestroy,
        // not just while the view exists.
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        if (spotReadSentenceSortUtils != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
    }
    /**
     * The result is announced with the item index and group type so other listeners can tell which
     * item changed; sendRedoBroadcast carries the same extras.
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

/*
 * Hosts a set of sentence cloze items: a ViewPager with one child fragment per
 * SpotReadSentenceClozeUtil, and a ListView index of the same items whose adapter marks right and
 * wrong ones. Tapping an index row moves the pager. Turning a page updates the index selection,
 * the remembered page in SpotReadSentenceClozeUtils and the index scroll. Grading and reset come
 * in as broadcasts: a SURE action grades the current page for the speed mode read from
 * Utils.getSpotReadClozeSpeed, a REDO action clears it, and a settings action reloads the score
 * value and the index marks. After grading or clearing, the fragment sends its own SURE or REDO
 * broadcast carrying the page and the fragment type.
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
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtil;
import com.jalriren.cet6.utils.SpotReadSentenceClozeUtils;
import com.jalriren.cet6.utils.Utils;

import java.util.List;

public class SpotReadSentenceClozeFragment extends Fragment {

    private ViewPager viewPager;
    private ListView listView;
    private SentenceActivityAdapter adapter;
    private List<SpotReadSentenceClozeUtil> spotReadSentenceClozeUtilList;
    private SpotReadSentenceClozeUtils spotReadSentenceClozeUtils;
    /**
     * Index of the page on screen; the receiver grades and clears this page.
     */
    private int pagerPosition;
    private int fragmentType;
    private int questionType;
    private String uId, mId, pId, qId, lIds[];
    private int sType;

    /**
     * Outgoing action names. They differ from the activity actions the receiver listens for, so
     * the fragment never handles its own broadcasts.
     */
    public final static String SURE = "com.jalriren.cet6.fragments.SpotReadSentenceClozeFragment.SURE";
    public final static String REDO = "com.jalriren.cet6.fragments.SpotReadSentenceClozeFragment.REDO";

    /**
     * Points awarded for a right page, set by initScore from the speed setting; it stays 0 until
     * then.
     */
    private double score = 0;

    public static SpotReadSentenceClozeFragment getInstance(int fragmentType, int questionType, SpotReadSentenceClozeUtils
                                                                    spotReadSentenceClozeUtils, String uId, String mId, String pId, String qId, String[] lIds, int sType) {
        SpotReadSentenceClozeFragment fragment = new SpotReadSentenceClozeFragment();
        fragment.fragmentType = fragmentType;
        fragment.questionType = questionType;
        fragment.spotReadSentenceClozeUtils = spotReadSentenceClozeUtils;
        fragment.uId = uId;
        fragment.mId = mId;
        // With null utils the list stays null, and onCreateView then only inflates the layout and
        // registers no receiver.
        if (spotReadSentenceClozeUtils != null) {
            fragment.spotReadSentenceClozeUtilList = spotReadSentenceClozeUtils.getSpotReadSentenceClozeUtilList();
        }
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_fragment, container, false);
        // The receiver is registered only when utils exist, which matches the same check in
        // unregisterMyReceiver.
        if (spotReadSentenceClozeUtils != null) {
            registerMyReceiver();
            initScore();
            initView(view);
            adapter = new SentenceActivityAdapter(spotReadSentenceClozeUtilList.size(), getActivity());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    viewPager.setCurrentItem(i);
                }
            });
            // The index marks come from the utils' lists of right and wrong items for this
            // context.
            adapter.initAnswer(spotReadSentenceClozeUtils.getTrues(getContext()), spotReadSentenceClozeUtils.getFalses(getContext()));
            viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Each page gets the util at the same index, which is the object the receiver
                    // later grades when that page is current.
                    return SpotReadSentenceClozeChildFragment.getInstance(fragmentType, position, spotReadSentenceClozeUtilList.get(position));
                }

                @Override
                public int getCount() {
                    return spotReadSentenceClozeUtilList.size();
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    adapter.setSelectPosition(position);
                    pagerPosition = position;
                    spotReadSentenceClozeUtils.setSelectPager(pagerPosition);
                    // Keeps two rows above the selected one in the index: page 5 scrolls to row 3,
                    // and pages 0 to 2 scroll to row 0.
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
            // Returns to the page stored in the utils, which onPageSelected keeps current through
            // setSelectPager.
            viewPager.setCurrentItem(spotReadSentenceClozeUtils.getSelectPager());
        }
        return view;
    }


    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.sentence_overall_word_fragment_view_pager);
        listView = (ListView) view.findViewById(R.id.sentence_overall_word_fragment_list_view);

    }


    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.SURE");
        filter.addAction("com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.REDO");
        filter.addAction("com.jalriren.cet6.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void initScore() {
        // Speeds 0, 1 and 2 give 0.3, 0.5 and 0.6 points; any other value leaves score as it was.
        int clozeOptionType = Utils.getSpotReadClozeSpeed(getContext());
        switch (clozeOptionType) {
            case 0:
                score = 0.3;
                break;
            case 1:
                score = 0.5;
                break;
            case 2:
                score = 0.6;
                break;
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered instance gets the broadcast, so the fragmentType extra (0 when
            // absent) picks the one that acts.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.SURE")) {
                int fType = intent.getIntExtra("fragmentType", 0);
                SpotReadSentenceClozeUtil spotReadSentenceClozeUtil = spotReadSentenceClozeUtilList.get(pagerPosition);
                boolean submit = false;
                // Each speed mode has its own submitted flag, answer list, right flag and lId.
                // Speed 0 uses the "2" set with lIds[2], speed 1 the plain set with lIds[1], and
                // speed 2 the "3" set with lIds[0]. Any other speed reads as not submitted here.
                switch (Utils.getSpotReadClozeSpeed(getContext())) {
                    case 0:
                        submit = spotReadSentenceClozeUtil.isSubmit2();
                        break;
                    case 1:
                        submit = spotReadSentenceClozeUtil.isSubmit();
                        break;
                    case 2:
                        submit = spotReadSentenceClozeUtil.isSubmit3();
                        break;
                }
                // A page already submitted in this mode is not graded again.
                if (fType == fragmentType && !submit) {
                    boolean isRight = true;
                    List<String> answers = spotReadSentenceClozeUtil.getAnswers();
                    List<String> myAnswers;
                    if (Utils.getSpotReadClozeSpeed(getContext()) == 0) {
                        myAnswers = spotReadSentenceClozeUtil.getMyAnswers2();
                    } else if (Utils.getSpotReadClozeSpeed(getContext()) == 1) {
                        myAnswers = spotReadSentenceClozeUtil.getMyAnswers();
                    } else {
                        myAnswers = spotReadSentenceClozeUtil.getMyAnswers3();
                    }
                    // Answers are compared blank by blank after removing spaces and lowercasing,
                    // so "New York" matches "newyork", and the first mismatch ends the loop. With
                    // an empty answer list the loop never runs and the page counts as right.
                    for (int i = 0; i < myAnswers.size(); i++) {
                        String myAnswer = myAnswers.get(i).replace(" ", "").toLowerCase();
                        String answer = answers.get(i).replace(" ", "").toLowerCase();
                        if (!myAnswer.equals(answer)) {
                            isRight = false;
                            break;
                        }
                    }
                    // Under questionType 0 a wrong page, and under questionType 1 a right page, is
                    // passed to Utils.setErrorSpotReadSentenceUtil with a final argument of 0 or
                    // 1; the other cases skip the call.
                    if (questionType == 0 && !isRight) {
                        Utils.setErrorSpotReadSentenceUtil(getActivity(), fragmentType, spotReadSentenceClozeUtil, mId, uId, 1, 0);
                    } else if (questionType == 1 && isRight) {
                        Utils.setErrorSpotReadSentenceUtil(getActivity(), fragmentType, spotReadSentenceClozeUtil, mId, uId, 1, 1);
                    }

                    // lId stays empty when the speed is outside 0 to 2, and in that case it goes
                    // into the key empty.
                    String lId = "";
                    if (Utils.getSpotReadClozeSpeed(getContext()) == 0) {
                        spotReadSentenceClozeUtil.setSubmit2(true);
                        spotReadSentenceClozeUtil.setRight2(isRight);
                        lId = lIds[2];
                    } else if (Utils.getSpotReadClozeSpeed(getContext()) == 1) {
                        spotReadSentenceClozeUtil.setSubmit(true);
                        spotReadSentenceClozeUtil.setRight(isRight);
                        lId = lIds[1];
                    } else if (Utils.getSpotReadClozeSpeed(getContext()) == 2) {
                        spotReadSentenceClozeUtil.setSubmit3(true);
                        spotReadSentenceClozeUtil.setRight3(isRight);
                        lId = lIds[0];
                    }

                    // Only questionType 0 stores a score, and only once per key. The key joins
                    // mId, pId, qId, lId, Utils.getThreeDigits of the page and sType, so a second
                    // attempt after redo leaves the first score unchanged. A right page at speed 1
                    // stores 0.5.
                    if (questionType == 0) {
                        String tId = Utils.getThreeDigits(pagerPosition);
                        String cId = mId + pId + qId + lId + tId + sType;
                        ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
                        if (scoreEntity == null) {
                            scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(
                                    cId,
                                    mId,
                                    pId,
                                    qId,
                                    lId,
                                    tId,
                                    sType,
                                    pagerPosition,
                                    0);
                            if (isRight) {
                                scoreEntity.setScore(score);
                            } else {
                                scoreEntity.setScore(0);
                            }
                            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
                        }
                    }
                    // Marks the index row, then tells listeners which page of which fragment was
                    // graded.
                    adapter.setTrueOrErrorAnswer(isRight, pagerPosition);
                    sendTrueBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SpotReadSentenceActivity.REDO")) {
                int fType = intent.getIntExtra("fragmentType", 0);
                SpotReadSentenceClozeUtil spotReadSentenceClozeUtil = spotReadSentenceClozeUtilList.get(pagerPosition);
                if (fType == fragmentType) {
                    List<String> myAnswers;
                    // Clearing uses the current speed's answer list only, so answers from the
                    // other modes stay.
                    if (Utils.getSpotReadClozeSpeed(getContext()) == 0) {
                        myAnswers = spotReadSentenceClozeUtil.getMyAnswers2();
                        spotReadSentenceClozeUtil.setSubmit2(false);
                        String lId = lIds[2];
                    } else if (Utils.getSpotReadClozeSpeed(getContext()) == 1) {
                        myAnswers = spotReadSentenceClozeUtil.getMyAnswers();
                        spotReadSentenceClozeUtil.setSubmit(false);
                        String lId = lIds[1];
                    } else {
                        myAnswers = spotReadSentenceClozeUtil.getMyAnswers3();
                        spotReadSentenceClozeUtil.setSubmit3(false);
                        String lId = lIds[0];
                    }
                    // Each blank is set to "" in place, which keeps the list's size for the next
                    // grading loop.
                    for (int i = 0; i < myAnswers.size(); i++) {
                        myAnswers.set(i, "");
                    }
                    adapter.removeAnswer(pagerPosition);
                    sendRedoBroadcast();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.views.SpotReadClozeSetDialog.SPOT_READ_CLOZE_SET")) {
                // A changed setting can alter the speed, so the score value and the index marks
                // are reloaded.
                initScore();
                adapter.initAnswer(spotReadSentenceClozeUtils.getTrues(getContext()), spotReadSentenceClozeUtils.getFalses(getContext()));
            }
        }
    };

    /**
     * Guarded like registration, so a fragment built with null utils does not unregister a
     * receiver it never registered.
     */
    private void unregisterMyReceiver() {
        if (spotReadSentenceClozeUtils != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered on the activity, so it must be removed here or it would keep
        // receiving after the fragment is gone.
        unregisterMyReceiver();
    }

    /**
     * Carries pagerPosition and fragmentType so receivers can tell which page of which fragment
     * was graded.
     */
    private void sendTrueBroadcast() {
        Intent intent = new Intent();
        intent.setAction(SURE);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Carries the same extras as sendTrueBroadcast, under the REDO action.
     */
    private void sendRedoBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REDO);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        getActivity().sendBroadcast(intent);
    }
}

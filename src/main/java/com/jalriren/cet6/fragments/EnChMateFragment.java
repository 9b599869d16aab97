/*
 * Shows word-matching items in a list and speaks a chosen word aloud. It takes its lists (options,
 * answers, answer-visibility flags, group selections and scores) from an EnChMateUtil and passes
 * them to the list adapter. A broadcast receiver is registered when the view is created and
 * removed in onDestroy. It handles four actions: switching the group, playing a word, flipping
 * pages and refreshing the list. To play a word, the code reads the adapter's current group and
 * child and indexes the flat word and answer lists at group * 5 + child. It then sends that word's
 * name to a speech synthesizer, which speaks it.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.EnChMateRecycleAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.utils.EnChMateUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;
import java.util.Map;

public class EnChMateFragment extends Fragment implements InterfaceUtils.OnClickedWordPlay
{
    private List<List<String>> options;
    /**
     * Flat list indexed like wordUtils. An entry of -1 at a word's index stops that word from
     * being spoken when id is 4.
     */
    private List<Integer> myAnswers;
    private List<WordUtil> wordUtils;
    private List<Double> scores;
    private EnChMateRecycleAdapter adapter;
    private NewWordDao newWordDao;
    /**
     * Compared with the "id" and "position" extras of incoming broadcasts. Only the values 3 and 4
     * lead to speech; other values make the play paths do nothing.
     */
    private int id;
    /**
     * While this is zero, FLIP broadcasts are ignored.
     */
    private int groupCount;
    private int type;
    private EnChMateUtil enChMateUtil;
    private Map<Integer, Integer> selectPosition;
    private List<Boolean> isAnserShow;
    /**
     * Cached copy of the adapter's current cell. It is read again from the adapter before each
     * use, so it is never stale when it is used.
     */
    private int groupPosition;
    private int childPosition;
    private SyntheticAudio syntheticAudio;
    /**
     * Passed to the adapter unchanged.
     */
    private int visibilityPosition;

    /**
     * Dependencies are stored in fields, not in arguments: the host makes its pages afresh rather
     * than have the system restore them. Without an enChMateUtil it shows an empty view.
     */
    public static EnChMateFragment getInstance(int id, NewWordDao newWordDao, List<WordUtil> wordUtils, int groupCount, int type, EnChMateUtil mateUtil, int visibilityPosition)
    {
        EnChMateFragment fragment = new EnChMateFragment();
        fragment.wordUtils = wordUtils;
        fragment.groupCount = groupCount;
        fragment.id = id;
        fragment.newWordDao = newWordDao;
        fragment.type = type;
        fragment.enChMateUtil = mateUtil;
        fragment.visibilityPosition = visibilityPosition;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.en_ch_mate_fragment, container, false);
        // With no enChMateUtil, no receiver, synthesizer or adapter is created. onDestroy checks
        // the same condition, so unregistering always matches a registration.
        if (enChMateUtil != null)
        {
            registerMyReceiver();
            syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            initData();
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.en_ch_mate_recycle);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            // The lists come from initData, which must run first or the adapter receives null
            // lists.
            adapter = new EnChMateRecycleAdapter(id, newWordDao, getContext(), wordUtils, options, groupCount, myAnswers, isAnserShow, type, selectPosition, scores, visibilityPosition);
            recyclerView.setAdapter(adapter);
            adapter.setOnClickedWordPlay(this);
        }
        return view;
    }

    /**
     * Copies references to the util's lists into fields so the receiver and click handler can
     * index them directly.
     */
    private void initData()
    {
        options = enChMateUtil.getOptions();
        myAnswers = enChMateUtil.getMyAnswers();
        isAnserShow = enChMateUtil.getIsAnswerShow();
        selectPosition = enChMateUtil.getChildSelectGroupPosition();
        scores = enChMateUtil.getScores();
    }

    private void registerMyReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.SWITCH_GROUP");
        intentFilter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.WORD_PLAY");
        intentFilter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.FLIP");
        intentFilter.addAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.MART");
        getContext().registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterMyReceiver()
    {
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which is why the caller guards this call.
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (enChMateUtil != null)
        {
            unregisterMyReceiver();
        }
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.SWITCH_GROUP"))
            {
                // A missing extra falls back to group 0.
                int groupPosition = intent.getIntExtra("groupPosition", 0);
                adapter.initSelectGroupPosition(groupPosition);
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.WORD_PLAY"))
            {
                // A true "playStop" extra ignores the request completely.
                boolean playStop = intent.getBooleanExtra("playStop", false);
                if (!playStop)
                {
                    // Only the page whose id matches the broadcast reacts. A missing extra gives
                    // 0, which never reaches the 3 or 4 branches.
                    int pId = intent.getIntExtra("id", 0);
                    if (pId == id)
                    {
                        // Since pId equals id here, this is the same test as id == 4. For group 2,
                        // child 3, the index is 2 * 5 + 3 = 13.
                        if (pId == 4)
                        {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            if (myAnswers.get(groupPosition * 5 + childPosition) != -1)
                                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                        } else if (pId == 3)
                        {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);

                        }
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.FLIP"))
            {
                // Uses the same id-matching and index rules as WORD_PLAY, but reads the page from
                // the "position" extra.
                if (groupCount != 0)
                {
                    int position = intent.getIntExtra("position", 0);
                    if (position == id)
                    {
                        if (position == 4)
                        {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            if (myAnswers.get(groupPosition * 5 + childPosition) != -1)
                                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                        } else if (position == 3)
                        {
                            groupPosition = adapter.getGroupPosition();
                            childPosition = adapter.getChildPosition();
                            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.NewOverAllActivity.MART"))
            {
                // Redraws every row so that changes to the shared lists become visible.
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Both callbacks are empty, so finishing or failing to speak has no effect here.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener()
    {
        @Override
        public void onCompleted(MediaPlayer mp)
        {

        }

        @Override
        public void onError(String error)
        {

        }
    };

    /**
     * Tells listeners which page (by id) had a word played.
     */
    private void sendWordSelectBroadcast()
    {
        Intent selectedIntent = new Intent();
        selectedIntent.putExtra("id", id);
        selectedIntent.setAction("com.jalriren.cet6.NewActivity.NewOverAllActivity.RECORD");
        getContext().sendBroadcast(selectedIntent);
    }

    @Override
    public void onClickedPlay()
    {
        // These reads are repeated inside each branch. For an id other than 3 or 4 they are the
        // only effect of the click.
        groupPosition = adapter.getGroupPosition();
        childPosition = adapter.getChildPosition();
        if (id == 4)
        {
            // The RECORD broadcast goes out before the answer check, so it is sent even when the
            // answer is -1 and nothing is spoken.
            sendWordSelectBroadcast();
            groupPosition = adapter.getGroupPosition();
            childPosition = adapter.getChildPosition();
            if (myAnswers.get(groupPosition * 5 + childPosition) != -1)
                syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
        } else if (id == 3)
        {
            // Page 3 speaks the current word without checking the answer.
            sendWordSelectBroadcast();
            groupPosition = adapter.getGroupPosition();
            childPosition = adapter.getChildPosition();
            syntheticAudio.startSpeaking(wordUtils.get(groupPosition * 5 + childPosition).getWordName(), syntheticAudioListener);
        }
    }
}

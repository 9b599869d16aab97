/*
 * Shows one page of a word-reading grid. Tapping a word selects it, marks it for animation and
 * speaks it through SyntheticAudio, while broadcasts tell the host what happened. The page's
 * selected index is mirrored into NewOverAllReadUtil's child-select map under the page position,
 * so a rebuilt page starts on the same word. initData must run before onCreateView, because the
 * adapter is built from wordUtils and selectPosition. The host drives the page through
 * MAIN_PLAY_NEXT_WORD, PLAY_REDO and STOP_ANIM, and deletions are only reported outward through
 * DELETE_WORD.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.HorizontalScreenOverAllReadFragmentAdapter;
import com.jalriren.cet6.interances.InterfaceUtils;
import com.jalriren.cet6.utils.NewOverAllReadUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

public class HorizontalScreenOverAllReadFragment extends Fragment implements InterfaceUtils.WordDeleteOnClickListener {
    /**
     * PLAY_WORD carries no extras; PLAY_WORD_POSITION carries the selected index as position;
     * DELETE_WORD carries the index of the word to delete as position.
     */
    public static final String PLAY_WORD = "com.jalriren.cet6.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD";
    public static final String PLAY_WORD_POSITION = "com.jalriren.cet6.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD_POSITION";
    public static final String DELETE_WORD = "com.jalriren.cet6.fragments.HorizontalScreenOverAllReadFragment.DELETE_WORD";
    private int fragmentType;
    /**
     * Page index, used as the key into the child-select map and compared with the position or
     * pagerPosition extra of incoming broadcasts.
     */
    private int position;
    private GridView gridView;
    private List<WordUtil> wordUtils;
    private NewOverAllReadUtil newOverAllReadUtil;
    private HorizontalScreenOverAllReadFragmentAdapter adapter;
    /**
     * Index of the selected word within wordUtils, restored from the map in initData.
     */
    private int selectPosition;
    private boolean isToError = false;
    private SyntheticAudio syntheticAudio;
    private SyntheticAudioListener syntheticAudioListener;


    public static HorizontalScreenOverAllReadFragment getInstance(int fragmentType, int position, NewOverAllReadUtil newOverAllReadUtil,
                                                                  SyntheticAudio syntheticAudio,
                                                                  SyntheticAudioListener syntheticAudioListener) {
        HorizontalScreenOverAllReadFragment fragment = new HorizontalScreenOverAllReadFragment();
        fragment.fragmentType = fragmentType;
        fragment.position = position;
        fragment.newOverAllReadUtil = newOverAllReadUtil;
        fragment.syntheticAudioListener = syntheticAudioListener;
        fragment.syntheticAudio = syntheticAudio;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.horizontal_screen_overall_read_fragment, container, false);
        initView(view);
        registerMyReceiver();
        // The adapter starts with the selection restored by initData, so wordUtils and
        // selectPosition must already be set.
        adapter = new HorizontalScreenOverAllReadFragmentAdapter(wordUtils, getContext(), selectPosition);
        adapter.setOnWordDeleteOnClickListener(this);
        gridView.setAdapter(adapter);
        return view;
    }

    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.horizontal_screen_overall_read_fragment_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PLAY_WORD goes out before the selection changes, so the host hears of the tap
                // before the PLAY_WORD_POSITION that follows.
                sendPlayWordBroadcase();
                initSelectPosition(position);
            }
        });
    }

    /**
     * The adapter highlight and the stored map entry change only when the index differs, while the
     * animation and speech run on every call, so tapping the selected word simply replays it.
     */
    private void initSelectPosition(int position) {
        if (position != selectPosition) {
            selectPosition = position;
            adapter.initSelectPosition(selectPosition);
            newOverAllReadUtil.getChildSelectGroupPosition().put(this.position, position);
        }
        adapter.setStartAnimPosition(position);
        // position must be a valid index into wordUtils, because the word is read with get.
        startAudio(wordUtils.get(position).getWordName());
    }

    private void startAudio(String wordName) {
        // selectPosition already equals the word being spoken, because initSelectPosition updated
        // it before calling here.
        sendPlayPositionBroadcast(selectPosition);
        syntheticAudio.startSpeaking(wordName, syntheticAudioListener);
    }

    private void sendPlayPositionBroadcast(int selectPosition) {
        Intent intent = new Intent();
        intent.setAction(PLAY_WORD_POSITION);
        intent.putExtra("position", selectPosition);
        getContext().sendBroadcast(intent);
    }

    private void sendPlayWordBroadcase() {
        Intent intent = new Intent();
        intent.setAction(PLAY_WORD);
        getContext().sendBroadcast(intent);
    }

    private void sendDeleteWordBroadcast(int position) {
        Intent intent = new Intent();
        intent.setAction(DELETE_WORD);
        intent.putExtra("position", position);
        getContext().sendBroadcast(intent);
    }

    private void registerMyReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.MAIN_PLAY_NEXT_WORD");
        myIntentFilter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO");
        myIntentFilter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM");
        myIntentFilter.addAction("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.TO_ERROR");
        //注册广播
        getContext().registerReceiver(myReceiver, myIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDeleteClick(int position) {
        sendDeleteWordBroadcast(position);
    }

    /**
     * Must be called before the view is created, and the map must already hold an entry for this
     * page, since its Integer value is unboxed into an int.
     */
    public void initData(List<WordUtil> wordUtils) {
        this.wordUtils = wordUtils;
        selectPosition = newOverAllReadUtil.getChildSelectGroupPosition().get(position);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.MAIN_PLAY_NEXT_WORD")) {
                boolean isFlip = intent.getBooleanExtra("isFlip", false);
                boolean isNext = intent.getBooleanExtra("isNext", false);
                int pPosition = intent.getIntExtra("position", 0);
                // Only the page named by the position extra reacts. Next with flip starts over at
                // index 0, next alone moves one word on (for example from 2 to 3), and anything
                // else replays the current word.
                if (pPosition == position) {
                    if (isNext && isFlip) {
                        initSelectPosition(0);
                    } else if (isNext) {
                        initSelectPosition(selectPosition + 1);
                    } else {
                        initSelectPosition(selectPosition);
                    }
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO")) {
                int i = intent.getIntExtra("pagerPosition", 0);
                int fType = intent.getIntExtra("fragmentType", 0);
                // Redo returns the highlight to the first word; unlike initSelectPosition, it
                // speaks nothing and leaves the map entry as it is.
                if (i == position && fragmentType == fType) {
                    selectPosition = 0;
                    adapter.initSelectPosition(selectPosition);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM")) {
                int i = intent.getIntExtra("pagerPosition", 0);
                int fType = intent.getIntExtra("fragmentType", 0);
                if (i == position && fType == fragmentType) {
                    // -1 tells the adapter that no word is animating.
                    adapter.setStartAnimPosition(-1);
                }
            }
        }
    };
}

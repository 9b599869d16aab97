/*
 * Runs one page of an overall training pager: an expandable list whose groups 0 to 2 are expanded
 * on creation, each child row indexing the shared wordUtils list. Tapping a row in group 0 or 2
 * speaks the word with the synthesizer, while group 1 starts a pronunciation evaluation, and every
 * play first broadcasts its group and child so the host can show the playing row. Incoming
 * broadcasts carry a page position, and only the page whose viewPagerPosition matches acts on
 * them: it replays, advances, shows prompts or confirms answers through the shared OverAllAdapter.
 * The receiver is registered when the view is built and removed in onDestroy.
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
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.OverAllAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.dao.WordUtilDao;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.views.MessageDialog;

import java.util.List;

/**
 * 进行总体训练的fragment
 */

public class OverAllFragment extends Fragment {
    /**
     * Page index of this fragment; each incoming broadcast's "position" extra is compared with it,
     * so only the matching page reacts.
     */
    private int viewPagerPosition;
    private OverAllAdapter overAllAdapter;
    private SpeechSynthesizer speechSynthesizer;
    private SpeechEvaluator mIse;
    private NewWordDao newWordDao;
    private EvaluatorListener mEvaluatorListener;
    private SynthesizerListener mSynthesizerListener;
    private WordUtilDao wordUtilDao;
    /**
     * Words shown in every group; a child position is used directly as an index into this list,
     * whatever the group.
     */
    private List<WordUtil> wordUtils;
    /**
     * These chip and option lists are passed unchanged to the adapter; this class never reads them
     * itself.
     */
    private List<List<String>> subWordChips;
    private List<List<String>> subCopyWordChips;
    private List<List<List<String>>> subWordOptionLists2;
    private ExpandableListView expandableListView;
    /**
     * Built on the first incomplete confirm and reused on later ones.
     */
    private MessageDialog messageDialog;

    /**
     * 播放单词的广播
     */
    public static final String OVER_ALL_PLAY_WORD_POSITION = "com.jalriren.cet6.fragments.OverAllFragment.OVER_ALL_PLAY_WORD_POSITION";
    /**
     * 否定词块广播的action,该广播会被主界面接收.(停止播放)
     */
    public static final String OVER_ALL_PLAY_STOP = "com.jalriren.cet6.fragments.OverAllFragment.OVER_ALL_PLAY_STOP";
    /**
     * 显示背景图片广播
     */
    public static final String OVER_ALL_SHOW_PROMPT_BG = "com.jalriren.cet6.fragments.OverAllFragment.OVER_ALL_SHOW_PROMPT_BG";

    /**
     * Fields are set only here, not through a Bundle: the host makes its pages afresh rather than
     * have the system restore them.
     */
    public static OverAllFragment getInstance(int viewPagerPosition, SpeechSynthesizer speechSynthesizer, SynthesizerListener mSynthesizerListener, SpeechEvaluator mIse, EvaluatorListener mEvaluatorListener, WordUtilDao wordUtilDao, List<WordUtil> wordUtils, List<List<String>> subWordChips, List<List<String>> subCopyWordChips, List<List<List<String>>> subWordOptionLists2, NewWordDao newWordDao) {
        // The speech engines and their listeners are the caller's own objects, so results of
        // speaking or evaluating here reach the caller's listeners.
        OverAllFragment overAllFragment = new OverAllFragment();
        overAllFragment.viewPagerPosition = viewPagerPosition;
        overAllFragment.mSynthesizerListener = mSynthesizerListener;
        overAllFragment.speechSynthesizer = speechSynthesizer;
        overAllFragment.mIse = mIse;
        overAllFragment.mEvaluatorListener = mEvaluatorListener;
        overAllFragment.wordUtilDao = wordUtilDao;
        overAllFragment.wordUtils = wordUtils;
        overAllFragment.subWordChips = subWordChips;
        overAllFragment.subCopyWordChips = subCopyWordChips;
        overAllFragment.subWordOptionLists2 = subWordOptionLists2;
        overAllFragment.newWordDao = newWordDao;
        return overAllFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.over_all_fragment, null);

        //注册广播
        registerMyReceiver();

        // initView must run before the adapter is set, because it assigns expandableListView.
        initView(view);

        //设置List的adapter
        overAllAdapter = new OverAllAdapter(wordUtils, getContext(), subWordChips, subCopyWordChips, subWordOptionLists2, newWordDao);
        expandableListView.setAdapter(overAllAdapter);

        //展开所有子view
        for (int i = 0; i < 3; i++) {
            // Groups 0 to 2 are opened up front; because group clicks are consumed in initView,
            // they can never be collapsed by the user.
            expandableListView.expandGroup(i);
        }

        //监听词块的点击
        overAllAdapter.setOnClipClickListener(new OverAllAdapter.OnClipClickListener() {
            @Override
            public void onClickListener() {
                //发送广播,通知主程序点击了词块,暂停音乐播放
                sendPlayStopBroadcast();

                //发送广播,通知显示背景
                sendShowPromptBgBroadcast();
            }
        });

        return view;
    }

    private void initView(View view) {
        expandableListView = view.findViewById(R.id.over_all_fragment_list);
        // Returning true consumes the click, so the list's default expand or collapse never runs.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long l) {
                //当点击group的时候,消费事件
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                //播放,并展开当前的选项(因为系统默认会展开,所以我们自动设置好展开,即selector)
                overAllAdapter.initSelectItem(groupPosition, childPosition);
                // The selection is stored in the adapter before playing, so later replay and
                // next-word broadcasts read this row as the current one; returning false keeps the
                // list's default child handling.
                playOrTest(groupPosition, childPosition);
                return false;
            }
        });
    }


    //注册广播
    private void registerMyReceiver() {
        // Every page registers for the same four actions; the position check in myReceiver picks
        // the page that responds.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_PLAY_WORD");
        intentFilter.addAction("com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_PLAY_NEXT_WORD");
        intentFilter.addAction("com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_SHOW_PROMPT");
        intentFilter.addAction("com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_SHOW_SURE");
        getContext().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 播放或者测试
     *
     * @param childPosition
     */
    private void playOrTest(int groupPosition, int childPosition) {
        //发送广播,通知显示播放图标
        sendPlayPositionBroadcast(groupPosition, childPosition);
        // Groups 0 and 2 both speak the word aloud; group 1 shows a prompt and scores the user's
        // reading with the evaluator. Any other group only sends the position broadcast.
        switch (groupPosition) {
            case 2:
            case 0:
                speechSynthesizer.startSpeaking(wordUtils.get(childPosition).getWordName(), mSynthesizerListener);
                break;
            case 1:
                Toast.makeText(getContext(), "请读所选中的单词", Toast.LENGTH_LONG).show();
                mIse.startEvaluating(wordUtils.get(childPosition).getWordName(), null, mEvaluatorListener);
                break;
            default:
                break;
        }

    }

    /**
     * 发送广播,更新单词显示状态
     */
    private void sendPlayPositionBroadcast(int groupPosition, int childPosition) {
        Intent intent = new Intent();
        intent.setAction(OVER_ALL_PLAY_WORD_POSITION);
        // Listeners for OVER_ALL_PLAY_WORD_POSITION get the playing row from these two extras.
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);
        getContext().sendBroadcast(intent);
    }

    private void sendPlayStopBroadcast() {
        Intent intent = new Intent();
        intent.setAction(OVER_ALL_PLAY_STOP);
        getContext().sendBroadcast(intent);
    }

    private void sendShowPromptBgBroadcast() {
        Intent intent = new Intent();
        intent.setAction(OVER_ALL_SHOW_PROMPT_BG);
        getContext().sendBroadcast(intent);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "position" extra reads as 0, so only page 0 handles it.
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_PLAY_WORD")) {
                //点击播放按钮,播放单词
                if (viewPagerPosition == intent.getIntExtra("position", 0)) {
                    // Replay uses whatever row the adapter last recorded as selected.
                    int groupPosition = overAllAdapter.getGroupPosition();
                    int childPosition = overAllAdapter.getChildPosition();
                    playOrTest(groupPosition, childPosition);
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_PLAY_NEXT_WORD")) {
                //播放下一个,并选中item,选中其新的位置,并把该位置传出当做current.
                if (viewPagerPosition == intent.getIntExtra("position", 0)) {
                    int groupPosition = overAllAdapter.getGroupPosition();
                    int childPosition = overAllAdapter.getChildPosition();
                    //只有前两组可以继续播放下一个,最后一组则停止
                    if (groupPosition <= 1) {
                        //判断是否为该group的最后一个
                        if (childPosition + 1 < wordUtils.size()) {
                            // Inside groups 0 and 1 the next child of the same group is chosen;
                            // with five words, child 3 of group 0 moves to child 4.
                            overAllAdapter.initSelectItem(groupPosition, childPosition + 1);
                            // Passing true expands the group if needed and scrolls to the new row.
                            expandableListView.setSelectedChild(groupPosition, childPosition + 1, true);
                            playOrTest(groupPosition, childPosition + 1);
                        } else {
                            // At the last word (with five words, child 4 gives 4 + 1 = 5, not
                            // below 5), playback moves to child 0 of the next group, so group 0
                            // rolls into evaluation in group 1 and group 1 into group 2.
                            overAllAdapter.initSelectItem(groupPosition + 1, 0);
                            playOrTest(groupPosition + 1, 0);
                            expandableListView.setSelectedGroup(groupPosition + 1);
                        }

                    } else {
                        //我们发送相关广播,暂停音乐播放
                        sendPlayStopBroadcast();
                    }

                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_SHOW_PROMPT")) {
                //点击查看按钮,显示拼写组list的图片提示.
                if (viewPagerPosition == intent.getIntExtra("position", 0)) {
                    // Prompt display is delegated to the adapter; this page only filters by
                    // position.
                    overAllAdapter.initShowPrompt();
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.OverAllActivity.OVER_ALL_SHOW_SURE")) {
                if (viewPagerPosition == intent.getIntExtra("position", 0)) {
                    //显示完成,我们需要判断拼写list中的完成情况.
                    int type = overAllAdapter.CheckClip();
                    //若所有词块均已填充完全,则直接确认,否则显示对话框
                    if (type == -1) {
                        // setIsSure(true) is the one confirm step, used both here and by the
                        // dialog's sure button.
                        overAllAdapter.setIsSure(true);
                    } else {
                        // The dialog and its callbacks are created once and shown again on later
                        // incomplete confirms.
                        if (messageDialog == null) {
                            messageDialog = new MessageDialog(getContext(), "还有单词未完成听写,确定要提交吗?", type);
                            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                @Override
                                public void onSureClick() {
                                    //点击确定,则显示正确答案
                                    overAllAdapter.setIsSure(true);
                                }

                                @Override
                                public void onCancelClick(int childPosition) {
                                    //点击取消,选中第一个未达标
                                    overAllAdapter.initSelectItem(2, childPosition);
                                    // Cancelling selects and scrolls to the child in group 2 that
                                    // the dialog hands back.
                                    expandableListView.setSelectedChild(2, childPosition, true);
                                }

                            });
                        }
                        //显示对话框
                        messageDialog.show();
                    }
                }
            }
        }
    };

    //解除广播
    private void unregisterMyReceiver() {
        getContext().unregisterReceiver(myReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the receiver stops a destroyed page from answering pager broadcasts.
        unregisterMyReceiver();
    }
}

/*
 * A ViewPager page for one dictation question: the user fills a word's pieces by tapping a slot in
 * one grid and then an option in a second grid. The state is shared between methods and listeners:
 * wordChip holds the expected pieces, copyWordChip holds the user's entries, wordOptionLists holds
 * the options for each slot, and wordIndex is the cursor over all three. The host drives the page
 * with broadcasts for prompt, submit, play, redo, add-word and mode change, and each broadcast is
 * filtered by page position and often by type. initData must run before onCreateView. On submit,
 * the entries are compared with the answer, a score may be stored, the review word list is updated
 * and a right or wrong background is shown.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.ImageEditorActivity;
import com.jalriren.cet6.adapter.DictationChildFragmentAdapter;
import com.jalriren.cet6.adapter.WordOptionAdapter;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.ReciteWordActivityConfig;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DictationChildFragment extends Fragment implements View.OnClickListener {

    private ImageView wordAnswerBg;
    private TextView wordPrompt;
    private TextView wordWordTransla;
    private GridView gridView;
    private Button error;
    private Button share;
    private GridView optionGridView;

    private DictationChildFragmentAdapter dictationChildFragmentAdapter;
    private WordOptionAdapter wordOptionAdapter;
    /**
     * Page index, compared with the "position" extra of incoming broadcasts so that only the
     * matching page reacts.
     */
    private int viewPagerPosition;
    /**
     * Compared with the "type" extra of submit, play and redo broadcasts. On submit, type 0 saves
     * a score and adds a wrong word to the review list; any other type removes a correctly
     * answered word instead.
     */
    private int type;
    private int sType;
    private String mId;
    private String pId ;
    private String qId ;
    private String uId;

    /**
     * Three-digit form of the page index from Utils.getThreeDigits, used as one part of cId.
     */
    private String tId;
    private String lId;
    /**
     * In rapid-listen mode lIds[0] becomes lId, otherwise lIds[1]; cId joins mId, pId, qId, lId,
     * tId and sType and is the key for the stored score.
     */
    private String[] lIds;
    private String cId;

    private boolean isShowPrompt;
    /**
     * True once the answer is submitted; option taps are ignored while it is set, and redo or a
     * mode change clears it.
     */
    private boolean isSure;
    private boolean isRapidlyListen;
    /**
     * Result of the last comparison in initAnswerBg: true when any compared slot differs from the
     * answer.
     */
    private boolean isShowErrorAnswerBg;
    private boolean isReceiverRegistered;

    private Timer timer;
    private WordPromptTask wordPromptTask;
    private NewWordDao newWordDao;
    private WordUtil wordUtil;
    private List<String> wordChip;       //用于 判断正误
    private List<String> copyWordChip;   //用于显示 每个人操作后的结果。
    private List<List<String>> wordOptionLists;

    public static final String ADD_NEW_WORD = "com.jalriren.cet6.fragments.DictationChildFragment.ADD_NEW_WORD";
    public static final String WORD_PROMPT = "com.jalriren.cet6.fragments.DictationChildFragment.WORD_PROMPT";
    public static final String WORD_SURE = "com.jalriren.cet6.fragments.DictationChildFragment.WORD_SURE";
    public static final String WORD_REDO = "com.jalriren.cet6.fragments.DictationChildFragment.WORD_REDO";
    public static final String WORD_PLAY = "com.jalriren.cet6.fragments.DictationChildFragment.WORD_PLAY";
    public static final String SHOW_ANSWER_INDEX = "com.jalriren.cet6.fragments.DictationChildFragment.SHOW_ANSWER_INDEX";

    private SyntheticAudio syntheticAudio;
    private SyntheticAudioListener syntheticAudioListener;
    /**
     * Cursor into wordChip, copyWordChip and wordOptionLists. It stays -1 until initModel picks a
     * start slot, so a recreated view keeps the previous cursor.
     */
    private int wordIndex = -1;

    /**
     * Values are written straight into fields rather than an arguments Bundle, so a fragment that
     * the framework re-creates itself starts with all of them unset.
     */
    public static DictationChildFragment getInstance(int pageIndex, NewWordDao newWordDao, int type, SyntheticAudio syntheticAudio,
                                                     SyntheticAudioListener syntheticAudioListener, String mId, String pId, String qId, String[] lIds, int sType, String uId) {
        DictationChildFragment dcf = new DictationChildFragment();
        dcf.viewPagerPosition = pageIndex;
        dcf.syntheticAudio = syntheticAudio;
        dcf.syntheticAudioListener = syntheticAudioListener;
        dcf.mId = mId;
        dcf.newWordDao = newWordDao;
        dcf.type = type;

        dcf.pId = pId;
        dcf.qId = qId;
        dcf.lIds = lIds;
        dcf.sType = sType;
        dcf.tId = Utils.getThreeDigits(pageIndex);
        dcf.uId = uId;
        return dcf;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dictation_child_fragment, null);
        // Without initData the view is returned empty and no receiver is registered;
        // unregisterMyReceiver relies on isReceiverRegistered for this case.
        if (wordUtil != null){
            registerMyReceiver();
            initView(view);
            isRapidlyListen = Utils.getRapidlyListen(getContext());
            // Runs only on first creation; init -1 keeps the isSure value passed through initData.
            if (wordIndex == -1) initModel(-1);

            dictationChildFragmentAdapter = new DictationChildFragmentAdapter(getContext(), newWordDao, type, wordUtil, copyWordChip, wordIndex,
                   isSure , wordChip , isRapidlyListen);
            gridView.setAdapter(dictationChildFragmentAdapter);

            wordOptionAdapter = new WordOptionAdapter(wordOptionLists.get(wordIndex), getContext(), isRapidlyListen);
            optionGridView.setAdapter(wordOptionAdapter);

            wordPrompt.setText(String.valueOf(wordUtil.getWordName() + "  " + wordUtil.getWordPhonogram()));
            wordWordTransla.setText(wordUtil.getWordTranslate());

            // Restores the result display when the page was already submitted before its view was
            // rebuilt.
            if (isSure) initAnswerBg();
        }
        return view;
    }

    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.dictation_child_grid);
        wordPrompt = (TextView) view.findViewById(R.id.word_prompt);
        wordWordTransla = (TextView) view.findViewById(R.id.word_wordTranslate);
        optionGridView = (GridView) view.findViewById(R.id.word_option_grid);
        wordAnswerBg = (ImageView) view.findViewById(R.id.word_answer_bg);
        error = (Button) view.findViewById(R.id.word_error);
        share = (Button) view.findViewById(R.id.word_share);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In rapid-listen mode, taps on slots that fail Utils.checkVowel are ignored;
                // otherwise the cursor moves to the tapped slot and both grids are refreshed.
                if (isRapidlyListen && !Utils.checkVowel(wordChip.get(i), i)) return;
                wordIndex = i;
                wordOptionAdapter.initData(wordOptionLists.get(wordIndex));
                dictationChildFragmentAdapter.initData(wordIndex, copyWordChip);
            }
        });

        optionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The option list is reloaded after the pick because setOptionClick may have moved
                // the cursor to another slot.
                if (!isSure) {
                    setOptionClick(i);
                    wordOptionAdapter.initData(wordOptionLists.get(wordIndex));
                }
            }
        });
        error.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**
     * 在onCreateView之前执行
     */
    public void initData(WordUtil wordUtil , List<String> wordChip , List<String> copyWordChip,
                         List<List<String>> wordOptionLists, boolean isSure) {
        // The lists are stored as given, not copied, so the caller sees every entry the user
        // makes. copyWordChip is set only on the first call, which keeps the user's entries when
        // initData is called again.
        this.wordUtil = wordUtil;
        this.wordChip = wordChip;
        if (this.copyWordChip == null){
            this.copyWordChip = copyWordChip;
        }
        this.wordOptionLists = wordOptionLists;
        this.isSure = isSure;
    }

    /**
     * Tells listeners whether this page's answer was right, tagged with the page type.
     */
    private void sendWordIsTrueBroadcast(boolean answerIsTrue) {
        Intent intent = new Intent();
        intent.setAction(SHOW_ANSWER_INDEX);
        intent.putExtra("type", type);
        intent.putExtra("answerIsTrue", answerIsTrue);
        getContext().sendBroadcast(intent);
    }

    /**
     * The "type" extra is pId + qId followed by "1" in rapid-listen mode or "2" otherwise; for
     * example, pId "01" and qId "02" in rapid mode give "01021".
     */
    private void sendShareBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.NewActivity.ReciteWordsActivity.SHARE");
        if (isRapidlyListen){
            intent.putExtra("type", pId + qId + "1");
        }else{
            intent.putExtra("type", pId + qId + "2");
        }
        intent.putExtra("typeName", "听写");
        getContext().sendBroadcast(intent);
    }

    /**
     * Prompt and add-word check only the page position. Submit, play and redo also check type. The
     * WORD_SET mode change has no position check, so every page with a registered receiver reacts
     * to it.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position", 0);
            int checkType= intent.getIntExtra("type",0);
           if (intent.getAction().equals(WORD_PROMPT))        //发布单词提示事件
            {
                if (position != viewPagerPosition) return;
                if (isShowPrompt){
                    isShowPrompt = false;
                    wordPrompt.setVisibility(View.INVISIBLE);
                }else{
                    isShowPrompt = true;
                    wordPrompt.setVisibility(View.VISIBLE);
                    // The Timer is created once and reused. The pending hide task is cancelled, so
                    // each new show restarts the 1500 ms countdown.
                    if (timer == null){
                        timer = new Timer();
                    }
                    if (wordPromptTask != null){
                        wordPromptTask.cancel();        //取消旧的任务
                    }
                    wordPromptTask = new WordPromptTask();      //设置新的计时器，到时隐藏提示
                    timer.schedule(wordPromptTask , 1500);
                }
            }else if (intent.getAction().equals(WORD_SURE))
            {
                if (position != viewPagerPosition || checkType != type ) return;
                // isShowPrompt is set because initAnswerBg makes the prompt visible; the next
                // WORD_PROMPT then hides it.
                isSure = true;
                isShowPrompt = true;
                initAnswerBg();
                // The result computed by initAnswerBg is broadcast before the grid colours change
                // and the word is spoken.
                sendWordIsTrueBroadcast(!isShowErrorAnswerBg);
                dictationChildFragmentAdapter.initColor(isSure);      //初始化颜色。
                syntheticAudio.startSpeaking(wordUtil.getWordName(), syntheticAudioListener);
            }
            else if(intent.getAction().equals(WORD_PLAY) )
            {
               if ( position != viewPagerPosition || checkType != type) return;
               // Playback is allowed only after submit, so the audio does not give the answer
               // away.
               if (isSure) syntheticAudio.startSpeaking(wordUtil.getWordName() , syntheticAudioListener);
               else Toast.makeText(getContext() , "提交后才能播放" , Toast.LENGTH_SHORT).show();
            }
            else if(intent.getAction().equals(ADD_NEW_WORD))
            {
                if (viewPagerPosition == position) {
                    // Inserts through the application's DAO session, not through the newWordDao
                    // passed to getInstance.
                    MusicApplication.instance.getDaoSession().getNewWordDao().insertOrReplace(wordUtil);
                }
            }
           else if (intent.getAction().equals("com.jalriren.cet6.views.WordSetDialog.WORD_SET"))  //听写模式设置变化时切换模式
           {
              // Re-initialises only when the stored setting differs from the current mode.
              // initModel(0) clears the submitted and prompt flags but leaves copyWordChip entries
              // as they are.
              if (Utils.getRapidlyListen(getContext())){
                 if (!isRapidlyListen){
                     initModel(0);
                 }
              }else{
                 if (isRapidlyListen){
                     initModel(0);
                 }
              }
           }else if(intent.getAction().equals(WORD_REDO)){
               if (position != viewPagerPosition || checkType != type )
                   return;
               isSure = false;
               isShowPrompt = false;
               // The cursor returns to slot 0 and every entry is cleared, and both adapters are
               // reloaded to match.
               wordIndex = 0;
               initRedo();
               dictationChildFragmentAdapter.initData(wordIndex , copyWordChip);
               dictationChildFragmentAdapter.initColor(isSure);
               wordOptionAdapter.initData(wordOptionLists.get(wordIndex));
           }
        }
    };

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WORD_PROMPT);
        filter.addAction(WORD_SURE);
        filter.addAction(WORD_PLAY);
        filter.addAction(ADD_NEW_WORD);
        filter.addAction(WORD_REDO);
        filter.addAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
        getContext().registerReceiver(myReceiver, filter);
        // Recorded so that onDestroy unregisters only a receiver that was actually registered.
        isReceiverRegistered = true;
    }


    private void unregisterMyReceiver() {
        if (!isReceiverRegistered) return;
        getContext().unregisterReceiver(myReceiver);
        isReceiverRegistered = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
    }

    @Override
    public void onClick(View view) {
        if (view == error) {
            // Takes a screenshot of the activity window and saves it with MediaStore.insertImage,
            // then opens ImageEditorActivity on the returned URI; if saving returns null, nothing
            // opens.
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", Utils.playTime(0, 0));
            intent.putExtra("screenType", 1);
            final Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            final Uri uri = Uri.parse(imagePath);
            intent.setData(uri);
            startActivity(intent);
        }else if (view == share){
            sendShareBroadcast();
        }
    }

    /**
     * init 0 resets the submitted and prompt flags; -1 keeps them. Rapid mode starts at the first
     * slot that passes Utils.checkVowel and uses lIds[0]; normal mode starts at 0 and uses
     * lIds[1]. For example, mId "3", pId "01", qId "02", lId "1", tId "005" and sType 2 give cId
     * "3010210052". The adapters are refreshed only when they already exist, because the first
     * call comes before they are created.
     */
    private void initModel(int init) {
        if (init == 0){
            isSure = false;
            isShowPrompt = false;
        }
        isRapidlyListen = Utils.getRapidlyListen(getContext());
        int j = 0;
        if (isRapidlyListen) {
            for (; j < wordChip.size(); j++) {
                if (Utils.checkVowel(wordChip.get(j), j)) {
                    wordIndex = j;
                    break;
                }
            }
            lId = lIds[0];
        } else {
            lId = lIds[1];
            wordIndex = 0;
        }
        cId = mId + pId + qId + lId + tId + sType;

        if (dictationChildFragmentAdapter != null && wordOptionAdapter != null) {
            dictationChildFragmentAdapter.initModel(isSure, isRapidlyListen, wordIndex);
            wordOptionAdapter.initModle(wordOptionLists.get(wordIndex), isRapidlyListen);
        }
    }

    private void setOptionClick(int position) {
        // Inserting at the cursor and then removing the element that moved to cursor + 1 replaces
        // the slot and keeps the size. For example, ["a","",""] with cursor 1 and pick "b" becomes
        // ["a","b","",""] and then ["a","b",""].
        copyWordChip.add(wordIndex, (String) wordOptionAdapter.getItem(position));
        wordIndex++;
        copyWordChip.remove(wordIndex);
        boolean isAdd = false;
        if (isRapidlyListen) {
            // Rapid mode jumps to the next slot at or after the new cursor that passes
            // Utils.checkVowel.
            for (int i = wordIndex; i < wordChip.size(); i++) {
                if (Utils.checkVowel(wordChip.get(i), i)) {
                    wordIndex = i;
                    isAdd = true;
                    break;
                }
            }
        }
        // If no later slot qualifies in rapid mode, the cursor steps back onto the slot just
        // filled.
        if (!isAdd && isRapidlyListen) {
            wordIndex--;
        }
        // In normal mode, filling the last slot would move the cursor past the end; it stays on
        // the last slot, for example at 2 when the size is 3.
        if (wordIndex == wordChip.size()){
            wordIndex--;
        }
        dictationChildFragmentAdapter.initData(wordIndex, copyWordChip);
    }

    private void initAnswerBg() {
        wordPrompt.setVisibility(View.VISIBLE);
        isShowErrorAnswerBg = false;
        // Rapid mode compares only slots that pass Utils.checkVowel; normal mode compares every
        // slot. The loop stops at the first mismatch.
        for (int i = 0; i < wordChip.size(); i++) {
            if (isRapidlyListen) {
                if (Utils.checkVowel(wordChip.get(i), i) && !wordChip.get(i).equals(copyWordChip.get(i))) {
                    isShowErrorAnswerBg = true;
                    break;
                }
            } else {
                if (!wordChip.get(i).equals(copyWordChip.get(i))) {
                    isShowErrorAnswerBg = true;
                    break;
                }
            }
        }

        if (type == 0 ){
            // A score is written only when no record exists for cId, so the first submit's result
            // stays after redos: 0.0 when wrong, 0.4 when right in rapid mode, 0.5 when right in
            // normal mode.
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (scoreEntity == null) {
                scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lId, tId, sType, viewPagerPosition, 0.0);
                if (isShowErrorAnswerBg) {
                    scoreEntity.setScore(0.0);
                } else {
                    if (isRapidlyListen) {
                        scoreEntity.setScore(0.4);
                    } else {
                        scoreEntity.setScore(0.5);
                    }
                }
                ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
            }
            if (isShowErrorAnswerBg)
                ReciteWordActivityConfig.addOrRemoveWordUtil(getContext(), String.valueOf(pId + qId), uId, mId, wordUtil, true);
        }else {
            if (!isShowErrorAnswerBg)
                ReciteWordActivityConfig.addOrRemoveWordUtil(getContext(), String.valueOf(pId + qId), uId, mId, wordUtil, false);
        }

        if (isShowErrorAnswerBg) {
            wordAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
        } else {
            wordAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        }
        wordAnswerBg.setVisibility(View.VISIBLE);
    }

    private void initRedo() {
        // GONE rather than INVISIBLE: the prompt and result background stop taking space until the
        // next submit shows them.
        wordPrompt.setVisibility(View.GONE);
        wordAnswerBg.setVisibility(View.GONE);
        for (int i = 0; i < copyWordChip.size() ; i++) {
            // The entries are blanked in place rather than replaced, so the size still matches
            // wordChip and the adapters keep working on the same list.
            copyWordChip.set(i , "");
        }
    }

    /**
     * Runs on the Timer's thread, so it only posts a message; the handler does the view work on
     * the looper of the thread that created the fragment.
     */
    class WordPromptTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clearing the flag makes the next WORD_PROMPT broadcast show the prompt again rather
            // than hide it.
            isShowPrompt = false;
            wordPrompt.setVisibility(View.INVISIBLE);
        }
    };

}

/*
 * Shows one listening fill-in-the-blank question as a pager page and scores it. The entity's title
 * pieces are laid out in a TagFlowLayout: pieces containing "___" become blanks typed through a
 * popup keyboard, and the rest are plain text. Playback uses a MediaPlayer passed in by
 * getInstance, and a Handler loop that repeats every 100 ms keeps the seek bar and clock in step
 * while it plays. The host activity sends broadcasts carrying a page position and type, and each
 * is acted on only when both match this fragment's parentPagePosition and type. A submit broadcast
 * marks the entity submitted, scores it and re-renders every blank with its accepted answers; a
 * redo broadcast clears the typed answers.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.ScoreEntity;
import com.jalriren.cet6.entity.QuestionFillEntity;
import com.jalriren.cet6.lrc.LrcBean;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.PopupKeyboardUtil;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class QuestionFillFragment extends Fragment implements View.OnClickListener {

    public static final String STOP = "com.jalriren.cet6.fragment.QuestionFillFragment.STOP";

   private QuestionFillEntity questionFillEntity;
   private MediaPlayer mediaPlayer;
   /**
    * startTime and endTime are millisecond bounds of a clip that the handler replays while
    * playOption is true, and musicTime is where a clip replay seeks to. Every seek-bar drag and
    * every play broadcast resets all three so playback runs freely again.
    */
   private int id,parentPagePosition,playOptionPosition,playOptionTimePosition,musicTime,startTime,endTime,sType,model;
   private String musicTitle,mId,pId,qId,cId,uId;
   private String[] lIds;
   /**
    * isForce is a one-shot flag: when set, the next adapter rebuild requests focus on the blank
    * whose fill index equals the entity's selected position, then clears it. isEdForce records
    * that the page has been shown, so onResume refocuses. isVisibleToUser and isResume together
    * decide when the redo/sure broadcast goes out.
    */
   private boolean isForce,isEdForce,isVisibleToUser,isResume,isTest,playOption;
   private LrcBean lrcBean;
   private TextView errorTv,mIdTv,rateTv,startTimeTv,endTimeTv,musicDownTimeTv;
   private SeekBar seekBar;
   private TagFlowLayout tagFlowLayout;
   private TagAdapter adapter;
   private PopupKeyboardUtil popupKeyboardUtil;
   private int type;
    /**
     * Fields are assigned directly rather than through an arguments Bundle. The MediaPlayer,
     * LrcBean and entity are the caller's own objects, so playback position and the answers typed
     * here are shared with anything else holding them.
     */
    public static QuestionFillFragment getInstance(int id, int parentPagePosition,
                                                   String uId,
                                                   MediaPlayer mediaPlayer, LrcBean lrcBean, QuestionFillEntity questionFillEntity,
                                                   String musicTitle, String mId, int type, String pId, String qId, String[] lIds, int sType, int model ){
        QuestionFillFragment questionFillFragment = new QuestionFillFragment();
        questionFillFragment.id = id;
        questionFillFragment.model = model;
        questionFillFragment.questionFillEntity = questionFillEntity;
        questionFillFragment.parentPagePosition = parentPagePosition;
        questionFillFragment.lrcBean = lrcBean;
        questionFillFragment.musicTitle = musicTitle;
        questionFillFragment.mediaPlayer = mediaPlayer;
        questionFillFragment.mId = mId;
        questionFillFragment.type = type;
        questionFillFragment.pId = pId;
        questionFillFragment.qId = qId;
        questionFillFragment.lIds = lIds;
        questionFillFragment.sType = sType;
        questionFillFragment.uId = uId;
        return questionFillFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_fill_fragment,container,false);
        // Without an entity the bare layout is returned: no views are bound and the receiver is
        // not registered, which onDestroy mirrors.
        if (questionFillEntity == null){
            return view;
        }
        initView(view);
        registerMyReceiver();
        mIdTv.setText(mId);
        // The score row key joins mId, pId, qId, the first lIds element, the entity's tId and
        // sType with no separator, so lIds must hold at least one element; for example "A", "1",
        // "2", "3", "4" and 0 give "A12340".
        cId = mId + pId + qId + lIds[0] + questionFillEntity.gettId() + sType;
        // The seek bar range is the player's duration in milliseconds, so a progress value can be
        // passed straight to seekTo; the player must already be prepared for getDuration to be
        // meaningful.
        seekBar.setMax(mediaPlayer.getDuration());
        endTimeTv.setText(Utils.playTime(mediaPlayer.getDuration(), 1));
        // There is one keyboard helper per fragment. Every getView call for a blank re-registers
        // its listeners, so the most recent ones win; they read the entity's selected position
        // rather than a tag index, which keeps them correct whichever blank bound them last.
        popupKeyboardUtil = new PopupKeyboardUtil(getActivity(),false);
        tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(questionFillEntity.getTitles()) {

            @Override
            public View getView(FlowLayout parent, final int position, String title) {
                View view1 = LayoutInflater.from(getContext()).inflate(R.layout.silent_fill_fragment_tag,tagFlowLayout,false);
                final TextView tagName = (TextView) view1.findViewById(R.id.silent_fill_fragment_tag_title);
                final EditText tagEd = (EditText) view1.findViewById(R.id.silent_fill_fragment_tag_fill);
                TextView tagSign = (TextView) view1.findViewById(R.id.silent_fill_fragment_tag_sign);
                TextView tagAnswer = (TextView) view1.findViewById(R.id.silent_fill_fragment_tag_answer);
                tagName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                tagEd.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                tagSign.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                tagAnswer.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                // Only pieces containing "___" are blanks; everything below in this branch indexes
                // answers, myAnswers and times by fill index, not tag index.
                if (title.contains("___")){
                    if (questionFillEntity.isSubmit()){
                        // Accepted answers for this blank are joined with "/" for display, e.g.
                        // ["color", "colour"] becomes "color/colour".
                        List<String> answers = questionFillEntity.getAnswer().get(getFillPosition(position));
                        String answer = "";
                        for (int i = 0 ; i < answers.size(); i++){
                            if (i == answers.size() - 1)
                                answer += answers.get(i);
                            else
                                answer += answers.get(i) + "/";
                        }
                        // A correct blank shows only the answer text. A wrong one shows the user's
                        // text in red next to the sign and the answer, and an empty entry is
                        // replaced by the placeholder "未填".
                        if (checkAnswer(getFillPosition(position))){
                            tagEd.setVisibility(View.GONE);
                            tagSign.setVisibility(View.GONE);
                            tagAnswer.setVisibility(View.VISIBLE);
                        }else {
                            tagEd.setVisibility(View.VISIBLE);
                            tagEd.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
                            tagSign.setVisibility(View.VISIBLE);
                            tagAnswer.setVisibility(View.VISIBLE);
                            String myAnswer = questionFillEntity.getMyAnswers().get(getFillPosition(position));
                            if (TextUtils.isEmpty(myAnswer))
                                myAnswer = "未填";
                            tagEd.setText(myAnswer);
                        }
                        tagAnswer.setText(answer);
                        // Once submitted the blank is read-only, so the keyboard cannot change a
                        // scored answer.
                        tagEd.setEnabled(false);
                        tagSign.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bottom_frame_black));
                        tagAnswer.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bottom_frame_black));
                    }else {
                        // Before submit the blank is editable and prefilled from myAnswers, so
                        // text typed earlier survives each rebuild triggered by notifyDataChanged.
                        tagEd.setEnabled(true);
                        tagEd.setVisibility(View.VISIBLE);
                        tagSign.setVisibility(View.GONE);
                        tagAnswer.setVisibility(View.GONE);
                        tagEd.setText(questionFillEntity.getMyAnswers().get(getFillPosition(position)));
                        tagEd.setTextColor(ContextCompat.getColor(getContext(),R.color.blue));
                    }
                    tagName.setVisibility(View.GONE);
                    tagEd.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.bottom_frame_black));
                    // Focus decides which blank the keyboard writes to: gaining focus stores this
                    // blank's fill index as the selected position and attaches the keyboard;
                    // losing it hides the keyboard. Both are ignored after submit.
                    tagEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!questionFillEntity.isSubmit()) {
                                if (hasFocus) {
                                    questionFillEntity.setSelecePosition(getFillPosition(position));
                                    popupKeyboardUtil.attachTo((EditText) v, false);
                                    popupKeyboardUtil.showSoftKeyboard();
                                } else {
                                    popupKeyboardUtil.hideSoftKeyboard();
                                }
                            }
                        }
                    });
                    // Finishing input moves to the next blank: at the last index focus is cleared;
                    // otherwise the selected index is incremented and the rebuild focuses that
                    // blank. With three blanks, finishing at 0 moves to 1, and finishing at 2
                    // clears focus.
                    popupKeyboardUtil.setInputOverListener(new PopupKeyboardUtil.InputFinishListener() {
                        @Override
                        public void inputHasOver(String input) {
                            if (questionFillEntity.getSelecePosition() == questionFillEntity.getMyAnswers().size() -1){
                                popupKeyboardUtil.clearFocus();
                            }else {
                                questionFillEntity.setSelecePosition(questionFillEntity.getSelecePosition() + 1);
                                isForce = true;
                                notifyDataChanged();
                            }
                        }
                    });
                    popupKeyboardUtil.setInputListener(new PopupKeyboardUtil.InputListener() {
                        @Override
                        public void inputHas(String input) {
                            // Each keystroke result is stored in the selected slot, then the views
                            // are rebuilt with isForce set so focus lands back on the same blank
                            // after its EditText is recreated.
                            questionFillEntity.getMyAnswers().set(questionFillEntity.getSelecePosition(),input);
                            isForce = true;
                            notifyDataChanged();
                        }
                    });

                    // The focus request happens only on the rebuild that follows isForce, and the
                    // flag is cleared here so later rebuilds do not steal focus.
                    if (isForce && getFillPosition(position) == questionFillEntity.getSelecePosition()){
                        tagEd.requestFocus();
                        isForce = false;
                    }
                }else {
                    // Non-blank pieces show only their text in the A2 colour; the edit, sign and
                    // answer views stay hidden.
                    tagEd.setVisibility(View.GONE);
                    tagSign.setVisibility(View.GONE);
                    tagAnswer.setVisibility(View.GONE);
                    tagName.setVisibility(View.VISIBLE);
                    tagName.setText(title);
                    tagName.setTextColor(ContextCompat.getColor(getContext(),R.color.A2));
                }
                return view1;
            }
        });
        return view;
    }

    private void initView(View view) {
        errorTv = view.findViewById(R.id.question_fragment_error);
        mIdTv = view.findViewById(R.id.question_fragment_mid);
        rateTv = view.findViewById(R.id.question_fragment_rate);
        seekBar = view.findViewById(R.id.music_seek);
        endTimeTv = view.findViewById(R.id.music_end_time);
        startTimeTv = view.findViewById(R.id.music_start_time);
        musicDownTimeTv = view.findViewById(R.id.music_down_time);
        tagFlowLayout = view.findViewById(R.id.question_fragment_tag);
        errorTv.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag seeks the player to the chosen point and turns off clip mode, so the
                // handler no longer jumps back to startTime.
                mediaPlayer.seekTo(seekBar.getProgress());
                playOption = false;
                startTime = 0;
                endTime = 0;
            }
        });

    }

    //获取填空的position
    private int getFillPosition(int position){
        // Maps a tag index to a blank index by counting only "___" pieces before it, and returns
        // -1 for a non-blank piece. For titles ["I", "___", "and", "___"], position 3 gives 1 and
        // position 2 gives -1.
        int count = 0;
        for (int i = 0; i < questionFillEntity.getTitles().size(); i++){
            if (questionFillEntity.getTitles().get(i).contains("___")){
                if (position == i)
                    return count;
                count ++;
            }
        }
        return -1;
    }

    //检查答案
    private boolean checkAnswer(int position){
        // An answer counts as correct when the trimmed user text equals any accepted answer
        // exactly, including case; only the user's side is trimmed, and the myAnswers entry must
        // be non-null for trim.
        List<String> answers = questionFillEntity.getAnswer().get(position);
        boolean isSure = false;
        for (String str : answers){
            if (questionFillEntity.getMyAnswers().get(position).trim().equals(str)) {
                isSure = true;
                break;
            }
        }
        return isSure;
    }

    /**
     * The receiver is registered on the activity, not the fragment, so it outlives the view and is
     * unregistered in onDestroy.
     */
    private void registerMyReceiver(){
        IntentFilter outIntentFilter = new IntentFilter();
        outIntentFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY");
        outIntentFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE");
        outIntentFilter.addAction("com.jalriren.cet6.fragments.SentenceOverallWordChildFragment.CHECK_ANSWER");
        outIntentFilter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.REMOVE_CHECK_ANSWER");
        outIntentFilter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.PLAY_QUESTION");
        outIntentFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO");
        outIntentFilter.addAction("com.jalriren.cet6.NewActivity.SentenceOverallActivity.STOP");
        outIntentFilter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.QUESTION_TEST");
        getActivity().registerReceiver(myReceiver, outIntentFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Play only affects the matching page. The "type" extra 0 restarts the whole track
            // from the start; any other value toggles: playing pauses, or seeks to musicTime in
            // clip mode, and stopped resumes. Note that this action reads the page type from
            // "checkType" while the sure and redo actions read it from "type".
            if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.PLAY")){
                int position = intent.getIntExtra("position",0);
                int checkType = intent.getIntExtra("checkType",0);
                if (parentPagePosition == position && checkType == type){
                    // While in test mode and not yet submitted, the play control only shows a
                    // toast ("考试模式下无法暂停音频") and leaves the player as it is.
                    if (isTest && !questionFillEntity.isSubmit()){
                        Toast.makeText(getContext(),"考试模式下无法暂停音频",Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    int typePlay = intent.getIntExtra("type",0);
                    if (typePlay == 0){ //播放整段音频
                        mediaPlayer.seekTo(0);
                        if (!mediaPlayer.isPlaying()){
                            mediaPlayer.start();
                        }
                        handler.sendEmptyMessage(1);
                    }else {           //播放当前题
                        if (mediaPlayer.isPlaying()){
                            if (playOption){
                                mediaPlayer.seekTo(musicTime);
                            }else {
                                pauseMusic();
                            }
                        }else {
                            if (playOption){
                                mediaPlayer.seekTo(musicTime);
                            }
                            mediaPlayer.start();
                            handler.sendEmptyMessage(1);
                        }
                    }
                }else {
                    // Pages that do not match stop their own progress loop, so only the addressed
                    // page keeps updating its bar from the shared player.
                    handler.removeMessages(1);
                }
                // Every play broadcast ends clip mode, whichever page it was for.
                playOption = false;
                startTime = 0;
                endTime = 0;
            }else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.SURE")){
                int position = intent.getIntExtra("position",0);
                int checkType = intent.getIntExtra("type",0);
                if (position == parentPagePosition && checkType == type){
                    // The submit flag is set before scoring and refreshing, so getView takes the
                    // submitted branch and shows the results.
                    questionFillEntity.setSubmit(true);
                    //检查答案
                    checkAnswer();
                    adapter.notifyDataChanged();
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.NewActivity.SentenceOverallActivity.REDO")){
                int position = intent.getIntExtra("position",0);
                int checkType = intent.getIntExtra("type",0);
                if (position == parentPagePosition && checkType == type ){
                    // Redo only acts on a submitted question, then clears the answers and rebuilds
                    // the blanks as editable.
                    if (questionFillEntity.isSubmit()){
                        questionFillEntity.setSubmit(false);
                        //重做
                        redoAnswer();
                        adapter.notifyDataChanged();
                    }
                }
            }else if (intent.getAction().equals("com.jalriren.cet6.utils.BroadcastActionUtil.QUESTION_TEST")){

            }
        }
    };

    private void pauseMusic(){
        mediaPlayer.pause();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The loop removes pending messages first, so the repeated sendEmptyMessage(1) calls
            // from broadcasts never stack into parallel loops. It stops by itself once the player
            // is no longer playing.
            if (msg.what == 1 && mediaPlayer != null){
                handler.removeMessages(1);
                if (mediaPlayer.isPlaying()){
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    startTimeTv.setText(Utils.playTime(mediaPlayer.getCurrentPosition(), 1));
                    // In clip mode, reaching endTime loads the next timestamp: 0 means none is
                    // left, so playback pauses and the loop ends; otherwise it seeks to the new
                    // startTime.
                    if (playOption && endTime != 0 && mediaPlayer.getCurrentPosition() >= endTime){
                        if (initPlayOption() == 0){
                            pauseMusic();
                            this.removeMessages(1);
                            return ;
                        }else {
                            mediaPlayer.seekTo(startTime);
                        }
                    }
                    handler.sendEmptyMessageDelayed(1,100);
                }
            }
        }
    };

    //播放一题下一个声音
    private int initPlayOption(){
        // The times list for the blank at playOptionPosition is read at playOptionTimePosition.
        // That timestamp is converted to a start in milliseconds, the end comes from the lyric
        // data, and the index advances. The method returns the end, or 0 when there is no further
        // entry.
        if (questionFillEntity.getTimes() != null && questionFillEntity.getTimes().size() > getFillPosition(playOptionPosition)) {
            List<String> list = questionFillEntity.getTimes().get(getFillPosition(playOptionPosition));
            if (list != null) {
                for (int i = 0 ; i < list.size(); i++){
                    if (i == playOptionTimePosition){
                        startTime = LrcParser.convertTime(list.get(i));
                        endTime = Utils.getLrcEndTime(lrcBean, startTime);
                        playOptionTimePosition++;
                        return endTime;
                    }
                }
            }
        }
        return 0;
    }

    //判断是否全部作答
    private boolean isAllUserAnswer(){
        // Returns true only when every stored answer is non-empty; an empty answer list also
        // yields true.
        boolean isAll = true;
        for (String str : questionFillEntity.getMyAnswers()){
            if (TextUtils.isEmpty(str)){
                isAll = false;
                break;
            }
        }
        return isAll;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Showing the page marks it for refocus and, before submit, rebuilds the blanks so the
        // selected one takes focus; hiding it closes the keyboard so it does not cover another
        // page.
        if (isVisibleToUser){
            isEdForce = true;
            if (adapter != null){
                if (!questionFillEntity.isSubmit()){
                    isForce = true;
                    adapter.notifyDataChanged();
                }
            }
        }else {
            if (popupKeyboardUtil != null) {
                popupKeyboardUtil.hideSoftKeyboard();
            }
        }
        this.isVisibleToUser = isVisibleToUser;
        // The redo/sure broadcast needs the page to be both visible and resumed; onResume checks
        // the same pair, so whichever of the two happens last sends it.
        if (isVisibleToUser && isResume) {
            sendRedoOrSureBroadcast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isEdForce && questionFillEntity != null){
            if (!questionFillEntity.isSubmit()) {
                // The refocus waits one 500 ms tick before rebuilding, running once in onFinish
                // rather than straight away in onResume.
                new CountDownTimer(500,500){

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        isForce = true;
                        adapter.notifyDataChanged();
                    }
                }.start();
            }
        }
        isResume = true;
        if (isVisibleToUser) {
            sendRedoOrSureBroadcast();
        }
    }

    private void sendRedoOrSureBroadcast(){
        if (questionFillEntity == null)
            return;
        // Tells the host whether this page is already submitted, so it can show a redo or a sure
        // control.
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(),questionFillEntity.isSubmit());
    }

    //检查答案
    private void checkAnswer(){
        // Counts the correct blanks; isTrue stays true only when every blank is correct, and it is
        // also true when there are no blanks.
        int trueAnswerNum = 0;
        boolean isTrue = true;
        for (int i = 0; i < questionFillEntity.getMyAnswers().size(); i++){
            if (checkAnswer(i))
                trueAnswerNum++;
            else {
                isTrue = false;
            }
        }
        initScore(cId,questionFillEntity.gettId(),trueAnswerNum, isTrue);
    }

    //重做
    private void redoAnswer(){
        // Each slot is set to an empty string rather than removed, so the list keeps one entry per
        // blank and fill indexes still line up.
        for (int i = 0; i < questionFillEntity.getMyAnswers().size(); i++){
            questionFillEntity.getMyAnswers().set(i,"");
        }
        adapter.notifyDataChanged();
    }

    /**
     * For type 0 the score row is loaded by cId or created. When every blank is correct it gets
     * Utils.mul(0.2, trueAnswerNum); otherwise it gets 0, and the helper is called with flag true.
     * Other types call the helper with flag false, and only when every blank is correct.
     */
    private void initScore(String cId,String tId,int trueAnswerNum,boolean isTrue){
        if (type == 0) {
            ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (scoreEntity == null)
                scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lIds[0], tId, sType, 0, 0);
            if (isTrue) {
                scoreEntity.setScore(Utils.mul(0.2, trueAnswerNum));
            } else {
                scoreEntity.setScore(0);
                SentenceDataHelperUtil.addOrRemoveQuestionFillUtil(getContext(), uId, String.valueOf(pId + qId), mId, questionFillEntity, true);
            }
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);
        }else {
            if (isTrue)
                SentenceDataHelperUtil.addOrRemoveQuestionFillUtil(getContext(), uId, String.valueOf(pId + qId), mId, questionFillEntity, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView, which returns early without registering when
        // the entity is null.
        if (questionFillEntity != null) {
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // Reporting an error pauses playback, captures the window as a bitmap and inserts it into
        // MediaStore. A null path means the insert failed and nothing opens; otherwise the
        // error-image screen opens with that image's Uri and mId.
        if (v == errorTv){
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                mediaPlayer.pause();
            String title = Utils.playTime(0,0);
            String type = LrcParser.getLrcType(5);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),bitmap,null,null);
            if (imagePath == null)
                return;
            Uri uri = Uri.parse(imagePath);
            StartIntentConfig.startToErrorImageActivity(getContext(), mId, type, title, 1 ,uri);
        }
    }
}

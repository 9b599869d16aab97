/*
 * A landscape vocabulary-practice screen that shows one word list in five modes (read, evaluate,
 * spelling, English-Chinese, Chinese-English) through a ViewPager. Read and evaluate modes show
 * five words per page, and the other modes show one word per page. The list and all per-mode
 * progress live in one NewOverAllUtil. It is restored from a cache or built from the course JSON
 * or the saved new-word table, then kept in step as pages change or words are deleted. Pages and
 * the activity talk through broadcasts: fragments report plays, positions and deletions, and the
 * activity sends next-word, redo, stop-animation and error actions. Auto-reading chains speech
 * synthesis completion to a Timer task and a main-thread Handler, and speech evaluation scores
 * each read word to decide whether to move on or retry.
 */
package com.jalriren.cet6.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.dao.ScoreDaoHelper;
import com.jalriren.cet6.dao.WordUtilDao;
import com.jalriren.cet6.fragments.HorizontalScreenOverAllDictationFragment;
import com.jalriren.cet6.fragments.HorizontalScreenOverAllEnCnMateFragment;
import com.jalriren.cet6.fragments.HorizontalScreenOverAllReadFragment;
import com.jalriren.cet6.https.GetNewWordHttps;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.CourseWordUtil;
import com.jalriren.cet6.utils.GsonUtils;
import com.jalriren.cet6.utils.IflytekUtils;
import com.jalriren.cet6.utils.NewOverAllConfig;
import com.jalriren.cet6.utils.NewOverAllUtil;
import com.jalriren.cet6.utils.SyntheticAudio;
import com.jalriren.cet6.utils.SyntheticAudioListener;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.utils.WordUtil;
import com.jalriren.cet6.utils.result.Result;
import com.jalriren.cet6.utils.result.xml.XmlResultParser;
import com.jalriren.cet6.views.GradeDialog;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.PositionPopMenu;
import com.jalriren.cet6.views.QuestionPopMenu;
import com.jalriren.cet6.views.QuestionProgress;
import com.jalriren.cet6.views.WordSetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HorizontalScreenOverAllActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent by sendMainPlayNextWordBroadcast with the current pager position plus isFlip and isNext
     * extras, so the read page can play the next word or replay the current one.
     */
    public static final String HORIZONTAL_SCREEN_PLAY_NEXT_WORD = "com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.MAIN_PLAY_NEXT_WORD";
    /**
     * This action and the three below are each sent with pagerPosition and fragmentType extras
     * describing the page the activity is on when it sends them.
     */
    public static final String STOP_ANIM = "com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.STOP_ANIM";
    public static final String TO_ERROR = "com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.TO_ERROR";
    public static final String PLAY_REDO = "com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.PLAY_REDO";
    public static final String PLAY_WORD = "com.jalriren.cet6.NewActivity.HorizontalScreenOverAllActivity.PLAY_WORD";
    /**
     * pId, sType, qId and lId are passed as score keys to the fragments, ScoreDaoHelper and
     * GradeDialog; qId[0], qId[1] and qId[2] go with fragment types 2, 3 and 4 in initFragment.
     */
    private static final String pId = "01";
    private static final int sType = 1;
    private static final String[] qId = {"01", "02", "03"};
    /**
     * Which of the two lId values applies to spelling scores depends on the rapid-listen setting,
     * in both the receiver's score reset and initGradeDialog.
     */
    private static final String[] lId = {"1", "2"};
    private ViewPager viewPager;
    private QuestionProgress progress;
    private TextView overallTypeTv, overallPositionTv;
    private ImageButton setting, overallCollection, overallRedo, overallEvaluator,
            overallOpenCollection, error, overallClose, score;
    private WordSetDialog wordSetDialog;
    private FragmentStatePagerAdapter adapter;
    private GetNewWordHttps getNewWordHttps;
    private NewOverAllUtil newOverAllUtil;
    private LoadingDialog dialog;
    private Timer timer;
    /**
     * evaluateJump is the pass mark for an evaluation score (settings give 50 plus 10 per step).
     * playPosition is the word slot inside the current five-word page in modes 0 and 1, and equals
     * pagerPosition in modes 2 to 4. speakNum and evaluateNum count down the plays and evaluation
     * attempts left for the current word; oldSpeakNum and oldEvaluateNum hold their reset values.
     */
    private int evaluateJump = 60, playPosition, pagerPosition, type,
            fragmentType = 0, evaluateNum, oldEvaluateNum, speakNum = 3, oldSpeakNum, evaluateInterval;
    /**
     * isPlay turns the auto-play chain on or off, isStartEvaluator sends the next synthesis
     * completion into evaluation, and isSubmitPlay makes a match page advance after its word has
     * been spoken.
     */
    private boolean speakIsOpen = true, isPlay, isStartEvaluator, evaluateIsOpen, isSubmitPlay, isRapidlyListen;
    private String mId, path, selectJson;
    /**
     * Seconds between one finished play and the next scheduled WordPlayTask; initTimer converts it
     * to milliseconds.
     */
    private int speakInterval = 3;
    private SpeechEvaluator mIse;
    // 0: 播放下一个单词(一页播完则翻页), 1: 重复播放当前单词
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Slot 4 is the last of a five-word page, so the handler may flip only if the
                    // next page holds at least one word. Example: page 1 and 11 words gives 2*5+1
                    // = 11 <= 11, so it flips to page 2. With 10 words, 11 > 10, and auto-play
                    // simply ends.
                    if (playPosition == 4) {
                        if ((pagerPosition + 1) * 5 + 1
                                <= newOverAllUtil.getWordUtils().size()) {
                            viewPager.setCurrentItem(pagerPosition + 1);
                            sendMainPlayNextWordBroadcast(true, true);
                        }
                    } else if (pagerPosition * 5 + playPosition + 1
                            < newOverAllUtil.getWordUtils().size()) {
                        sendMainPlayNextWordBroadcast(false, true);
                    }
                    break;
                case 1:
                    sendMainPlayNextWordBroadcast(false, false);
                    break;
            }
        }
    };
    private PositionPopMenu positionPopMenu;
    private QuestionPopMenu questionPopMenu;
    private List<WordUtil> collectionWordUtils, allWordUtils;
    private NewWordDao newWordDao;
    private WordUtilDao wordUtilDao;
    private WordPlayTask wordPlayTask;

    /**
     * Reloads the saved new-word table and looks up the word now being shown by its name. The
     * match is by name, not identity, so the returned entry is the table's own instance, which the
     * collection button then deletes. It returns null when the table is empty, when no index can
     * be formed, or when the word is not saved.
     */
    private WordUtil checkCollection() {
        collectionWordUtils = newWordDao.loadAll();
        WordUtil mwordUtil = null;
        if (collectionWordUtils != null && collectionWordUtils.size() > 0) {
            switch (fragmentType) {
                case 0:
                case 1:

                    // Reading the per-page slot list when it is empty would leave no valid index,
                    // so the lookup is skipped and the result stays null.
                    if (!isNullObject())
                        mwordUtil = newOverAllUtil.getWordUtils().get(pagerPosition * 5 + playPosition);
                    break;
                case 2:
                case 3:
                case 4:
                    if (!isNullObject())
                        mwordUtil = newOverAllUtil.getWordUtils().get(playPosition);
                    break;
            }
            if (mwordUtil != null) {
                for (WordUtil wu : collectionWordUtils) {
                    if (wu.getWordName().equals(mwordUtil.getWordName())) {
                        return wu;
                    }
                }
            }
        }
        return null;
    }

    /**
     * position is an overall word index. One word is always kept. In the course list (type 0) the
     * word is written to the word table; in the collection list (type 1) it is removed from the
     * new-word table. The code then removes the word from the list and from every per-mode
     * parallel list at that same index, so the lists stay aligned with the words. Finally it
     * recomputes the page count and clamps saved positions that would now point past the end.
     */
    private void deleteWordUtils(int position) {
        int pageCount = 0;
        if (newOverAllUtil.getWordUtils().size() == 1) {
            showTip("只剩一个了,真的不能在删了");
        } else {
            if (type == 0) {
                wordUtilDao.insertOrReplace(newOverAllUtil.getWordUtils().get(position));
            } else {
                newWordDao.delete(newOverAllUtil.getWordUtils().get(position));
            }
            newOverAllUtil.getWordUtils().remove(position);
            List<WordUtil> wordUtils = newOverAllUtil.getWordUtils();
            if (wordUtils.size() != 0) {
                // The page count rounds up. For example, 11 words gives 3 pages and 10 words gives
                // 2 pages.
                if (wordUtils.size() % 5 == 0) {
                    pageCount = wordUtils.size() / 5;
                } else {
                    pageCount = wordUtils.size() / 5 + 1;
                }
            }
            newOverAllUtil.setPageCount(pageCount);

            // If the saved slot on the last page now lies past the end of the list, it moves to
            // that page's last word. Example: 10 words with page 1 slot 4, after one deletion: 4+5
            // = 9 >= 9, so the slot becomes 9%5-1 = 3.
            if (newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().get(pageCount - 1)
                    + (pageCount - 1) * 5 >= wordUtils.size()) {
                newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition()
                        .put(pageCount - 1, wordUtils.size() % 5 - 1);
            }

            // Group positions are clamped to the new last index so a restored page cannot exceed
            // the word count.
            if (newOverAllUtil.getNewOverAllListenUtil().getGroupPosition() > wordUtils.size() - 1) {
                newOverAllUtil.getNewOverAllListenUtil().setGroupPosition(wordUtils.size() - 1);
            }
            // Each listen list holds one entry per word, so the entry at the deleted index is
            // removed from every list, keeping later entries matched to their words.
            newOverAllUtil.getNewOverAllListenUtil().getClipPositions().remove(position);
            newOverAllUtil.getNewOverAllListenUtil().getCopyWordChips().remove(position);
            newOverAllUtil.getNewOverAllListenUtil().getIsShowPrompts().remove(position);
            newOverAllUtil.getNewOverAllListenUtil().getIsSure().remove(position);
            newOverAllUtil.getNewOverAllListenUtil().getScores().remove(position);
            newOverAllUtil.getNewOverAllListenUtil().getWordChips().remove(position);
            newOverAllUtil.getNewOverAllListenUtil().getWordOptionLists2().remove(position);

            if (newOverAllUtil.getEnChMateUtil().getGroupPosition() > wordUtils.size() - 1) {
                newOverAllUtil.getEnChMateUtil().setGroupPosition(wordUtils.size() - 1);
            }
            newOverAllUtil.getEnChMateUtil().getIsAnswerShow().remove(position);
            newOverAllUtil.getEnChMateUtil().getMyAnswers().remove(position);
            newOverAllUtil.getEnChMateUtil().getOptions().remove(position);
            newOverAllUtil.getEnChMateUtil().getScores().remove(position);

            if (newOverAllUtil.getChEnMateUtil().getGroupPosition() > wordUtils.size() - 1) {
                newOverAllUtil.getChEnMateUtil().setGroupPosition(wordUtils.size() - 1);
            }
            newOverAllUtil.getChEnMateUtil().getIsAnswerShow().remove(position);
            newOverAllUtil.getChEnMateUtil().getMyAnswers().remove(position);
            newOverAllUtil.getChEnMateUtil().getOptions().remove(position);
            newOverAllUtil.getChEnMateUtil().getScores().remove(position);

            //更新页数
            progress.setMaxWidth(pageCount);
            // The slot is reread because the clamp above may have changed the current page's saved
            // slot.
            playPosition = newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().get(pagerPosition);
            // The position popup is only updated if it has already been built by a click on the
            // position label.
            if (positionPopMenu != null)
                positionPopMenu.initPositionCount(pageCount);
            
        }
    }

    /**
     * Receives speech-evaluation results for the word passed to startEvaluate. Only the final
     * result chunk is scored. After scoring, the listener either accepts the word or schedules a
     * retry, which is how evaluation continues without user input.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {

        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            Log.d("Service", "evaluator result :" + result.getResultString());

            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());
                XmlResultParser resultParser = new XmlResultParser();
                Result evlResult = resultParser.parse(result.getResultString());
                int score;
                // A rejected reading, or one of the three listed exception codes, gets a fixed 49.
                // Otherwise the total score is scaled by 20 and rounded, so a total_score of 3.2
                // becomes 64.
                if (evlResult.is_rejected || evlResult.except_info.equals("28673") ||
                        evlResult.except_info.equals("28680") || evlResult.except_info.equals("28690")) {
                    score = 49;
                } else {
                    score = Math.round(evlResult.total_score * 20);
                }
                showTip(score + "分");
                // A pass, or the last allowed attempt, resets the attempt budget via initEvaluate,
                // which sets speakNum to 1 so the next WordPlayTask moves on. A failure uses up
                // one attempt and schedules another play of the same flow.
                if (score >= evaluateJump || evaluateNum == 1) {
                    initEvaluate();
                } else {
                    evaluateNum--;
                    initTimer();
                }
            }
        }

        @Override
        public void onEndOfSpeech() {
            Log.d("Service", "evaluator stoped");
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d("Service", "evaluator begin");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onError(SpeechError error) {

            // The code treats error code 20006 as the recording-permission failure and reports
            // every other code as a network error.
            if (error.getErrorCode() == 20006) {
                showTip("获取录音权限失败,请到设置打开录音权限");
            } else {
                showTip("网络连接错误,请重试");
            }
        }

    };
    /**
     * Indexed by fragmentType / selectGroupPosition. initGradeDialog uses entries 2 to 4 as the
     * names of the scored modes.
     */
    private String[] menus = {"朗读", "评测", "拼写", "英汉", "汉英"};
    /**
     * Handles the fragment and settings broadcasts registered in registerMyReceiver, dispatching
     * on the action string.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalriren.cet6.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD_POSITION")) {
                // The read page reports which slot was tapped. The collection icon follows that
                // word, and any pending auto-play is cancelled so the timer does not fire for the
                // old slot.
                playPosition = intent.getIntExtra("position", 0);
                initCollectionBg(checkCollection() != null);

                initTimer(true);
            } else if (intent.getAction().equals("com.jalriren.cet6.views.WordSetDialog.WORD_SET")) {
                boolean newIsRapidlyListen = Utils.getRapidlyListen(getApplicationContext());
                // The stored rapid-listen flag is compared with the new setting before
                // initReadWordSetData overwrites it; in the other order the change would never be
                // detected. On a change, all spelling answers and prompts are cleared and the
                // stored spelling scores for one listen id are deleted.
                if (newIsRapidlyListen != isRapidlyListen) {
                    List<Boolean> isSures = newOverAllUtil.getNewOverAllListenUtil().getIsSure();
                    List<Boolean> isShowPrompts = newOverAllUtil.getNewOverAllListenUtil().getIsShowPrompts();
                    List<List<String>> copyWordChips = newOverAllUtil.getNewOverAllListenUtil().getCopyWordChips();
                    for (int i = 0; i < isSures.size(); i++) {
                        isSures.set(i, false);
                    }

                    for (int i = 0; i < isShowPrompts.size(); i++) {
                        isShowPrompts.set(i, false);
                    }
                    for (int i = 0; i < copyWordChips.size(); i++) {
                        for (int j = 0; j < copyWordChips.get(i).size(); j++) {
                            copyWordChips.get(i).set(j, "");
                        }
                    }

                    if (newIsRapidlyListen) {
                        ScoreDaoHelper.getInstance(getApplicationContext())
                                .deleteAllByMidAndSType(pId, mId, lId[1], sType, qId[0]);
                    } else {
                        ScoreDaoHelper.getInstance(getApplicationContext())
                                .deleteAllByMidAndSType(pId, mId, lId[0], sType, qId[0]);
                    }
                }
                // Settings are reloaded and the pager is rebuilt so that every page is recreated
                // under the new settings.
                initReadWordSetData();
                initFragment();
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD")) {
                // With auto-reading on, each PLAY_WORD toggles the auto-play chain and refills the
                // repeat count. With it off, the chain is always stopped.
                if (speakIsOpen) {
                    if (isPlay) {
                        isPlay = false;
                    } else {
                        isPlay = true;
                    }
                    speakNum = oldSpeakNum;
                } else {
                    isPlay = false;
                }
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.HorizontalScreenOverAllReadFragment.DELETE_WORD")) {
                int deletePosition = intent.getIntExtra("position", 0);
                // The fragment sends a slot within its page, so it is converted to an overall
                // index. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged then
                // recreates every page from the shortened list.
                deleteWordUtils(pagerPosition * 5 + deletePosition);
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("com.jalriren.cet6.fragments.HorizontalScreenOverAllEnCnMateFragment.PLAY_WORD")) {
                // Here position is an overall word index. A play that is not a submit adds the
                // word to the new-word table and marks the collection icon. A submit play only
                // sets isSubmitPlay, so that onCompleted advances a page after speaking.
                int position = intent.getIntExtra("position", 0);
                isSubmitPlay = intent.getBooleanExtra("isSubmitPlay", false);
                if (!isSubmitPlay) {
                    newWordDao.insertOrReplace(newOverAllUtil.getWordUtils().get(position));
                    initCollectionBg(true);
                }
                syntheticAudio.startSpeaking(newOverAllUtil.getWordUtils().get(position).getWordName(), syntheticAudioListener);
            }

        }
    };
    private SyntheticAudio syntheticAudio;
    /**
     * Called when a synthesized word finishes or fails. In read mode (type 0) completion either
     * starts evaluation of the current word or, if auto-play is running, schedules the next
     * WordPlayTask. In the other modes it may advance one page after a submit play.
     */
    private SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            sendStopAnimBroadcast();
            // Type 1 also uses the read fragment but falls to the else branch, so auto-play and
            // evaluation chaining happen only in type 0.
            if (fragmentType == 0) {
                if (isStartEvaluator) {
                    startEvaluate(newOverAllUtil.getWordUtils()
                            .get(pagerPosition * 5 + playPosition).getWordName());
                } else if (speakIsOpen) {
                    if (isPlay) {
                        initTimer();
                    }
                }
            } else {
                if (isSubmitPlay) {
                    // In modes 2 to 4 there is one page per word, so comparing against the word
                    // count checks that a next page exists.
                    if (pagerPosition + 1 < newOverAllUtil.getWordUtils().size()) {
                        viewPager.setCurrentItem(pagerPosition + 1);
                    }
                }
                isSubmitPlay = false;
            }
        }

        @Override
        public void onError(String message) {
            // The submit flag is cleared on failure too, so a later successful play does not flip
            // the page unexpectedly.
            sendStopAnimBroadcast();
            isSubmitPlay = false;
            showTip(message);
        }
    };

    /**
     * Binds every header control to this activity's onClick and hooks page changes. It must run
     * before initData, because initFragment uses the pager, progress bar and buttons.
     */
    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.horizontal_screen_view_pager);
        viewPager.setSaveEnabled(false); // its saved state names pages that onCreate does not restore
        overallTypeTv = (TextView) findViewById(R.id.horizontal_screen_overall_type);
        overallPositionTv = (TextView) findViewById(R.id.horizontal_screen_overall_position);
        progress = (QuestionProgress) findViewById(R.id.horizontal_screen_overall_progress);
        setting = (ImageButton) findViewById(R.id.horizontal_screen_overall_setting);
        overallCollection = (ImageButton) findViewById(R.id.horizontal_screen_overall_collection);
        overallEvaluator = (ImageButton) findViewById(R.id.horizontal_screen_evaluator);
        overallOpenCollection = (ImageButton) findViewById(R.id.horizontal_screen_overall_open_collection);
        overallRedo = (ImageButton) findViewById(R.id.horizontal_screen_overall_redo);
        overallClose = (ImageButton) findViewById(R.id.horizontal_screen_overall_close);
        error = (ImageButton) findViewById(R.id.horizontal_screen_overall_error);
        score = (ImageButton) findViewById(R.id.horizontal_screen_overall_score);
        overallTypeTv.setOnClickListener(this);
        overallPositionTv.setOnClickListener(this);
        setting.setOnClickListener(this);
        overallCollection.setOnClickListener(this);
        overallEvaluator.setOnClickListener(this);
        overallOpenCollection.setOnClickListener(this);
        overallRedo.setOnClickListener(this);
        overallClose.setOnClickListener(this);
        error.setOnClickListener(this);
        score.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page change cancels pending auto-play and stops speech before progress is
                // synced. initProgress sets pagerPosition, so the spelling-mode PLAY_WORD
                // broadcast carries the new page number.
                initTimer(true);
                syntheticAudio.stopSpeaking();

                initProgress(position);
                if (fragmentType == 2) {
                    sendPlayWordBroadcast();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * A cached NewOverAllUtil for this mId is reused when present, which restores each mode's
     * progress. Otherwise the first call fetches allWordUtils over the network and builds the list
     * on completion or error, using an empty pool if the fetch failed. Later calls skip the fetch
     * because allWordUtils is already set. The loading dialog shown here is dismissed by
     * initFragment.
     */
    private void initData(String path, String mId) {
        if (dialog == null) {
            initLoadingDialog();
        }
        if (Utils.getNewOverAllUtil(getApplicationContext(), mId, 1) != null) {
            newOverAllUtil = Utils.getNewOverAllUtil(getApplicationContext(), mId, 1);
            initFragment();
        } else {
            if (allWordUtils == null) {
                allWordUtils = new ArrayList<>();
                if (getNewWordHttps == null) {
                    getNewWordHttps = new GetNewWordHttps();
                    getNewWordHttps.setDownLoaderListener(new GetNewWordHttps.DownLoaderListener() {
                        @Override
                        public void onComplete(List<WordUtil> localWordUtils) {
                            allWordUtils = localWordUtils;
                            initData2(path);
                            initFragment();
                        }

                        @Override
                        public void onError(String message) {
                            initData2(path);
                            initFragment();
                        }
                    });
                }
                getNewWordHttps.getNewWord(getApplicationContext(), mId);
            } else {
                initData2(path);
                initFragment();
            }
        }
    }

    /**
     * Builds a fresh NewOverAllUtil. Type 0 converts the course selection JSON into words; type 1
     * uses the saved new-word table in reversed order. It then sizes every mode's state for the
     * word count and page count. The read and test utils are both built by initNewOverAllReadUtil,
     * and the two match utils receive 3 and 4, the fragment types that use them.
     */
    private void initData2(String path) {
        newOverAllUtil = new NewOverAllUtil();
        int pageCount = 0;
        List<WordUtil> wordUtils = null;
        if (type == 0) {
            List<CourseWordUtil> courseWordUtils = GsonUtils.stringToListBean(selectJson, CourseWordUtil.class);
            wordUtils = LrcParser.getWordUtils(mId, courseWordUtils, 1);
        } else {
            wordUtils = newWordDao.loadAll();
            Collections.reverse(wordUtils);
        }
        if (wordUtils != null && wordUtils.size() > 0) {
            // Same rounding up as in deleteWordUtils: 5 words gives 1 page and 6 words gives 2
            // pages; an empty or null list gives 0 pages.
            if (wordUtils.size() % 5 == 0) {
                pageCount = wordUtils.size() / 5;
            } else {
                pageCount = wordUtils.size() / 5 + 1;
            }
        }
        newOverAllUtil.setWordUtils(wordUtils);
        newOverAllUtil.setPageCount(pageCount);
        newOverAllUtil.setNewOverAllReadUtil(NewOverAllConfig.initNewOverAllReadUtil(pageCount));
        newOverAllUtil.setNewOverAllTestUtil(NewOverAllConfig.initNewOverAllReadUtil(pageCount));
        newOverAllUtil.setNewOverAllListenUtil(NewOverAllConfig.initNewOverAllListenUtil(wordUtils, pageCount, getApplicationContext()));
        newOverAllUtil.setEnChMateUtil(NewOverAllConfig.initEnChMateUtil(wordUtils, 3, pageCount, allWordUtils));
        newOverAllUtil.setChEnMateUtil(NewOverAllConfig.initEnChMateUtil(wordUtils, 4, pageCount, allWordUtils));
    }

    /**
     * Refills the attempt budget. If auto-evaluation is on, it arms evaluation for the next word
     * and sets speakNum to 1, so the scheduled WordPlayTask sends message 0 and advances instead
     * of replaying.
     */
    private void initEvaluate() {
        evaluateNum = oldEvaluateNum;
        if (evaluateIsOpen) {
            isStartEvaluator = true;
            speakNum = 1;
            initTimer();
        }
    }

    /**
     * Rebuilds the pager for the current mode with a new adapter each time, so pages from the
     * previous mode are never reused. It then restores that mode's saved page. The evaluator
     * button appears only in mode 0, the only mode whose completion path starts evaluation.
     */
    private void initFragment() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (adapter != null) {
            adapter = null;
        }
        fragmentType = newOverAllUtil.getSelectGroupPosition();
        if (fragmentType == 0) {
            overallEvaluator.setVisibility(View.VISIBLE);
        } else {
            overallEvaluator.setVisibility(View.GONE);
        }
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // Modes 0 and 1 get a five-word read page. Modes 2 to 4 get a single-word page
                // bound to that word and the matching qId.
                switch (fragmentType) {
                    case 0:
                    case 1:
                        fragment = HorizontalScreenOverAllReadFragment
                                .getInstance(fragmentType, position
                                        , newOverAllUtil.getNewOverAllReadUtil()
                                        , syntheticAudio, syntheticAudioListener);
                        break;
                    case 2:
                        fragment = HorizontalScreenOverAllDictationFragment
                                .getInstance(position, fragmentType, newOverAllUtil.getWordUtils().get(position)
                                        , newOverAllUtil.getNewOverAllListenUtil(), syntheticAudio, syntheticAudioListener
                                        , mId, pId, qId[0], lId, sType);
                        break;
                    case 3:
                        fragment = HorizontalScreenOverAllEnCnMateFragment
                                .getInstance(fragmentType, position
                                        , newOverAllUtil.getEnChMateUtil(), syntheticAudio
                                        , newOverAllUtil.getWordUtils().get(position)
                                        , mId, pId, qId[1], lId, sType);
                        break;
                    case 4:
                        fragment = HorizontalScreenOverAllEnCnMateFragment
                                .getInstance(fragmentType, position
                                        , newOverAllUtil.getChEnMateUtil(), syntheticAudio
                                        , newOverAllUtil.getWordUtils().get(position)
                                        , mId, pId, qId[2], lId, sType);
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // The count must match getPositionCount: pages for modes 0 and 1, words for modes
                // 2 to 4.
                int count = 0;
                switch (fragmentType) {
                    case 0:
                    case 1:
                        count = newOverAllUtil.getPageCount();
                        break;
                    case 2:
                    case 3:
                    case 4:
                        count = newOverAllUtil.getWordUtils().size();
                        break;
                }
                return count;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which the
                // delete path relies on after the list shrinks.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                Object object;
                // Only mode 0 hands the page its slice of words after the fragment is attached.
                if (fragmentType != 0) {
                    object = super.instantiateItem(container, position);
                } else {
                    // 朗读页每页显示5个单词
                    HorizontalScreenOverAllReadFragment fragment
                            = (HorizontalScreenOverAllReadFragment) super.instantiateItem(container, position);
                    object = fragment;
                    List<WordUtil> wordUtils = newOverAllUtil.getWordUtils();
                    // Example: page 2 of 12 words gives 15 >= 12, so the page gets subList(10,
                    // 12). Page 1 gives 10 < 12, so it gets subList(5, 10).
                    if ((position + 1) * 5 >= wordUtils.size()) {
                        fragment.initData(wordUtils.subList(position * 5, wordUtils.size()));
                    } else {
                        fragment.initData(wordUtils.subList(position * 5
                                , (position + 1) * 5));
                    }

                }
                return object;

            }
        };
        viewPager.setAdapter(adapter);

        // initProgress sets pagerPosition from the mode's saved group position, so the following
        // setCurrentItem opens the restored page rather than page 0.
        progress.setMaxWidth(getPositionCount());
        initProgress(getGroupPosition());

        overallTypeTv.setText(menus[newOverAllUtil.getSelectGroupPosition()]);
        viewPager.setCurrentItem(pagerPosition);
    }

    /**
     * The dialog cannot be cancelled by the user; initFragment dismisses it once the pager is
     * built.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...").setCancelable(false)
                .setCancelOutside(false).create();
        dialog.show();
    }

    /**
     * Single point that syncs everything to a page change: pagerPosition, the 1-based label, the
     * popup selection and the progress bar. It also stores the page as the current mode's group
     * position (mode 1 stores none), recomputes playPosition and refreshes the collection icon.
     */
    private void initProgress(int position) {

        pagerPosition = position;
        overallPositionTv.setText(String.valueOf(position + 1));
        if (positionPopMenu != null)
            positionPopMenu.initselectPosition(position);
        progress.setNowWidth(position + 1);
        switch (fragmentType) {
            case 0:
                newOverAllUtil.getNewOverAllReadUtil().setGroupPosition(position);
                break;
            case 2:
                newOverAllUtil.getNewOverAllListenUtil().setGroupPosition(position);
                break;
            case 3:
                newOverAllUtil.getEnChMateUtil().setGroupPosition(position);
                break;
            case 4:
                newOverAllUtil.getChEnMateUtil().setGroupPosition(position);
                break;
        }
        playPosition = getChildSelectGroupPosition();
        initCollectionBg(checkCollection() != null);
    }

    /**
     * Returns the page the current mode last stood on, as saved by initProgress or clamped by
     * deleteWordUtils.
     */
    private int getGroupPosition() {
        int groupPosition = 0;
        switch (fragmentType) {
            case 0:
            case 1:
                groupPosition = newOverAllUtil.getNewOverAllReadUtil().getGroupPosition();
                break;
            case 2:
                groupPosition = newOverAllUtil.getNewOverAllListenUtil().getGroupPosition();
                break;
            case 3:
                groupPosition = newOverAllUtil.getEnChMateUtil().getGroupPosition();
                break;
            case 4:
                groupPosition = newOverAllUtil.getChEnMateUtil().getGroupPosition();
                break;
        }
        return groupPosition;
    }

    /**
     * Number of pager positions for the current mode; used for the progress bar and the position
     * popup.
     */
    private int getPositionCount() {
        int positionCount = 0;

        switch (fragmentType) {
            case 0:
            case 1:
                positionCount = newOverAllUtil.getPageCount();
                break;
            case 2:
            case 3:
            case 4:
                positionCount = newOverAllUtil.getWordUtils().size();
                break;
        }
        return positionCount;
    }

    /**
     * Converts the current position into an index in the word list. Example: mode 0, page 2, slot
     * 3 gives 13. In modes 2 to 4 playPosition already equals the page index.
     */
    private int getTruePlayPosition() {
        int truePlayPosition = 0;
        switch (fragmentType) {
            case 0:
            case 1:
                truePlayPosition = pagerPosition * 5 + playPosition;
                break;
            case 2:
            case 3:
            case 4:
                truePlayPosition = playPosition;
                break;
        }
        return truePlayPosition;
    }

    /**
     * Settings are stored zero-based, so one is added. A speak setting of 2 gives speakNum 3,
     * meaning three plays of each word. An evaluation-skip setting of 1 gives a pass mark of 60.
     * Any pending play is cancelled so the new values take effect.
     */
    private void initReadWordSetData() {
        speakIsOpen = Utils.getAutomaticReading(getApplicationContext());
        speakNum = Utils.getSpeakNum(getApplicationContext()) + 1;
        oldSpeakNum = speakNum;
        speakInterval = Utils.getSpeakInterval(getApplicationContext()) + 1;
        evaluateJump = (Utils.getEvaluationSkip(getApplicationContext()) * 10) + 50;
        evaluateIsOpen = Utils.getAutomaticEvaluation(getApplicationContext());
        evaluateNum = Utils.getEvaluationNum(getApplicationContext()) + 1;
        oldEvaluateNum = evaluateNum;
        evaluateInterval = Utils.getEvaluationInterval(getApplicationContext()) + 1;
        isRapidlyListen = Utils.getRapidlyListen(getApplicationContext());
        initTimer(true);
    }

    /**
     * Keeps at most one pending task by cancelling the previous one, then schedules a single run
     * after speakInterval seconds (3 gives 3000 ms). The Timer is created lazily because
     * initTimer(true) discards it.
     */
    private void initTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (wordPlayTask != null) {
            wordPlayTask.cancel();
        }
        wordPlayTask = new WordPlayTask();
        timer.schedule(wordPlayTask, speakInterval * 1000);
    }

    /**
     * Fully stops auto-play. A cancelled Timer cannot schedule again, so it is set to null for
     * initTimer() to recreate. Passing false does nothing.
     */
    private void initTimer(boolean isInit) {
        if (isInit) {
            if (timer != null) {
                if (wordPlayTask != null) {
                    wordPlayTask.cancel();
                }
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Chooses the collection_1 drawable when the current word is in the new-word table, otherwise
     * the plain collection drawable.
     */
    private void initCollectionBg(boolean isCollection) {
        if (isCollection) {
            overallCollection.setBackground(ContextCompat
                    .getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_1));
        } else {
            overallCollection.setBackground(ContextCompat
                    .getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection));
        }
    }

    /**
     * True when the current mode has no per-page slot entries, meaning no valid index can be read.
     * A fragmentType outside 0 to 4 also yields true.
     */
    private boolean isNullObject() {
        boolean isNull = true;
        switch (fragmentType) {
            case 0:
            case 1:
                if (newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().size() != 0) {
                    isNull = false;
                }
                break;
            case 2:
                if (newOverAllUtil.getNewOverAllListenUtil().getChildSelectGroupPosition().size() != 0) {
                    isNull = false;
                }
                break;
            case 3:
                if (newOverAllUtil.getEnChMateUtil().getChildSelectGroupPosition().size() != 0) {
                    isNull = false;
                }
                break;
            case 4:
                if (newOverAllUtil.getChEnMateUtil().getChildSelectGroupPosition().size() != 0) {
                    isNull = false;
                }
                break;
        }
        return isNull;
    }

    /**
     * Modes 2 to 4 show one word per page, so the selected slot is the page index itself.
     */
    private int getChildSelectGroupPosition() {
        int childSelectGroupPosition = 0;
        switch (fragmentType) {
            case 0:
            case 1:
                // Returns 0 when the slot list is empty, instead of reading a missing entry.
                if (!isNullObject())
                    childSelectGroupPosition = newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().get(pagerPosition);
                break;
            case 2:
            case 3:
            case 4:
                childSelectGroupPosition = pagerPosition;
                break;
        }
        return childSelectGroupPosition;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled only while
     * the activity exists.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalriren.cet6.views.WordSetDialog.WORD_SET");
        intentFilter.addAction("com.jalriren.cet6.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD_POSITION");
        intentFilter.addAction("com.jalriren.cet6.fragments.HorizontalScreenOverAllReadFragment.PLAY_WORD");
        intentFilter.addAction("com.jalriren.cet6.fragments.HorizontalScreenOverAllReadFragment.DELETE_WORD");
        intentFilter.addAction("com.jalriren.cet6.fragments.HorizontalScreenOverAllEnCnMateFragment.PLAY_WORD");
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Sent by the redo button after the read slot has been reset.
     */
    private void sendWordRedoBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PLAY_REDO);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        sendBroadcast(intent);
    }

    /**
     * Sent when a spelling page becomes current, so that page can play its word.
     */
    private void sendPlayWordBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PLAY_WORD);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        sendBroadcast(intent);
    }

    /**
     * Sent just before the screenshot for the error report is taken.
     */
    private void sendToErrorAnimBroadcast() {
        Intent intent = new Intent();
        intent.setAction(TO_ERROR);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        sendBroadcast(intent);
    }

    /**
     * Sent on every synthesis completion or error.
     */
    private void sendStopAnimBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_ANIM);
        intent.putExtra("pagerPosition", pagerPosition);
        intent.putExtra("fragmentType", fragmentType);
        sendBroadcast(intent);
    }

    /**
     * isFlip is true only when the handler has just moved to the next page; isNext is false for a
     * replay of the same word.
     */
    private void sendMainPlayNextWordBroadcast(boolean isFlip, boolean isNext) {
        Intent intent = new Intent();
        intent.putExtra("position", pagerPosition);
        intent.putExtra("isFlip", isFlip);
        intent.putExtra("isNext", isNext);
        intent.setAction(HORIZONTAL_SCREEN_PLAY_NEXT_WORD);
        sendBroadcast(intent);
    }

    private void showTip(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The word text is the evaluation content, and results arrive in mEvaluatorListener.
     */
    private void startEvaluate(String content) {
        showTip("请朗读所选单词");
        mIse.startEvaluating(content, null, mEvaluatorListener);
    }

    /**
     * Builds the score dialog for the three scored modes: spelling, English-Chinese and
     * Chinese-English. Spelling uses the listen id picked by the rapid-listen flag, and each size
     * comes from that mode's per-word list. The dialog is shown before it is returned.
     */
    private GradeDialog initGradeDialog() {
        String[] typeNames = {menus[2], menus[3], menus[4]};
        String[] lIds = new String[]{(isRapidlyListen ? lId[0] : lId[1]), lId[0], lId[0]};
        int[] mSize = new int[]{newOverAllUtil.getNewOverAllListenUtil().getIsSure().size(),
                newOverAllUtil.getEnChMateUtil().getIsAnswerShow().size(),
                newOverAllUtil.getChEnMateUtil().getIsAnswerShow().size()};
        GradeDialog gradeDialog = new GradeDialog(this, typeNames, mId, pId, qId, lIds, mSize, sType);
        gradeDialog.show();
        return gradeDialog;
    }

    @Override
    public void onClick(View v) {
        if (v == overallTypeTv) {

            // The mode popup is built and measured once. Its callback rebuilds the pager only when
            // a different mode is chosen, and resizes the position popup if one exists.
            if (questionPopMenu == null) {
                questionPopMenu = new QuestionPopMenu(getApplicationContext(), menus);
                questionPopMenu.setMenuCallBack(new QuestionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int mSelectPosition) {
                        if (fragmentType != mSelectPosition) {
                            newOverAllUtil.setSelectGroupPosition(mSelectPosition);
                            initFragment();
                            overallTypeTv.setText(menus[mSelectPosition]);
                            if (positionPopMenu != null) {
                                positionPopMenu.initPositionCount(getPositionCount());
                            }
                        }
                    }
                });

                questionPopMenu.setvisibilityPosition(1);
                questionPopMenu.initSeletePosition(newOverAllUtil.getSelectGroupPosition());
                questionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }
            // The horizontal offset is the label width minus the measured popup width plus 5,
            // which lines the popup's right edge up near the label's right edge.
            int mainPopViewRightToScreenRight = v.getWidth() -
                    questionPopMenu.getContentView().getMeasuredWidth() + 5;
            PopupWindowCompat.showAsDropDown(questionPopMenu, v, mainPopViewRightToScreenRight, 5, 8388615);
        } else if (v == overallPositionTv) {
            if (positionPopMenu == null) {
                // Choosing a position syncs state through initProgress before moving the pager, so
                // the selection is correct even if the page does not change.
                positionPopMenu = new PositionPopMenu(this, getPositionCount());
                positionPopMenu.setMenuCallBack(new PositionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int mPositionPop) {
                        initProgress(mPositionPop);
                        viewPager.setCurrentItem(mPositionPop);
                    }
                });
                positionPopMenu
                        .getContentView()
                        .measure(Utils.makeDropDownMeasureSpec(positionPopMenu.getWidth()),
                                Utils.makeDropDownMeasureSpec(positionPopMenu.getHeight()));
                positionPopMenu.initselectPosition(pagerPosition);
            }
            // A negative half-width offset centres the popup under the position label.
            int PopViewRightToScreenRight = -positionPopMenu.getContentView().getMeasuredWidth() / 2;

            PopupWindowCompat.showAsDropDown(positionPopMenu, overallPositionTv, PopViewRightToScreenRight, 0, 8388615);
        } else if (v == setting) {
            if (wordSetDialog == null) {
                wordSetDialog = new WordSetDialog(this, -1);
            }
            wordSetDialog.show();
            wordSetDialog.initData();
        } else if (v == overallCollection) {
            // Toggles the current word in the new-word table, deleting the stored instance found
            // by name or inserting the list entry at the true index.
            WordUtil wordUtil = checkCollection();
            if (wordUtil != null) {
                newWordDao.delete(wordUtil);
                initCollectionBg(false);
            } else {
                newWordDao.insertOrReplace(newOverAllUtil.getWordUtils().get(getTruePlayPosition()));
                initCollectionBg(true);
            }
        } else if (v == overallOpenCollection) {
            // Switching to the collection list first caches the course-list state for this mId,
            // then builds a new list from the new-word table. Switching back calls initData, which
            // restores that cache.
            if (type == 0) {
                Utils.setNewOverAllUtil(getApplicationContext(), newOverAllUtil, mId, 1);
                type = 1;
                initData2(path);
                overallOpenCollection.setBackground(ContextCompat
                        .getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_true));
                initFragment();
            } else {
                type = 0;
                initData(path, mId);
                overallOpenCollection.setBackground(ContextCompat
                        .getDrawable(getApplicationContext(), R.drawable.horizontal_screen_collection_default));
                initFragment();
            }
        } else if (v == overallRedo) {
            // In read mode, redo returns to the page's first word and saves that slot before
            // telling the page to replay.
            if (fragmentType == 0) {
                playPosition = 0;
                newOverAllUtil.getNewOverAllReadUtil().getChildSelectGroupPosition().put(pagerPosition, playPosition);
            }
            sendWordRedoBroadcast();
        } else if (v == overallClose) {
            finish();
        } else if (v == overallEvaluator) {
            // Toggles evaluation: a running evaluation is cancelled. Otherwise speech and pending
            // plays stop and the current word is evaluated. The index uses the five-word layout
            // because the button is shown only in mode 0.
            if (isStartEvaluator) {
                isStartEvaluator = false;
                if (mIse.isEvaluating()) {
                    mIse.cancel();
                }
                showTip("取消评测成功");
            } else {
                isStartEvaluator = true;
                syntheticAudio.stopSpeaking();
                initTimer(true);
                startEvaluate(newOverAllUtil.getWordUtils()
                        .get(pagerPosition * 5 + playPosition).getWordName());
            }
        } else if (v == error) {
            // Files an error report by saving a screenshot to the media store and passing its URI
            // as the intent data. If the insert returns null, the editor is not opened.
            sendToErrorAnimBroadcast();
            Intent intent = new Intent(getApplicationContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", Utils.playTime(0, 0));
            intent.putExtra("screenType", 0);
            Bitmap bitmap = Utils.getWindowBitmap(this);
            String imageUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            if (imageUri == null) {
                showTip("保存图片失败");
                return;
            }
            Uri uri = Uri.parse(imageUri);
            intent.setData(uri);
            startActivity(intent);
        } else if (v == score) {
            initGradeDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        // Views and score keys come from the layout and intent extras. The receiver and settings
        // are set up before initView and initData build the pager.
        setContentView(R.layout.activity_horizontal_screen_over_all);
        path = getIntent().getStringExtra("path");
        mId = getIntent().getStringExtra("mId");
        type = getIntent().getIntExtra("type", 0);
        selectJson = getIntent().getStringExtra("selectJson");
        newWordDao = MusicApplication.instance.getDaoSession().getNewWordDao();
        wordUtilDao = MusicApplication.instance.getDaoSession().getWordUtilDao();
        syntheticAudio = SyntheticAudio.createSynthesizer(this.getApplication());
        mIse = SpeechEvaluator.createEvaluator(getApplicationContext(), null);
        IflytekUtils.setSpeechEvaluatorParams(mIse, "2000", "2000");
        registerMyReceiver();
        initReadWordSetData();
        initView();
        initData(path, mId);
    }

    @Override
    protected void onDestroy() {
        // Only the course list is cached, so its progress can be restored by initData next time. A
        // null newOverAllUtil, as when the word load never finished, skips score submission.
        if (type == 0) {
            Utils.setNewOverAllUtil(getApplicationContext(), newOverAllUtil, mId, 1);
        }
        unregisterReceiver(myReceiver);

        initTimer(true);
        isPlay = false;
        if (newOverAllUtil != null) {
            // A grade dialog is created only to submit scores; it is shown by initGradeDialog and
            // dismissed at once.
            GradeDialog gradeDialog = initGradeDialog();
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
        }
        super.onDestroy();
    }

    // 当前单词的朗读次数用完后播放下一个, 否则重复播放
    class WordPlayTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only posts messages, so the Handler does the page and
            // broadcast work on the main thread. With speakNum 3 the runs send 1, 1 and then 0,
            // and the count resets to 3 for the next word.
            if (speakNum == 1) {
                handler.sendEmptyMessage(0);
                speakNum = oldSpeakNum;
            } else {
                speakNum--;
                handler.sendEmptyMessage(1);
            }
        }
    }
}

/*
 * Runs a word-matching quiz in which each ViewPager page is a TranslateFragment built from one
 * entry of the word list and the option list at the same index. The activity owns the state that
 * every page shares: the word list, the options from NewOverAllConfig, the word DAO and one speech
 * synthesizer. Pages and activity talk through broadcasts. A fragment's TRANSLATE_FRAGMENT_FLIP
 * moves the pager one page on, and the play button sends TRANSLATE_PLAY_WORD with the current page
 * index. The counter text follows every page change.
 */
package com.jalriren.cet6.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.NewWordDao;
import com.jalriren.cet6.fragments.TranslateFragment;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.EnChMateUtil;
import com.jalriren.cet6.utils.IflytekUtils;
import com.jalriren.cet6.utils.NewOverAllConfig;
import com.jalriren.cet6.utils.WordUtil;

import java.util.List;

/**
 * 英汉匹配: 课程生词(path 的生词字幕)每页一个, 四个中文释义选一个(TranslateFragment);
 * 答对后翻到下一页, 答错的词进生词本; 发音按钮让当前页读出单词。
 */
public class TranslateActivity extends BaseActivity implements View.OnClickListener {

    /** 让 position 页读出单词 */
    public static final String TRANSLATE_PLAY_WORD = "com.jalriren.cet6.NewActivity.TranslateActivity.TRANSLATE_PLAY_WORD";

    private ViewPager viewPager;
    private TextView num;
    /**
     * Word i and option list i from enChMateUtil describe the same page, so both lists must keep
     * the same order and length.
     */
    private List<WordUtil> wordUtils;
    private EnChMateUtil enChMateUtil;
    private NewWordDao newWordDao;
    private SpeechSynthesizer speechSynthesizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        setContentView(R.layout.activity_translate);
        // Registered before the empty-list check below, so the unregister in onDestroy always has
        // a matching register even when the activity finishes at once.
        registerReceiver(flipReceiver, new IntentFilter(TranslateFragment.TRANSLATE_FRAGMENT_FLIP));
        String path = getIntent().getStringExtra("path");
        String mId = getIntent().getStringExtra("mId");
        newWordDao = MusicApplication.instance.getDaoSession().getNewWordDao();
        ((TextView) findViewById(R.id.base_title)).setText("英汉匹配");
        viewPager = (ViewPager) findViewById(R.id.translate_view_pager);
        num = (TextView) findViewById(R.id.translate_num);
        ImageView play = (ImageView) findViewById(R.id.translate_play_word);
        play.setOnClickListener(this);

        wordUtils = LrcParser.getWordUtils(path, mId);
        // With no words there is no page to show; finish still leads to onDestroy, which releases
        // the receiver and skips the synthesizer because it is still null.
        if (wordUtils == null || wordUtils.size() == 0) {
            Toast.makeText(getApplicationContext(), "没有单词", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 每个词四个中文选项: 正确释义加三个其他词的释义
        enChMateUtil = NewOverAllConfig.initEnChMateUtil(wordUtils, 3, 0, null);
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(getApplicationContext(), new InitListener() {
            @Override
            public void onInit(int code) {
                // Only a zero result code applies the shared parameters; for any other code the
                // synthesizer keeps its defaults.
                if (code == 0) {
                    IflytekUtils.setSpeechSynthesizerParam(speechSynthesizer);
                }
            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager has no fragment
                // for that page yet, and every page gets the same synthesizer and listener.
                return TranslateFragment.getInstance(position, newWordDao, wordUtils.get(position),
                        enChMateUtil.getOptions().get(position), speechSynthesizer, mTtsListener);
            }

            @Override
            public int getCount() {
                return wordUtils.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                initNum(position);
            }
        });
        initNum(0);
    }

    private void initNum(int position) {
        // Position is zero-based, so page 0 of 12 words shows "1/12".
        num.setText((position + 1) + "/" + wordUtils.size());
    }

    public void OnBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the play button uses this listener, so every click asks for the word of the page
        // now shown.
        Intent intent = new Intent(TRANSLATE_PLAY_WORD);
        intent.putExtra("position", viewPager.getCurrentItem());
        sendBroadcast(intent);
    }

    /** 答对了: 翻到下一个词 */
    private BroadcastReceiver flipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example with 10 words: on page 8 this moves to page 9; on page 9 next is 10, which
            // is not below the size, so the toast shows and the pager stays.
            int next = viewPager.getCurrentItem() + 1;
            if (next < wordUtils.size()) {
                viewPager.setCurrentItem(next);
            } else {
                Toast.makeText(getApplicationContext(), "已经是最后一个单词了", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Only completion is handled: a non-null error is shown to the user as its plain
            // description, and the other callbacks are left empty.
            if (error != null) {
                Toast.makeText(getApplicationContext(), error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(flipReceiver);
        if (speechSynthesizer != null) {
            // Stops any word still being spoken so the audio does not outlive the screen.
            speechSynthesizer.stopSpeaking();
        }
        super.onDestroy();
    }
}

/*
 * Runs one practice session. It fetches a question list by id, splits each answer into its text
 * and bracketed time marks, and shows one ChoiceQuestionFragment per question in a ViewPager. Each
 * fragment broadcasts QUESTION_SUBMIT with an isTrue flag. The receiver here updates the streak of
 * correct answers, the remaining count and the progress bar, and replays questionPairSet. When
 * that animation ends without being cancelled after a correct answer, the pager moves to the next
 * page. A countdown picked from a list, a step-through guide image and a question-type popup are
 * separate controls, and onDestroy tears down the receiver, timer and players.
 */
package com.jalriren.cet6.activitys;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.fragments.ChoiceQuestionFragment;
import com.jalriren.cet6.gson.QuestionGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.utils.QuestionUtils;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.QuestionPopMenu;
import com.jalriren.cet6.views.QuestionProgress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Every click on the clock, type chooser, guide and close button goes through the single onClick
 * below, which tells them apart by comparing view references.
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private QuestionProgress questionProgress;//进度条
    private LinearLayout questionChose;//选择题库布局
    private TextView questionTypeTv;//选择类型
    private TextView questionNumTv;//题数
    private ImageView questionGuide;//指引
    /**
     * Starts at 0 and counts taps on the guide image. Taps 1 to 3 each swap its picture, and any
     * tap after that hides it.
     */
    private int guidePosition;//指引当前页面
    private TextView questionClockTv;//计时器
    private MediaPlayer trueMediaPlayer;//正确音频
    private MediaPlayer falseMediaPlayer;//错误音频
    private ImageView questionPair;//正确错误对号
    private ImageButton close;//关闭按钮
    private QuestionPopMenu questionPopMenu;//弹窗菜单
    private String[] menus = {"选择题", "评测题"};//题库类型
    /**
     * Stays null until a successful response arrives. After that it is both the pager's data and
     * the bound for moving to the next page.
     */
    private List<QuestionUtils> questionUtils;//题目
    private String mId;//题目id
    private OptionsPickerView pvOptions;//选择器
    private CountDownTimer countDownTimer;//计时器
    private AnimatorSet mRightOutSet;//动画2
    private AnimatorSet mLeftInSet;//动画1
    private AnimatorSet questionPairSet;//动画3
    /**
     * Animator calls onAnimationEnd even after a cancel, so this flag lets the end handler tell a
     * cancelled run from a finished one. It is set on cancel and cleared on the next start.
     */
    private boolean questionPairCancelled;//动画3被取消

    private boolean isTrue;//是否回答正确
    private int viewPagerPosition;//当前题目位置
    /**
     * Counts consecutive correct answers. For example, correct, correct gives 2 with the badge
     * hidden; a third correct gives 3 and shows question_pair_3; a wrong answer drops it back to
     * 0.
     */
    private int questionPairNum;//待正确数,错误等于0，正确++，2之后有效

    /**
     * While surplusNum is above zero, submitNum plus surplusNum equals the number of loaded
     * questions.
     */
    private int submitNum;//当前已完成题目数
    private int surplusNum;//剩余未完成题目数

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ChoiceQuestionFragment.QUESTION_SUBMIT)) {
                //提交题目后动画
                isTrue = intent.getBooleanExtra("isTrue", false);
                // The animation is restarted in every branch, not only when the badge shows,
                // because its end is what moves the pager on.
                if (isTrue) {
                    questionPairNum++;
                    // The background is chosen before the view is shown, so the badge never
                    // flashes the previous streak's image.
                    if (questionPairNum >= 3) {
                        initQuestionPairBg();
                        questionPair.setVisibility(View.VISIBLE);
                        // Cancelling first makes the set replay from the beginning. The cancelled
                        // run's end callback sees the flag and does not advance the page.
                        if (questionPairSet.isRunning())
                            questionPairSet.cancel();
                        questionPairSet.start();
                    } else {
                        questionPair.setVisibility(View.GONE);
                        if (questionPairSet.isRunning())
                            questionPairSet.cancel();
                        questionPairSet.start();
                    }
                } else {
                    // A wrong answer clears the streak, so the badge only comes back after three
                    // more correct answers in a row.
                    questionPairNum = 0;
                    questionPair.setVisibility(View.GONE);
                    if (questionPairSet.isRunning())
                        questionPairSet.cancel();
                    questionPairSet.start();
                }
                // Once every question has been counted, further submits leave the counters alone.
                // With 10 questions, surplusNum stops at 0 and submitNum stops at 10.
                if (surplusNum != 0) {
                    submitNum++;
                    surplusNum--;
                    questionProgress.setNowWidth(submitNum);
                    questionNumTv.setText(String.valueOf(surplusNum));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // pages are made again below from the intent: restored ones would lack what getInstance sets
        // The receiver is registered before any fragment exists, so no submit broadcast is missed.
        // It is unregistered in onDestroy.
        setContentView(R.layout.activity_qusetion);
        registerMyReceiver();
        mId = getIntent().getStringExtra("mId");
        //加载动画
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.right_out_set);
        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.left_in_set);
        questionPairSet = (AnimatorSet) AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.question_pair_set);
        //加载声音
        trueMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.correct);
        falseMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.warning);

        initView();
        initData();
    }

    private void initData() {
        // The reply arrives asynchronously. Until onResponse succeeds, the pager has no adapter
        // and the counters stay at zero.
        OkHttpUtils.get()
                .url("http://learn.example/api_product/question")
                .addParams("id", mId)
                .addParams("type", "2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast; nothing is retried and the pager
                        // stays empty.
                        Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("Question", response);
                        // TypeToken keeps the generic parameter QuestionGson, which a plain class
                        // literal would lose to erasure.
                        RequestResult<QuestionGson> rr = new Gson().fromJson(response, new TypeToken<RequestResult<QuestionGson>>() {
                        }.getType());
                        // Only a ret of "0" counts as success. Any other value shows the server's
                        // msg.
                        if ("0".equals(rr.ret)) {
                            //成功获取数据
                            questionUtils = rr.data.list;
                            // A missing list leaves the screen without pages and without counts.
                            if (questionUtils == null) return;
                            //拆分答案与时间标记
                            for (int j = 0; j < questionUtils.size(); j++) {
                                QuestionUtils questionUtil = questionUtils.get(j);
                                List<List<String>> times = new ArrayList<>();
                                for (int k = 0; k < questionUtil.getAnswer().size(); k++) {
                                    String answer = questionUtil.getAnswer().get(k);
                                    List<String> time = new ArrayList<>();
                                    // The first piece before any "[" replaces the answer in place,
                                    // and every later piece, with "]" removed, becomes a time
                                    // mark. For example, "apple[01:20][02:05]" gives the answer
                                    // "apple" and the times ["01:20", "02:05"], while an answer
                                    // with no "[" gets an empty time list.
                                    String[] answers = answer.split("\\[");
                                    for (int l = 0; l < answers.length; l++) {
                                        if (l == 0) {
                                            questionUtil.getAnswer().set(k, answers[l]);
                                        } else {
                                            time.add(answers[l].replace("]", ""));
                                        }
                                    }
                                    // Times line up by index with getAnswer(), one inner list per
                                    // answer.
                                    times.add(time);
                                }
                                questionUtil.setTimes(times);
                            }

                            // Each page's fragment is built from its question and position,
                            // together with the shared animator sets and media players.
                            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                                @Override
                                public Fragment getItem(int position) {
                                    return ChoiceQuestionFragment.getInstance(questionUtils.get(position),
                                            position,
                                            mRightOutSet, mLeftInSet,
                                            trueMediaPlayer, falseMediaPlayer);
                                }

                                @Override
                                public int getCount() {
                                    return questionUtils.size();
                                }
                            });
                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // The position is recorded here so the animation end handler
                                    // knows which page to move past.
                                    viewPagerPosition = position;
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            // All questions start as remaining. The progress bar's maximum is the
                            // question count, and its filled width is submitNum, which is 0 on a
                            // first load.
                            surplusNum = questionUtils.size();
                            questionNumTv.setText(String.valueOf(surplusNum));
                            questionProgress.setMaxWidth(questionUtils.size());
                            questionProgress.setNowWidth(submitNum);
                        } else
                            Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.question_viewpager);
        questionProgress = (QuestionProgress) findViewById(R.id.question_progress);
        questionChose = (LinearLayout) findViewById(R.id.question_chose);
        questionTypeTv = (TextView) findViewById(R.id.question_type);
        questionNumTv = (TextView) findViewById(R.id.question_num);
        questionGuide = (ImageView) findViewById(R.id.question_guide);
        questionClockTv = (TextView) findViewById(R.id.question_clock);
        questionPair = (ImageView) findViewById(R.id.question_pair);
        // Binding the target here is what makes the inflated set animate the badge view.
        questionPairSet.setTarget(questionPair);
        close = (ImageButton) findViewById(R.id.question_close);
        questionClockTv.setOnClickListener(this);
        questionChose.setOnClickListener(this);
        questionGuide.setOnClickListener(this);
        close.setOnClickListener(this);
        questionPairSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                questionPairCancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only moves on after a correct answer and never past the last page. isTrue is the
                // value from the latest submit, so a cancelled and restarted set still decides by
                // the newest result. A cancelled run does not move on; the restarted run does.
                if (questionPairCancelled)
                    return;
                if (isTrue && viewPagerPosition + 1 < questionUtils.size())
                    viewPager.setCurrentItem(viewPagerPosition + 1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                questionPairCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == questionChose) {
            // The popup is built and measured only once. The measured width is then reused for the
            // offset on every later show.
            if (questionPopMenu == null) {
                questionPopMenu = new QuestionPopMenu(getApplicationContext(), menus);
                questionPopMenu.setMenuCallBack(new QuestionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int position) {
                        // Picking an entry only changes the label; nothing is reloaded.
                        questionTypeTv.setText(menus[position]);
                    }
                });
                View contentView = questionPopMenu.getContentView();
                contentView.measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()),
                        Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }
            // This places the popup's right edge near the anchor's right edge, 5 px further right.
            // For example, an anchor 200 wide and a popup 150 wide give offsetX = 55.
            int offsetX = view.getWidth() - questionPopMenu.getContentView().getMeasuredWidth() + 5;
            int offsetY = 5;
            PopupWindowCompat.showAsDropDown(questionPopMenu, view, offsetX, offsetY, Gravity.START);
        } else if (view == questionGuide) {
            // Each case shows the next guide image and advances the step. From step 3 on, the
            // default branch hides the guide.
            switch (guidePosition) {
                case 0:
                    questionGuide.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.guide_question_xing));
                    guidePosition++;
                    break;
                case 1:
                    questionGuide.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.guide_question_time));
                    guidePosition++;
                    break;
                case 2:
                    questionGuide.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.guide_question_like));
                    guidePosition++;
                    break;
                default:
                    questionGuide.setVisibility(View.GONE);
                    break;
            }
        } else if (view == questionClockTv) {
            // The picker is built once. Its entries are index 0 to stop, then index i for 5 × i
            // minutes, up to 60 minutes at index 12.
            if (pvOptions == null) {
                List<String> times = new ArrayList<>();
                times.add("停止");
                times.add("5分钟");
                times.add("10分钟");
                times.add("15分钟");
                times.add("20分钟");
                times.add("25分钟");
                times.add("30分钟");
                times.add("35分钟");
                times.add("40分钟");
                times.add("45分钟");
                times.add("50分钟");
                times.add("55分钟");
                times.add("60分钟");
                pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // Index 3 gives 3 × 5 × 60 = 900 seconds. The timer then runs for 900000
                        // ms and ticks every second.
                        int second = options1 * 5 * 60;
                        questionClockTv.setText(Utils.playTime(second * 1000, 1));
                        if (second != 0) {
                            // Any running countdown is cancelled before a new one starts, so only
                            // one timer ever writes to the label.
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            countDownTimer = new CountDownTimer(second * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // The 30-second test must come first, because any value at or
                                    // under 30 s is also at or under 60 s. The label turns red in
                                    // the last 30 s, yellow from 60 s down, and white above that.
                                    if (millisUntilFinished <= 30 * 1000) {
                                        questionClockTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_clock_red), null, null, null);
                                        questionClockTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ff4330));
                                    } else if (millisUntilFinished <= 60 * 1000) {
                                        questionClockTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_clock_yellow), null, null, null);
                                        questionClockTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.fff82c));
                                    } else {
                                        questionClockTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_clock_white), null, null, null);
                                        questionClockTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                                    }
                                    // Casting to int cannot overflow, since the longest countdown
                                    // is 60 minutes, which is 3600000 ms.
                                    questionClockTv.setText(Utils.playTime((int) millisUntilFinished, 1));
                                }

                                @Override
                                public void onFinish() {
                                    // When the countdown runs out, the label goes back to white
                                    // styling and shows zero time.
                                    questionClockTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_clock_white), null, null, null);
                                    questionClockTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                                    questionClockTv.setText(Utils.playTime(0, 1));
                                }
                            }.start();
                        } else {
                            // Picking the stop entry only cancels the countdown. The label was
                            // already set to zero time above.
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                        }
                    }
                })
                        .build();
                pvOptions.setPicker(times);
            }
            pvOptions.show();
        } else if (view == close)
            finish();
    }

    //注册广播
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChoiceQuestionFragment.QUESTION_SUBMIT);
        registerReceiver(myReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so no tick touches views after destroy. The shared players are
        // released here because the fragments do not own them.
        unregisterReceiver(myReceiver);
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (trueMediaPlayer != null)
            trueMediaPlayer.release();
        if (falseMediaPlayer != null)
            falseMediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Chooses the streak badge for the current count. Counts 3 to 9 each get their own drawable,
     * and 10 or more fall to question_pair_0. The receiver calls this only when the count is at
     * least 3.
     */
    private void initQuestionPairBg() {
        switch (questionPairNum) {
            // A count of 1 or 2 leaves the background unchanged; the receiver never reaches these
            // cases because it calls this only at 3 or more.
            case 1:
            case 2:
                break;
            case 3:
                questionPair.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_pair_3));
                break;
            case 4:
                questionPair.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_pair_4));
                break;
            case 5:
                questionPair.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_pair_5));
                break;
            case 6:
                questionPair.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_pair_6));
                break;
            case 7:
                questionPair.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_pair_7));
                break;
            case 8:
                questionPair.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_pair_8));
                break;
            case 9:
                questionPair.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_pair_9));
                break;
            default:
                questionPair.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.question_pair_0));
                break;
        }
    }
}

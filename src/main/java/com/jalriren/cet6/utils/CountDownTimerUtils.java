package com.jalriren.cet6.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jalriren.cet6.R;

/**
 * Countdown that shows the remaining seconds on a text view and blocks clicks on it until
 * onFinish.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private TextView mTextView;
    private String time;
    private Context context;

    /**
     *
     * @param textView 计时器作用的文本框
     * @param millisInFuture
     *            The number of millis in the future from the call to
     *            {@link #start()} until the countdown is done and
     *            {@link #onFinish()} is called.
     * @param countDownInterval
     *            The interval along the way to receive
     *            {@link #onTick(long)} callbacks.
     */
    public CountDownTimerUtils(Context context, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        this.context = context;
    }

    @Override
    // 计时过程显示
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        // Pads to two digits so the text is always at least three characters, e.g. 5000 ms shows
        // "05s".
        if (millisUntilFinished / 1000 < 10)
            time = "0" + millisUntilFinished / 1000;
        else
            time = millisUntilFinished / 1000 + "";
        mTextView.setText(time + "s");
        mTextView.setBackgroundResource(R.drawable.new_login_identify_code_no_bg);
        // 设置秒的文字颜色
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        // getColor(int) on Resources is deprecated in newer Android but still returns the colour.
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.C2C2C2));
        // Colours the first three characters, which is "NNs" for any count under 100 seconds; at
        // 100 s or more the "s" is left uncoloured.
        spannableString.setSpan(span, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取");
        mTextView.setClickable(true);// 重新获得点击
        mTextView.setBackgroundResource(R.drawable.new_login_identify_code_bg);
    }
}

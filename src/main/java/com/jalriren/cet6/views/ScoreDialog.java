/*
 * Shows a modal score dialog whose image and message depend on the average score. The dialog is
 * centred and sized to 4/5 of the display width and 1/2 of its height. In onCreate the window is
 * configured, the views are bound, and then the score is shown; initData can refresh it later. The
 * "again" and "play" buttons report indexes 0 and 1 to an OnButtonClickedListener, and "close"
 * dismisses the dialog.
 */
package com.jalriren.cet6.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.cet6.R;

public class ScoreDialog extends Dialog implements View.OnClickListener {
    private Button recordAgain;
    private Button recordSave;
    private Button recordPlay;
    private Button recordExit;
    private Button recordClose;

    private TextView recordScore;
    private TextView recordContent;

    private ImageView recordBg;

    private Context context;
    private int average;

    private OnButtonClickedListener onButtonClickedListener;

    /**
     * The context is cast to Activity in onCreate to read the display size, so it must be an
     * Activity.
     */
    public ScoreDialog(Context context, int average) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
        this.average = average;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);  //设置窗口弹出动画
        // This must run before setContentView, because Android rejects window feature requests
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.score_dialog);
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width and height are fractions of the default display, e.g. 1080x1920 gives a 864x960
        // dialog.
        lp.width = (int) (display.getWidth() * 4 / 5); //设置宽度
        lp.height = (int) (display.getHeight() * 1 / 2);
        getWindow().setAttributes(lp);

        // Views must be bound before recordData writes to them.
        initView();
        recordData();
    }

    private void initView() {
        recordAgain = (Button) findViewById(R.id.record_again);
        recordSave = (Button) findViewById(R.id.record_save);
        recordPlay = (Button) findViewById(R.id.record_play);
        recordExit = (Button) findViewById(R.id.record_exit);
        recordClose = (Button) findViewById(R.id.record_close);
        recordScore = (TextView) findViewById(R.id.record_score);
        recordContent = (TextView) findViewById(R.id.record_content);
        recordBg = (ImageView) findViewById(R.id.record_bg);

        recordAgain.setOnClickListener(this);
        recordSave.setOnClickListener(this);
        recordPlay.setOnClickListener(this);
        recordExit.setOnClickListener(this);
        recordAgain.setOnClickListener(this);
        recordClose.setOnClickListener(this);
    }

    /**
     * This can only be called after onCreate has run, because the views are bound there.
     */
    public void initData(int average) {
        this.average = average;
        recordData();
    }

    /**
     * 根据成绩来判断评价信息
     */
    private void recordData() {
        recordScore.setText(average + "");
        // Scores below 60, from 60 to 79, and 80 or above each pick their own image and message;
        // for example, 75 shows the "qualified" image.
        if (average < 60) {
            recordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.unqualified));
            recordContent.setText("分数不高，调整难度系数看看");
        } else if (average < 80) {
            recordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.qualified));
            recordContent.setText("真厉害,获得良好成就！！");
        } else {
            recordBg.setBackground(ContextCompat.getDrawable(context, R.drawable.excellent));
            recordContent.setText("哇,太棒了,已经能够轻松驾驭高难度了！！！");
        }
    }

    @Override
    public void onClick(View v) {
        // The listener must be set before "again" or "play" is clicked, or the call throws a
        // NullPointerException.
        if(v == recordAgain){
            onButtonClickedListener.onButtonClick(0);
        }else if(v == recordClose){
            dismiss();
        }else if(v == recordPlay){
            onButtonClickedListener.onButtonClick(1);
        }
    }

    public void setOnButtonClickedListener(OnButtonClickedListener buttonClickedListener){
        onButtonClickedListener = buttonClickedListener;
    }

    /**
     * Receives 0 for the "again" button and 1 for the "play" button.
     */
    public interface OnButtonClickedListener{
        void onButtonClick(int buttonIndex);
    }
}

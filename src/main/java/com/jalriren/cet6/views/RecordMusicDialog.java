/*
 * Shows a result dialog for a list of integer scores: their truncated average, plus a picture and
 * a message chosen by the band the average falls in. The dialog fills four fifths of the screen
 * width and six sevenths of its height, and touches outside it do not close it. Every button
 * passes its own View to a single OnButtonClickedListener, so the owner tells the buttons apart by
 * id. initData replaces the scores and redraws the result, so the dialog can be reused.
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

import java.util.ArrayList;

public class RecordMusicDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private Button recordAgain;
    private Button recordSave;
    private Button recordPlay;
    private Button recordExit;
    private Button recordClose;
    private ImageView recordBg;
    private TextView recordScore;
    private TextView recordContent;
    private ArrayList<Integer> score;

    private int average;
    private OnButtonClickedListener onButtonClickedListener;
    /**
     * The context must be an Activity, since onCreate casts it to size the window.
     */
    public RecordMusicDialog(Context context, ArrayList<Integer> score) {
        super(context , R.style.Theme_MyDialog);
        this.context = context;
        this.score = score;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.record_music_dialog);
        WindowManager windowmanager = ((Activity) context).getWindowManager();
        final Display display = windowmanager.getDefaultDisplay();
        WindowManager.LayoutParams lp;
        lp = this.getWindow().getAttributes();
        lp.width = display.getWidth() * 4 / 5; //宽度为屏幕的4/5
        // Example: a display 1920 pixels tall gives 1920 * 6 / 7 = 1645, with the fraction
        // dropped.
        lp.height = display.getHeight() * 6 / 7;
        this.getWindow().setAttributes(lp);
        initView();
        // The views must be bound before recordData writes to them.
        recordData();
    }

    private void initView() {
        recordAgain = (Button)findViewById(R.id.record_again);
        recordSave = (Button)findViewById(R.id.record_save);
        recordPlay = (Button)findViewById(R.id.record_play);
        recordExit = (Button)findViewById(R.id.record_exit);
        recordClose = (Button)findViewById(R.id.record_close);
        recordScore = (TextView)findViewById(R.id.record_score);
        recordContent = (TextView)findViewById(R.id.record_content);
        recordBg = (ImageView)findViewById(R.id.record_bg);

        recordAgain.setOnClickListener(this);
        recordSave.setOnClickListener(this);
        recordPlay.setOnClickListener(this);
        recordExit.setOnClickListener(this);
        recordAgain.setOnClickListener(this);
        recordClose.setOnClickListener(this);
    }

    /**
     * The views are bound in onCreate, so call this only after the dialog has been created, for
     * instance after show.
     */
    public void initData(ArrayList<Integer> score){
        this.score = score;
        recordData();
    }

    private void recordData() {
        int count = 0;
        for (Integer item: score) {
            count += item;
        }
        // Integer division truncates: scores of 70, 85 and 90 sum to 245 and average 81, which
        // falls in the top band. An empty list throws ArithmeticException here.
        average = count / score.size();
        recordScore.setText("" + average);

        // The bands are below 60, 60 to 79, and 80 or more.
        if(average < 60){
            recordBg.setBackground(ContextCompat.getDrawable(context,R.drawable.unqualified));
            recordContent.setText("还差一点点就及格了,再试一次吧！");
        } else if(average < 80){
            recordBg.setBackground(ContextCompat.getDrawable(context,R.drawable.qualified));
            recordContent.setText("真厉害,获得良好成就！！");
        } else {
            recordBg.setBackground(ContextCompat.getDrawable(context,R.drawable.excellent));
            recordContent.setText("哇,太棒了,发音太准了！！！");
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, button taps do nothing, and the dialog never dismisses itself.
        if (onButtonClickedListener != null) {
            onButtonClickedListener.onButtonClick(v);
        }
    }

    public interface OnButtonClickedListener{
        void onButtonClick(View view);
    }

    public void setOnButtonClickedListener(OnButtonClickedListener listener){
        this.onButtonClickedListener = listener;
    }
}

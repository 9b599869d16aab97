/*
 * Shows a centered message dialog with a title, body text and cancel/confirm buttons, and reports
 * button presses to an optional OnSureClickListener. The constructors only store the message, the
 * optional labels and the width ratio. onCreate looks up the views through initView, which also
 * applies any non-empty custom labels, so initData only works after onCreate has run. Either
 * button dismisses the dialog first and then calls the listener; the cancel callback receives the
 * type given to the three-argument constructor, or 0 otherwise.
 */
package com.jalriren.cet6.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalriren.cet6.R;

public class MessageDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Button cancel, sure;

    private String message;

    private TextView content, title;

    private String titleName, cancleName, trueName;

    private boolean isCanceledOnTouchOutside = true;

    private OnSureClickListener onSureClickListener;

    private int type;

    /**
     * The dialog width is the screen width times width1/width2: one half for the two-argument
     * constructor and four fifths for the other two.
     */
    private int width1 = 1, width2 = 2;

    public interface OnSureClickListener {
        void onSureClick();

        void onCancelClick(int type);
    }

    public MessageDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    public MessageDialog(Context context, String message, int type) {
        super(context);
        this.context = context;
        this.message = message;
        this.type = type;
        width1 = 4;
        width2 = 5;
    }

    public MessageDialog(Context context, String message, String title, String cancel, String sure) {
        super(context);
        this.context = context;
        this.message = message;
        this.titleName = title;
        this.cancleName = cancel;
        this.trueName = sure;
        width1 = 4;
        width2 = 5;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation); //添加动画
        // The no-title feature is requested before setContentView because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除dialog顶部的蓝色长条
        setContentView(R.layout.message_dialog);
        //获得窗口句柄
        WindowManager manager = ((Activity) context).getWindowManager();
        Display d = manager.getDefaultDisplay(); //为获取屏幕宽、高

        WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值

        //此处可以设置dialog高度、宽度
        p.width = (int) (d.getWidth() * width1 * 1.0 / width2);
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(isCanceledOnTouchOutside);

        initView();

        content.setText(message);
    }

    public void setTouchOutside(boolean isOutside) {
        setCanceledOnTouchOutside(isOutside);
    }

    private void initView() {
        cancel = (Button) findViewById(R.id.message_cancel);
        content = (TextView) findViewById(R.id.message_content);
        sure = (Button) findViewById(R.id.message_sure);
        title = (TextView) findViewById(R.id.message_title);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);

        // A null or empty label keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(this.titleName))
            title.setText(this.titleName);
        if (!TextUtils.isEmpty(this.cancleName))
            cancel.setText(this.cancleName);
        if (!TextUtils.isEmpty(this.trueName))
            sure.setText(this.trueName);

    }

    @Override
    public void onClick(View v) {
        if (v == cancel) {
            dismiss();
            if (onSureClickListener != null) {
                onSureClickListener.onCancelClick(type);
            }
        } else if (v == sure) {
            dismiss();
            if (onSureClickListener != null) {
                onSureClickListener.onSureClick();
            }
        }
    }

    public void setOnSureClickListener(MessageDialog.OnSureClickListener onSureClickListener) {
        this.onSureClickListener = onSureClickListener;
    }

    /**
     * This method needs onCreate to have run first, because content stays null until initView
     * assigns it.
     */
    public void initData(String message) {
        content.setText(message);
    }

}

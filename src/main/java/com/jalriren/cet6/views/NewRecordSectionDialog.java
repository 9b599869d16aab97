/*
 * Asks the user for a start value and an end value in two text fields and hands them to an
 * OnSectionListener. onCreate centers the window at four fifths of the screen width and stops taps
 * outside it from closing it. initView wires both buttons to onClick. Confirm checks both fields
 * when a listener is set, passes the raw strings on, clears the fields and dismisses. Cancel
 * notifies the listener and dismisses.
 */
package com.jalriren.cet6.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalriren.cet6.R;

public class NewRecordSectionDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private OnSectionListener onSectionListener;

    private Button cancle;

    private Button sure;

    private EditText ed1;

    private EditText ed2;

    public interface OnSectionListener {
        void onCancle();
        void onSure(String start, String end);
    }

    public NewRecordSectionDialog(@NonNull Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation); //添加动画
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除dialog顶部的蓝色长条
        setContentView(R.layout.new_record_section_dialog);
        //获得窗口句柄
        WindowManager manager = ((Activity)context).getWindowManager();
        Display d = manager.getDefaultDisplay(); //为获取屏幕宽、高

        WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值

        //此处可以设置dialog高度、宽度
        p.width = (int)(d.getWidth() * 4.0 / 5.0);
        getWindow().setAttributes(p);
        // Taps outside the dialog do not close it, so the typed range is not lost by a stray
        // touch.
        setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        cancle = (Button) findViewById(R.id.new_record_dialog_cancle);
        sure = (Button) findViewById(R.id.new_record_dialog_sure);
        ed1 = (EditText) findViewById(R.id.new_record_dialog_ed_1);
        ed2 = (EditText) findViewById(R.id.new_record_dialog_ed_2);

        cancle.setOnClickListener(this);
        sure.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view == sure) {
            if (this.onSectionListener != null) {
                String str1 = ed1.getText().toString();
                String str2 = ed2.getText().toString();
                // Empty input shows a toast and returns before the dismiss, leaving the dialog
                // open with the typed text intact.
                if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)) {
                    Toast.makeText(context, "区间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The values are passed as the typed strings; no numeric parsing or ordering check
                // happens here.
                this.onSectionListener.onSure(str1, str2);
            }
            // The fields are cleared so the same dialog instance opens empty next time. Without a
            // listener, this happens with no empty check.
            ed1.setText("");
            ed2.setText("");
            dismiss();
        } else if (view == cancle) {
            if (this.onSectionListener != null)
                this.onSectionListener.onCancle();
            dismiss();
        }
    }

    public void setOnSectionListener(OnSectionListener onSectionListener) {
        this.onSectionListener = onSectionListener;
    }

}

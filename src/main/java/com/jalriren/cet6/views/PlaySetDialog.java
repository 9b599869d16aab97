/*
 * Shows a centered, untitled dialog with three radio buttons that choose a player setting for the
 * user identified by uId. Picking a button stores 0, 1 or 2 through
 * SharedPreferencesUtil.setPlayerSet, then notifies the registered OnSureClickListener and closes
 * the dialog. The sure button only notifies the listener and leaves the dialog open. In both cases
 * the listener receives the value set by setType, or 0 if setType was never called, whichever
 * button was picked.
 */
package com.jalriren.cet6.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.SharedPreferencesUtil;

public class PlaySetDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private Button setSure;

    private RadioButton set1;
    private RadioButton set2;
    private RadioButton set3;
    private RadioGroup setBg;

    private String uId;
    private int type;

    private OnSureClickListener onSureClickListener;

    /**
     * The context must be an Activity, since onCreate casts it to get the window manager for
     * sizing.
     */
    public PlaySetDialog(Context context, String uId) {
        super(context);
        this.context = context;
        this.uId = uId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        // The no-title request has to come before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.player_set);
        WindowManager windowmanager = ((Activity) context).getWindowManager();
        final Display display = windowmanager.getDefaultDisplay();
        WindowManager.LayoutParams lp;
        lp = this.getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision: a display 1080 pixels wide gives
        // 1080 * 4 / 5 = 864.
        lp.width = display.getWidth() * 4 / 5; //宽度为屏幕的4/5
        this.getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        set1 = (RadioButton) findViewById(R.id.play_set_1);
        set2 = (RadioButton) findViewById(R.id.play_set_2);
        set3 = (RadioButton) findViewById(R.id.play_set_3);
        setBg = (RadioGroup) findViewById(R.id.play_set_bg);
        setSure = (Button) findViewById(R.id.play_set_sure);
        setBg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (set1.getId() == checkedId) {
                    SharedPreferencesUtil.setPlayerSet(context, 0, uId);
                    // Once the pick is saved, its button is unchecked again, so the stored
                    // preference rather than the radio state carries the setting.
                    set1.setChecked(false);
                } else if (set2.getId() == checkedId) {
                    SharedPreferencesUtil.setPlayerSet(context, 1, uId);
                    set2.setChecked(false);
                } else if (set3.getId() == checkedId) {
                    SharedPreferencesUtil.setPlayerSet(context, 2, uId);
                    set3.setChecked(false);
                }
                // The listener is optional; without one the pick is still saved and the dialog
                // still closes.
                if (onSureClickListener != null) {
                    onSureClickListener.onSure(type);
                }
                dismiss();
            }
        });
        setSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the sure button is registered with this handler, and unlike a radio pick it does
        // not dismiss the dialog.
        if (v == setSure) {
            if (onSureClickListener != null) {
                onSureClickListener.onSure(type);
            }
        }
    }

    public interface OnSureClickListener {
        void onSure(int type);
    }

    /**
     * The listener set here is called both on a radio pick and on the sure button.
     */
    public void setOnSectionListener(OnSureClickListener onSureClickListener) {
        this.onSureClickListener = onSureClickListener;
    }

    public void setType(int type) {
        this.type = type;
    }
}

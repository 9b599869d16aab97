/*
 * Centered dialog that cuts a segment out of the MP3 at path into a new named file. The user
 * enters a start time, end time and name; onClick validates them on the UI thread, then does the
 * slow work on a new thread: CaoZuoMp3Utils turns the file into a data string, derives a list of
 * frame values from it, and cuts the range. Results are posted back through handler so toasts and
 * dismiss run on the thread that built the dialog. setPath must be called before submit is
 * pressed.
 */
package com.jalriren.cet6.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalriren.cet6.R;
import com.jalriren.cet6.utils.CaoZuoMp3Utils;
import com.jalriren.cet6.utils.MusicUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ShearDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button submit;
    private EditText shearStartTimeEd, shearEndTimeEd, shearNameEd;
    private String path;

    /**
     * Created with no Looper argument, so it posts to the thread that constructed the dialog,
     * which must have a Looper.
     */
    Handler handler = new Handler();

    public ShearDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shear_dialog);
        WindowManager wm = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.x = 0;
        lp.y = 0;
        // Integer math: on a 1080-pixel-wide screen the width is 1080 * 4 / 5 = 864.
        lp.width = (int) dm.widthPixels * 4 / 5;
        this.getWindow().setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
        initView();
        initListener();
    }

    private void initView() {
        shearEndTimeEd = (EditText) findViewById(R.id.shear_end_time);
        shearStartTimeEd = (EditText) findViewById(R.id.shear_start_time);
        shearNameEd = (EditText) findViewById(R.id.shear_name);
        submit = (Button) findViewById(R.id.shear_submit);
    }

    private void initListener() {
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submit) {
            final String start = shearStartTimeEd.getText().toString();
            final String end = shearEndTimeEd.getText().toString();
            final String name = shearNameEd.getText().toString();
            // All three fields are required; blank input stops here before any parsing.
            if (TextUtils.isEmpty(end) || TextUtils.isEmpty(start) || TextUtils.isEmpty(name)) {
                Toast.makeText(context, "开始或结束时间或音频名称未填写", Toast.LENGTH_SHORT).show();
            } else {
                final int startTime;
                final int endTime;
                try {
                    // Both times must be whole numbers; input such as "1.5" or "abc" throws and
                    // shows the format toast.
                    startTime = Integer.parseInt(start);
                    endTime = Integer.parseInt(end);
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "时间格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Equal times are rejected too, so start 5 and end 5 fail just as start 10 and end
                // 5 do.
                if (startTime >= endTime) {
                    Toast.makeText(context, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checked on the UI thread so an existing name is refused before the worker
                // starts.
                final File file = new File(MusicUtil.getUserDir() + "剪辑/" + name + ".mp3");
                if (file.exists()) {
                    Toast.makeText(context, "该音频已存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String fenLiData = CaoZuoMp3Utils.fenLiData(path);
                            List<Integer> initMP3Frame = CaoZuoMp3Utils.initMP3Frame(fenLiData);
                            // A null frame list ends the job with a failure toast, and the dialog
                            // stays open.
                            if (initMP3Frame == null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "剪切失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            // Runs on the worker thread; success is posted only after it returns.
                            CaoZuoMp3Utils.CutingMp3(fenLiData, name, initMP3Frame, startTime, endTime);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "剪切成功", Toast.LENGTH_SHORT).show();
                                    dismiss();
                                }
                            });
                        } catch (IOException e) {
                            // An IOException is only logged; no toast is shown and the dialog
                            // stays open.
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }
    }

    public void setPath(String path) {
        this.path = path;
    }
}

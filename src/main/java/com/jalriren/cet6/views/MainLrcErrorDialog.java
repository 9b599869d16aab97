/*
 * A bottom dialog, 5/7 of the screen wide, lets the user report an error in a line of text. Two
 * grids of error-type tags add their labels to, or remove them from, a running content string. On
 * submit, that string and the typed note are posted together with the course id, type and time.
 * initData must set those three values before the user submits. The selections are cleared on
 * cancel and after the server reports success; after a failure they stay so the user can resend.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.FeedbackErrorTypeAdapter;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.UserFedBackListGson;
import com.jalriren.cet6.utils.GsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MainLrcErrorDialog extends Dialog implements View.OnClickListener {


    /**
     * The labels of the two tag grids; each label is also the exact text added to content.
     */
    private String[] enErrors = {"错词", "多词", "漏词"};
    private String[] wdErrors = {"词意", "拼写", "词性", "音标", "断句", "翻译", "其他"};
    private GridView wdGridView, enGridView;
    private FeedbackErrorTypeAdapter wdAdapter, enAdapter;
    private EditText editText;
    private Button cancel, sure;
    private String mId;
    private String lrcType;
    private String time;
    private Context context;
    /**
     * Selected labels in click order, each followed by "、", for example "拼写、词性、".
     */
    private String content = "";

    public MainLrcErrorDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_lrc_error_dialog);
        // The cast assumes an Activity context; any other context throws ClassCastException.
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The multiplication comes first so integer division keeps precision; for example, a width
        // of 1080 gives 5400 / 7 = 771.
        lp.width = (display.getWidth()) * 5 / 7;

        this.getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(true);
        initView();

    }

    private void initView() {
        cancel = (Button) findViewById(R.id.error_cancel);
        sure = (Button) findViewById(R.id.error_submit);
        wdGridView = (GridView) findViewById(R.id.main_lrc_error_wd);
        enGridView = (GridView) findViewById(R.id.main_lrc_error_en);
        editText = (EditText) findViewById(R.id.main_lrc_error_edit);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);

        enAdapter = new FeedbackErrorTypeAdapter(context, enErrors);
        enGridView.setAdapter(enAdapter);
        wdAdapter = new FeedbackErrorTypeAdapter(context, wdErrors);
        wdGridView.setAdapter(wdAdapter);

        enGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // initCheck(position) runs first, and getIsCheck then reads the resulting state to
                // decide whether to append or remove the label.
                enAdapter.initCheck(position);
                if (enAdapter.getIsCheck(position))
                    content += (enAdapter.getItem(position) + "、");
                else {
                    // replace removes every occurrence of the label with its separator, so a tag
                    // is never counted twice after a toggle.
                    content = content.replace(enAdapter.getItem(position) + "、", "");
                }
            }
        });

        wdGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wdAdapter.initCheck(position);
                if (wdAdapter.getIsCheck(position))
                    content += (wdAdapter.getItem(position) + "、");
                else {
                    content = content.replace(wdAdapter.getItem(position) + "、", "");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cancel clears the tags and content but leaves the typed note in editText.
        if (v == cancel) {
            dismiss();
            content = "";
            enAdapter.initcheckErrors();
            wdAdapter.initcheckErrors();
        } else if (v == sure) {
            // Tags come before the typed note; for example, the tag 拼写 and the note "abc" give
            // "拼写、abc". If both are empty, the default "其他" is sent.
            String sendContent = content + editText.getText();
            if (TextUtils.isEmpty(sendContent))
                sendContent = "其他";

            OkHttpUtils.post().url("http://www.app-server.example/api_product/error").addParams("courseid", mId)
                    .addParams("type", lrcType).addParams("times", time)
                    .addParams("content", sendContent)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // On a network failure only a toast is shown; the dialog and the selections
                    // stay for another try.
                    Toast.makeText(context, "反馈信息提交失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    // A body that cannot be parsed gives null and is reported as a failure.
                    RequestResult<UserFedBackListGson> requestResult = GsonUtils
                            .stringToBeanOrNull(response, new TypeToken<RequestResult<UserFedBackListGson>>() {
                            }.getType());
                    if (requestResult == null) {
                        Toast.makeText(context, "反馈信息提交失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only ret "0" counts as success; then the note, the tags and content are
                    // reset before the dialog closes.
                    if ("0".equals(requestResult.ret)) {
                        Toast.makeText(context, "报错信息已提交,谢谢您的反馈", Toast.LENGTH_SHORT).show();
                        content = "";
                        editText.setText("");
                        enAdapter.initcheckErrors();
                        wdAdapter.initcheckErrors();
                        dismiss();
                    } else {
                        // Any other ret shows the server's msg in the toast and keeps the dialog
                        // open.
                        Toast.makeText(context, "反馈信息提交失败," +  requestResult.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * The parameter order is mId, time, lrcType; these fill courseid, times and type in the
     * request sent by the submit button.
     */
    public void initData(String mId, String time, String lrcType) {
        this.mId = mId;
        this.lrcType = lrcType;
        this.time = time;
    }
}

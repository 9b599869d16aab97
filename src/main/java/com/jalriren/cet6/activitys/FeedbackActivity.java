/*
 * Collects error feedback for the item named by the mId, lrcType and time intent extras and posts
 * it to a course service. Two grids of error labels feed one shared edit box: tapping a label
 * appends or strips that label followed by 、, so the box text is what gets sent. Tapping submit
 * posts the box text, or 其他 if the box is empty. The JSON reply then leads either to a failure
 * toast or to a success toast that closes the screen.
 */
package com.jalriren.cet6.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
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

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private GridView enGridView, wdGridView;
    private EditText editText;
    private TextView submit;
    /**
     * The three extras read in onCreate are sent unchanged as courseid, type and times; content
     * holds the latest grid-edited box text.
     */
    private String time, mId, content, lrcType;
    private FeedbackErrorTypeAdapter enAdapter, wdAdapter;

    //此处为错误类型文字内容
    private String[] enErrors = new String[]{"错词", "多词", "漏词"};
    private String[] wdErrors = new String[]{"词意", "拼写", "词性", "音标", "断句", "翻译", "其他"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mId = getIntent().getStringExtra("mId");
        lrcType = getIntent().getStringExtra("lrcType");
        time = getIntent().getStringExtra("time");
        // initView must run before the adapters are attached, because it looks up the grid views
        // and hooks the submit listener.
        initView();
        enAdapter = new FeedbackErrorTypeAdapter(getApplicationContext(), enErrors);
        enGridView.setAdapter(enAdapter);
        wdAdapter = new FeedbackErrorTypeAdapter(getApplicationContext(), wdErrors);
        wdGridView.setAdapter(wdAdapter);
        enGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // initCheck updates the adapter's check state for item i; getIsCheck then tells
                // whether the label should now be in the text.
                enAdapter.initCheck(i);
                content = editText.getText().toString();
                if (enAdapter.getIsCheck(i)) {
                    // Labels go after any typed text, so checking 漏词 when the box holds 错词、 gives
                    // 错词、漏词、.
                    content = content + enAdapter.getItem(i) + "、";
                } else {
                    // Removes every occurrence of the label plus separator, including copies the
                    // user typed; for example, 错词、多词、 with 错词 cleared becomes 多词、.
                    content = content.replace(enAdapter.getItem(i) + "、", "");
                }
                editText.setText(content);
            }
        });
        wdGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Same flow as the upper grid, over the second set of labels.
                wdAdapter.initCheck(i);
                content = editText.getText().toString();
                if (wdAdapter.getIsCheck(i)) {
                    content = content + wdAdapter.getItem(i) + "、";
                } else {
                    content = content.replace(wdAdapter.getItem(i) + "、", "");
                }
                editText.setText(content);
            }
        });
    }

    private void initView() {
        enGridView = (GridView) findViewById(R.id.error_type_grid_view_en);
        wdGridView = (GridView) findViewById(R.id.error_type_grid_view_wd);
        editText = (EditText) findViewById(R.id.feedback_edit);
        submit = (TextView) findViewById(R.id.feedback_submit);
        submit.setOnClickListener(this);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == submit) {
            // The box is read again here, so hand edits made after tapping labels are included.
            String content = editText.getText().toString();
            if (TextUtils.isEmpty(content)) {
                // An empty box still submits, with 其他 as the content.
                content = "其他";
            }
            OkHttpUtils.post().url("http://www.course-service.example/api_product/error")
                    .addParams("courseid", mId)
                    .addParams("type", lrcType)
                    .addParams("times", time)
                    .addParams("content", content)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Toast.makeText(getApplicationContext(), "反馈信息提交失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            RequestResult<UserFedBackListGson> rr = GsonUtils.stringToBeanOrNull(s, new TypeToken<RequestResult<UserFedBackListGson>>() {
                            }.getType());
                            // A null parse result or a missing ret counts as failure and shows no
                            // server message.
                            if (rr == null || rr.ret == null) {
                                Toast.makeText(getApplicationContext(), "反馈信息提交失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Only a ret of "0" counts as success, and the activity then closes;
                            // any other code shows the server's msg.
                            if (rr.ret.equals("0")) {
                                Toast.makeText(getApplicationContext(), "提交成功,谢谢您的反馈", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "反馈信息提交失败," + rr.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
}

/*
 * Shows one subtitle line with its time tag stripped and lets the user post an error report for
 * it, then lists all reports for this course and subtitle type from the server. Submit, delete and
 * the initial load each send a request and pass the reply to showList, which replaces the list and
 * highlights a report whose times equal the line's time tag. The id, lrcType and times fields
 * taken at creation are sent with the requests.
 */
package com.jalriren.cet6.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.UserFedBackAdapter;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.UserFedBackGson;
import com.jalriren.cet6.gson.UserFedBackListGson;
import com.jalriren.cet6.lrc.LrcParser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 歌词纠错：对一句歌词提交错误反馈，下面列出这篇课文已有的反馈（这一句的高亮），可删除。
 * 这一句来自 "lrcContent"（歌词编辑界面，fedBackType 1），或歌词文件 "path" 里第 "index" 句（播放界面）。
 */
public class UserFedBackActivity extends BaseActivity implements View.OnClickListener,
        UserFedBackAdapter.UserFedBackAdapterDeleteOnClickListener {

    private EditText editText;
    private TextView submit;
    private UserFedBackAdapter adapter;
    private List<UserFedBackGson> fedBacks = new ArrayList<>();
    private String id, lrcType, times;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fed_back);
        id = getIntent().getStringExtra("id");
        lrcType = getIntent().getStringExtra("lrcType");
        String line;
        // Type 1 takes the line directly from the intent; any other value reads it from the file
        // at path by index.
        if (getIntent().getIntExtra("fedBackType", 0) == 1) {
            line = getIntent().getStringExtra("lrcContent");
        } else {
            line = getLrcLine(getIntent().getStringExtra("path"), getIntent().getIntExtra("index", 0));
        }
        // The time tag is sent with each report and compared with each report's times to pick the
        // highlighted row.
        times = LrcParser.getHeaderContent(line);
        ((TextView) findViewById(R.id.user_fed_back_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.user_fed_back_lrc)).setText(LrcParser.getBodyContent(line));
        editText = (EditText) findViewById(R.id.user_fed_back_edit);
        submit = (TextView) findViewById(R.id.user_fed_back_submit);
        submit.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.user_fed_back_list);
        adapter = new UserFedBackAdapter(getApplicationContext(), fedBacks);
        adapter.setUserFedBackAdapterDeleteOnClickListener(this);
        listView.setAdapter(adapter);
        getFedBack();
    }

    /**
     * 歌词文件里第 index 句带时间的歌词（原样，含时间标签），没有时为 ""
     */
    private static String getLrcLine(String path, int index) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Whether a file at the same path plus .tmp exists is passed on as the flag to
        // getUserEditLrc.
        List<String> lines = LrcParser.getUserEditLrc(path, new File(path + ".tmp").exists());
        if (lines == null) {
            return "";
        }
        int i = 0;
        for (String l : lines) {
            String head = LrcParser.getHeaderContent(l);
            // Only lines whose header converts to a non-negative time are counted, and because of
            // the && the counter advances only for them; if the first line is a tag with a
            // negative time and index is 1, the third line is returned.
            if (LrcParser.convertTime(head) >= 0 && i++ == index) {
                return l;
            }
        }
        return "";
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == submit) {
            String content = editText.getText().toString().trim();
            // Input is trimmed first, so text of only spaces counts as empty and sends nothing.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(getApplicationContext(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            OkHttpUtils.post().url("http://www.course-service.example/api_product/error")
                    .addParams("courseid", id)
                    .addParams("type", lrcType)
                    .addParams("times", times)
                    .addParams("content", content)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Toast.makeText(getApplicationContext(), "反馈信息提交失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            // The box is cleared only when the server reports success, so a
                            // rejected report stays for another try.
                            if (showList(s)) {
                                editText.setText("");
                                Toast.makeText(getApplicationContext(), "提交成功,谢谢您的反馈", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    public void delete(int position) {
        OkHttpUtils.post().url("http://www.course-service.example/api_product/delerror")
                .addParams("id", fedBacks.get(position).getId())
                .addParams("courseid", id)
                .addParams("type", lrcType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(getApplicationContext(), "删除失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        // The reply is handled as a list reply, the same as after a submit.
                        showList(s);
                    }
                });
    }

    /**
     * 这篇课文（这种歌词）已有的反馈
     */
    private void getFedBack() {
        OkHttpUtils.get().url("http://www.course-service.example/api_product/errorlist")
                .addParams("id", id)
                .addParams("type", lrcType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        showList(s);
                    }
                });
    }

    /**
     * 显示回复里的反馈列表，这一句的反馈高亮；回复失败时提示原因
     */
    private boolean showList(String s) {
        RequestResult<UserFedBackListGson> rr = new Gson().fromJson(s, new TypeToken<RequestResult<UserFedBackListGson>>() {
        }.getType());
        // Any ret other than the string 0 counts as failure; the server's message is shown and the
        // list is left as is.
        if (!"0".equals(rr.ret)) {
            Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        // A missing data or list becomes an empty list, which clears the screen.
        fedBacks = rr.data == null || rr.data.list == null ? new ArrayList<UserFedBackGson>() : rr.data.list;
        int position = -1;
        // Searching from the end means the last match in list order wins; with matches at indexes
        // 1 and 3, position is 3. It stays -1 when times is empty or nothing matches.
        for (int i = fedBacks.size() - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(times) && times.equals(fedBacks.get(i).getTimes())) {
                position = i;
                break;
            }
        }
        adapter.initData(fedBacks, position);
        return true;
    }
}

/*
 * Shows the current user's study records as a paged list fetched from the server, and reopens a
 * tapped record in RecommendActivity. onCreate reads the user id, wires the views and swipe
 * listeners, attaches the adapter to the shared studyRecordEntities list and requests page 1.
 * Pull-to-refresh clears that list and starts again at page 1, and load-more asks for the next
 * page. Each response either appends to the list or moves page back so that the same page can be
 * requested again. A tap goes ahead only when both the lyric data and the audio file exist on the
 * device.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.StudyRecordAdapter;
import com.jalriren.cet6.entity.StudyRecordEntity;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.StudyRecordGson;
import com.jalriren.cet6.lrc.LrcParser;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.SwipeRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class StudyRecordActivity extends BaseActivity {

    private ListView listView;

    /**
     * One-based number of the page to request; it is raised before a load-more and lowered again
     * when that load fails or comes back empty.
     */
    private int page = 1;
    private String uId;

    /**
     * Holds every page loaded so far; refresh clears it, responses append to it, and the same list
     * is handed to the adapter.
     */
    private List<StudyRecordEntity> studyRecordEntities = new ArrayList<>();
    private StudyRecordAdapter adapter;

    private SwipeRefreshView swipeRefreshView;

    /**
     * Page size sent as "ps", so each request asks for up to 25 records.
     */
    private int ps = 25;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_record);
        // Sent as the "uid" parameter on every records request.
        uId = getIntent().getStringExtra("uId");
        initView();
        initSwipRefresh();
        // The adapter has to exist before any load, because both the response handler and the
        // refresh listener call into it.
        adapter = new StudyRecordAdapter(studyRecordEntities, getApplicationContext());
        listView.setAdapter(adapter);
        getStudyRecords();
        title.setText("学习记录");
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.study_record_list_view);
        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.study_record_swipe_refresh);
        title = (TextView) findViewById(R.id.base_title);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudyRecordEntity studyRecordEntity = (StudyRecordEntity) adapter.getItem(position);
                String mId = studyRecordEntity.getCid();
                String title = studyRecordEntity.getCourse_name();

                // Built from the record's unit id, cid and course name; for example unit "3", cid
                // "12" and name "Lesson" give the user dir plus "down/3/12/Lesson.mp3".
                String musicPath = MusicUtil.getUserDir() + "down/" +
                        studyRecordEntity.getUnit_id() + "/" + mId + "/" + title + ".mp3";
                // Only a result of -1 goes on to the audio file check; any other value gets the
                // same "not downloaded" toast as a missing mp3.
                if(LrcParser.checkLrcDown(title,mId) != -1){
                    Toast.makeText(getApplicationContext(),"该设备未下载此教材数据，请重新选择该教材学习",Toast.LENGTH_SHORT).show();
                }else {
                    File file = new File(musicPath);

                    if (!file.exists()) {
                        Toast.makeText(getApplicationContext(), "该设备未下载此教材数据，请重新选择该教材学习", Toast.LENGTH_SHORT).show();
                    } else {
                        // qid is split into two-character parts, so "0107" gives pId "01" and qId
                        // "07", and the question name is looked up by "0107"; a qid shorter than
                        // four characters makes substring throw. The server's "no" is one-based,
                        // so "1" becomes jump position 0.
                        String dId = studyRecordEntity.getQid();
                        String pId = dId.substring(0, 2);
                        String qId = dId.substring(2, 4);
                        startRecommendActivity(mId, title, musicPath,
                                Utils.getQuestionName(pId + qId), pId, qId,
                                Integer.parseInt(studyRecordEntity.getNo()) - 1);
                    }
                }
            }
        });
    }

    private void startRecommendActivity(String mId, String title, String musicPath, String titles,
                                        String pIds, String qIds, int jumpPosition) {
        Intent intent = new Intent(getApplicationContext(), RecommendActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("musicTitle", title);
        intent.putExtra("musicPath", musicPath);
        intent.putExtra("titles", titles);
        intent.putExtra("pIds", pIds);
        intent.putExtra("qIds", qIds);
        intent.putExtra("jumpPosition", jumpPosition);
        startActivity(intent);
    }

    public void OnBack(View view) {
        finish();
    }

    private void initSwipRefresh() {
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page and emptying the list before the request makes page 1 replace
                // the rows instead of being appended to them.
                page = 1;
                studyRecordEntities.clear();
                adapter.setStudyRecordEntities(studyRecordEntities);
                getStudyRecords();
            }
        });

        swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                page++;
                getStudyRecords();
            }
        });
    }

    private void getStudyRecords() {
        OkHttpUtils.get().url("http://www.study-server.example/api_user/question")
                .addParams("uid", uId)
                .addParams("p", String.valueOf(page))
                .addParams("ps", String.valueOf(ps))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both the refresh and load-more indicators are cleared whichever gesture started
                // the request.
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setLoading(false);
                // Stepping back keeps the next load-more on the page that failed, and the floor
                // keeps page at 1 or above.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setLoading(false);
                Gson gson = new Gson();
                Type type = new TypeToken<RequestResult<StudyRecordGson>>() {
                }.getType();
                RequestResult<StudyRecordGson> requestResult = gson.fromJson(response, type);
                // Only ret "0" counts as success; any other value shows the server's msg and the
                // page number is stepped back.
                if (requestResult.ret.equals("0")) {
                    // A null list is read as no further records, and page is stepped back so a
                    // later load-more asks for this page number again.
                    if (requestResult.data.list == null) {
                        Toast.makeText(getApplicationContext(), "没有更多的记录了", Toast.LENGTH_SHORT).show();
                        page--;
                    } else {
                        // New rows are appended to the shared list, which is then passed to the
                        // adapter again so it redraws.
                        studyRecordEntities.addAll(requestResult.data.list);
                        adapter.setStudyRecordEntities(studyRecordEntities);
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

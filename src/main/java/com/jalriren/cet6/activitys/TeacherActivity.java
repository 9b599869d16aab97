/*
 * Lets the user pick teachers from two paged server lists, the user's own teachers and all
 * teachers (optionally filtered by name), and then submit the picks. Both adapters share
 * myTeacherIds, the set of selected teacher ids. A tap in either list toggles one id and refreshes
 * both adapters so the marks match in both lists. isMyTeacher records which of the two swipe
 * containers is visible; the tab buttons, a search result and a finished submit all switch it. A
 * search returns a name that restarts the all-teachers list with that filter. Submit posts the
 * selected ids joined by commas and then reloads the user's teachers from page 1.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.TeacherAdapter;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.TeacherGson;
import com.jalriren.cet6.onlinemall.SearchGradeActivity;
import com.jalriren.cet6.utils.RequestCodeUtils;
import com.jalriren.cet6.utils.RequestStringCallback;
import com.jalriren.cet6.utils.TeacherUtil;
import com.jalriren.cet6.utils.UserUtil;
import com.jalriren.cet6.views.SwipeRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

public class TeacherActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;

    private ListView myTeacherListView;
    private ListView allTeacherListView;

    private String uid;
    private int myTeacherPage = 1;
    private int allTeacherPage = 1;

    private TeacherAdapter myTeacherAdapter;
    private TeacherAdapter allTeacherAdapter;

    private Button submit;
    private Button myTeacher;
    private Button allTeacher;
    private TextView search;

    /**
     * False at start; it is true while the my-teachers panel is shown, and each switch flips it
     * only when the other panel was showing.
     */
    private boolean isMyTeacher;

    /**
     * Shared selection passed to both adapters and handed to them again after each change; as a
     * set it ignores duplicate ids, and every id loaded by getMyTeachers is added, so the user's
     * current teachers start selected.
     */
    private HashSet<String> myTeacherIds = new HashSet<>();

    private SwipeRefreshView swipeRefreshView;
    private SwipeRefreshView mySwipeRefreshView;

    /**
     * Name filter for the all-teachers request; null or empty means no filter, a search result
     * sets it and a pull-to-refresh clears it.
     */
    private String searchName;

    private List<TeacherUtil> myTeacherUtils = new ArrayList<>();
    private List<TeacherUtil> allTeacherUtils = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);
        initView();
        uid = UserUtil.getCurrentUserId(getApplicationContext());

        // Both adapters receive the same myTeacherIds set, which is what lets a tap in either list
        // mark the row in both.
        myTeacherAdapter = new TeacherAdapter(getApplicationContext(), myTeacherUtils, myTeacherIds);
        myTeacherListView.setAdapter(myTeacherAdapter);

        allTeacherAdapter = new TeacherAdapter(getApplicationContext(), allTeacherUtils, myTeacherIds);
        allTeacherListView.setAdapter(allTeacherAdapter);

        setSwipeRefreshViewListener();

        // Both lists are requested at start, even though only one panel is visible at a time.
        getMyTeachers();
        getAllTeachers();
    }

    private void initView() {
        back = (ImageButton) findViewById(R.id.teacher_back);
        myTeacherListView = (ListView) findViewById(R.id.my_teacher_list_view);
        allTeacherListView = (ListView) findViewById(R.id.all_teacher_list_view);
        search = (TextView) findViewById(R.id.teacher_search);
        submit = (Button) findViewById(R.id.teacher_submit);
        myTeacher = (Button) findViewById(R.id.my_teacher);
        allTeacher = (Button) findViewById(R.id.all_teacher);

        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.teacher_swipe_refresh);
        mySwipeRefreshView = (SwipeRefreshView) findViewById(R.id.my_teacher_swipe_refresh);

        submit.setOnClickListener(this);
        search.setOnClickListener(this);
        back.setOnClickListener(this);
        myTeacher.setOnClickListener(this);
        allTeacher.setOnClickListener(this);

        myTeacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is used as a teacher id string; a tap removes it from the
                // selection if present and adds it otherwise.
                if (myTeacherIds.contains(myTeacherAdapter.getItem(position))) {
                    myTeacherIds.remove(myTeacherAdapter.getItem(position));
                } else {
                    myTeacherIds.add((String) myTeacherAdapter.getItem(position));
                }
                myTeacherAdapter.initMyTeacherIds(myTeacherIds);
                myTeacherAdapter.notifyDataSetChanged();

                allTeacherAdapter.initMyTeacherIds(myTeacherIds);
                allTeacherAdapter.notifyDataSetChanged();
            }
        });

        allTeacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same toggle as the my-teachers list, so a teacher can be picked from either list
                // with the same effect.
                if (myTeacherIds.contains(allTeacherAdapter.getItem(position))) {
                    myTeacherIds.remove(allTeacherAdapter.getItem(position));
                } else {
                    myTeacherIds.add((String) allTeacherAdapter.getItem(position));
                }

                myTeacherAdapter.initMyTeacherIds(myTeacherIds);
                myTeacherAdapter.notifyDataSetChanged();

                allTeacherAdapter.initMyTeacherIds(myTeacherIds);
                allTeacherAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setSwipeRefreshViewListener() {
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing all teachers also drops the search filter, so the list returns to the
                // unfiltered results.
                allTeacherPage = 1;
                allTeacherUtils.clear();
                searchName = null;
                getAllTeachers();
            }
        });

        swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Neither getAllTeachers nor getMyTeachers steps the page back on an error or an
                // empty page, so after one of those the next load-more asks for the following page
                // number.
                allTeacherPage++;
                getAllTeachers();
            }
        });

        mySwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                myTeacherPage = 1;
                myTeacherUtils.clear();
                getMyTeachers();
            }
        });

        mySwipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                myTeacherPage++;
                getMyTeachers();
            }
        });
    }

    /**
     * Asks for page myTeacherPage with 25 teachers per page. A ret of "0" with a non-empty list
     * appends the rows, marks their ids as selected and pushes the data to both adapters. The
     * swipe indicators are cleared after every outcome.
     */
    private void getMyTeachers() {
        String url = "http://www.study-server.example/api_user/myteacher";
        GetBuilder getBuilder = OkHttpUtils.get().url(url);
        getBuilder.addParams("p", Integer.toString(myTeacherPage))
                .addParams("ps", "25");
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                mySwipeRefreshView.setRefreshing(false);
                mySwipeRefreshView.setLoading(false);
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                RequestResult rr = gson.fromJson(response, new TypeToken<RequestResult<TeacherGson>>() {
                }.getType());
                if (rr.ret.equals("0")) {
                    TeacherGson teacherGson = (TeacherGson) rr.data;
                    if (teacherGson.list != null && teacherGson.list.size() > 0) {
                        myTeacherUtils.addAll(teacherGson.list);
                        // Walks the whole accumulated list, not just the new page; ids that are
                        // already present are ignored by the set.
                        for (TeacherUtil teacherUtil : myTeacherUtils){
                            myTeacherIds.add(teacherUtil.getId());
                        }
                        myTeacherAdapter.initData(myTeacherUtils);
                        myTeacherAdapter.initMyTeacherIds(myTeacherIds);
                        myTeacherAdapter.notifyDataSetChanged();
                        allTeacherAdapter.initMyTeacherIds(myTeacherIds);
                        allTeacherAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Any ret other than "0" is read as being past the last page; on page 1
                    // nothing is shown.
                    if (myTeacherPage != 1) {
                        Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    }
                }
                myTeacherAdapter.notifyDataSetChanged();
                mySwipeRefreshView.setRefreshing(false);
                mySwipeRefreshView.setLoading(false);
            }
        });
    }

    private void getAllTeachers() {
        String url = "http://www.study-server.example//api_user/teacher";
        GetBuilder getBuilder = OkHttpUtils.get().url(url);
        getBuilder.addParams("p", Integer.toString(allTeacherPage))
                .addParams("ps", "25");
        // realname is sent only for a non-empty name, so a cleared filter returns every teacher.
        if (!TextUtils.isEmpty(searchName)) {
            getBuilder.addParams("realname", searchName);
        }
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setLoading(false);
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult rr = new Gson().fromJson(response,
                        new TypeToken<RequestResult<TeacherGson>>() {
                        }.getType());
                if (rr.ret.equals("0")) {
                    TeacherGson teacherGson = (TeacherGson) rr.data;
                    // Unlike the my-teachers response, these rows are only listed; their ids are
                    // not added to the selection.
                    if (teacherGson.list != null && teacherGson.list.size() > 0) {
                        allTeacherUtils.addAll(teacherGson.list);
                        allTeacherAdapter.initData(allTeacherUtils);
                    }
                } else {
                    if (allTeacherPage != 1) {
                        Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    }
                }
                allTeacherAdapter.notifyDataSetChanged();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setLoading(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tab buttons act only when the other panel is showing. A list is fetched on switching
        // only when it is still empty, so pages that are already loaded are kept.
        if (v == myTeacher) {
            if (!isMyTeacher) {
                myTeacher.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                allTeacher.setBackground(null);
                isMyTeacher = !isMyTeacher;
                mySwipeRefreshView.setVisibility(View.VISIBLE);
                swipeRefreshView.setVisibility(View.GONE);
                if(myTeacherUtils.size() == 0){
                    myTeacherPage = 1;
                    getMyTeachers();
                }
            }
        } else if (v == allTeacher) {
            if (isMyTeacher) {
                allTeacher.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                myTeacher.setBackground(null);
                isMyTeacher = !isMyTeacher;
                mySwipeRefreshView.setVisibility(View.GONE);
                swipeRefreshView.setVisibility(View.VISIBLE);
                if(allTeacherUtils.size() == 0){
                    allTeacherPage = 1;
                    getAllTeachers();
                }
            }
        } else if (v == submit) {
            submitTeacher();
        } else if (v == back) {
            this.finish();
        } else if (v == search) {
            Intent intent = new Intent(getApplicationContext(), SearchGradeActivity.class);
            // searchType 1 is passed to the search screen as an extra.
            intent.putExtra("searchType", 1);
            // HotTeacherSearchCode is both the request code here and the result code checked in
            // onActivityResult, and both must match for a search to apply.
            startActivityForResult(intent, RequestCodeUtils.HotTeacherSearchCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is read only when both codes match; its "name" extra becomes the filter.
        if (requestCode == RequestCodeUtils.HotTeacherSearchCode && resultCode == RequestCodeUtils.HotTeacherSearchCode) {
            searchName = data.getStringExtra("name");
            // A search result always lands on the all-teachers panel, switching to it when the
            // my-teachers panel is showing, and the list is then reloaded from page 1 with the new
            // filter.
            if(isMyTeacher){
                allTeacher.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                myTeacher.setBackground(null);
                isMyTeacher = !isMyTeacher;
                mySwipeRefreshView.setVisibility(View.GONE);
                swipeRefreshView.setVisibility(View.VISIBLE);
            }
            allTeacherPage = 1;
            allTeacherUtils.clear();
            getAllTeachers();
        }
    }

    private void submitTeacher() {
        // Joins the selected ids with commas and then drops the trailing comma, so {"a","b"} gives
        // "a,b," and then "a,b". An empty selection sends "". The order follows the set's
        // iteration, not the order of the taps.
        String id = "";
        for (String s : myTeacherIds) {
            id = id + s + ",";
        }
        if (id.length() > 1) {
            id = id.substring(0, id.length() - 1);
        }

        String url = "http://www.study-server.example/api_user/update";
        PostFormBuilder gb = OkHttpUtils.post().url(url);
        gb.addParams("teacher", id);
        gb.build().execute(new RequestStringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String json, int id) {
                // The response body is not inspected; after any response the my-teachers panel is
                // shown and reloaded from page 1 to show what the server now holds.
                if(!isMyTeacher) {
                    myTeacher.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
                    allTeacher.setBackground(null);
                    isMyTeacher = !isMyTeacher;
                    swipeRefreshView.setVisibility(View.GONE);
                    mySwipeRefreshView.setVisibility(View.VISIBLE);
                }
                myTeacherPage = 1;
                myTeacherUtils.clear();
                getMyTeachers();
            }
        });
    }
}

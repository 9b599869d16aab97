/*
 * Shows a paged leaderboard for one course and lets the user switch between six ranking periods
 * from a drop-down on the title. onCreate reads the course id, type and jumpType from the
 * launching Intent, builds the views and the loading dialog, then loads page 1. Pull-to-refresh,
 * load-more and a period change all update the shared page, selectPosition and
 * friendScoreSortUtils fields before calling getScoreSort. Its callback appends the returned rows
 * and hands the whole list to the adapter. The two jump buttons close the screen and return
 * RESULT_OK with an int "type" extra of 0 or 1.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.MyScoreSortAdapter;
import com.jalriren.cet6.gson.FriendScoreSortGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.utils.FriendScoreSortUtil;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.DragFloatActionButton;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.QuestionPopMenu;
import com.jalriren.cet6.views.SwipeRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 单个排行榜界面
 */
public class SingleScoreActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshView swipeRefreshView;
    private MyScoreSortAdapter adapter;
    /**
     * 1-based page number. Refresh and a period change reset it to 1, and load-more increments it
     * before each request.
     */
    private int page = 1;
    /**
     * Rows gathered across all loaded pages. It stays null until the first successful response, so
     * every clearing path checks for null first.
     */
    private List<FriendScoreSortUtil> friendScoreSortUtils;
    private TextView allSort;
    private Button jump1, jump2;
    private DragFloatActionButton help;
    private ListView listView;
    private LoadingDialog loadingDialog;
    private int jumpType;//0 隐藏跳转按钮  1 显示
    private String musicName;
    private String uId;
    private String type;
    private String cId;
    private TextView title;
    private QuestionPopMenu questionPopMenu;
    /**
     * Index into both typeNames and types. It starts at 0 to match the popup's initial selection
     * of 0.
     */
    private int selectPosition;
    /**
     * Labels shown in the popup and on the title, kept parallel to types.
     */
    private String[] typeNames = new String[]{"本课排行榜", "今日排行榜", "昨日排行榜", "上周排行榜", "上月排行榜", "总排行榜"};
    /**
     * The value sent as "stype" for each label. For example, selectPosition 1 shows "今日排行榜" and
     * sends stype "4".
     */
    private int[] types = new int[]{0, 4, 2, 1, 3, 5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_score);
        // type and cId are passed unchanged as request parameters. type is also trimmed for the
        // share action.
        type=getIntent().getStringExtra("type");
        cId=getIntent().getStringExtra("cId");
        jumpType = getIntent().getIntExtra("jumpType", 0);
        // musicName and uId are used only when starting the share and help screens.
        musicName= SharedPreferencesUtil.getUserStartClassMp3Name(getApplicationContext());
        uId = MusicApplication.instance.getUserInfo().getUid();
        // initView must run before the listeners and the adapter are set, because they need the
        // looked-up views.
        initView();
        setSwipeRefreshViewListener();
        adapter=new MyScoreSortAdapter(getApplicationContext(),friendScoreSortUtils);
        listView.setAdapter(adapter);
        allSort.setText("分享");
        // The dialog must exist before getScoreSort, which calls show() on it first.
        initLoaderDialog();
        getScoreSort();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.score_single_swipe_refresh);
        listView = (ListView) findViewById(R.id.score_single_list_view);
        allSort = (TextView) findViewById(R.id.single_all_score_sort);
        LinearLayout jumpBg = (LinearLayout) findViewById(R.id.single_score_jump_bg);
        jump1 = (Button) findViewById(R.id.single_score_jump1);
        jump2 = (Button) findViewById(R.id.single_score_jump2);
        help = (DragFloatActionButton) findViewById(R.id.score_single_help);
        title = (TextView) findViewById(R.id.base_title);
        title.setText("排行榜");
        title.setOnClickListener(this);
        allSort.setOnClickListener(this);
        jump1.setOnClickListener(this);
        jump2.setOnClickListener(this);
        help.setOnClickListener(this);
        // Any jumpType other than 0 or 1 leaves the layout's own visibility as it is.
        if (jumpType == 0) {
            jumpBg.setVisibility(View.GONE);
        } else if (jumpType == 1) {
            jumpBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取排行榜
     */
    private void getScoreSort() {
        // The dialog cannot be cancelled, so it stays up until one of the two callbacks dismisses
        // it.
        loadingDialog.show();
        // Each request asks for 25 rows per page.
        int ps = 25;
        OkHttpUtils.get()
                .url("http://api.quizapp.example/api_question/rank")
                .addParams("cid", cId)
                .addParams("type", type)
                .addParams("stype", String.valueOf(types[selectPosition]))
                .addParams("p", String.valueOf(page))
                .addParams("ps", String.valueOf(ps))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both the refresh and the load-more indicators are stopped, whichever
                        // gesture started the request.
                        loadingDialog.dismiss();
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        loadingDialog.dismiss();
                        swipeRefreshView.setRefreshing(false);
                        swipeRefreshView.setLoading(false);
                        Gson gson = new Gson();
                        RequestResult<FriendScoreSortGson> requestResult = gson.fromJson(response, new TypeToken<RequestResult<FriendScoreSortGson>>() {
                        }.getType());
                        // A ret of "0" means success. Any other value shows the generic network
                        // error toast.
                        if (requestResult.ret.equals("0")) {
                            if (friendScoreSortUtils == null)
                                friendScoreSortUtils = new ArrayList<>();
                            // An empty page 1 shows an empty list with no message. An empty later
                            // page shows the "last page" toast.
                            if (requestResult.data.user == null || requestResult.data.user.size() == 0) {
                                if (page != 1)
                                    Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
                            } else {
                                friendScoreSortUtils.addAll(requestResult.data.user);
                                // The adapter always receives the full accumulated list, not only
                                // the new rows.
                                adapter.initData(friendScoreSortUtils);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 加载框初始化
     */
    private void initLoaderDialog() {
        loadingDialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    /**
     * SwipeRefreshView的监听器
     */

    private void setSwipeRefreshViewListener() {
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset the page before clearing, so the request that follows fetches page 1 into
                // an empty list.
                page = 1;
                if (friendScoreSortUtils != null) {
                    friendScoreSortUtils.clear();
                    adapter.initData(friendScoreSortUtils);
                }
                getScoreSort();
            }
        });
        swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the next page, and its rows are appended after the existing
                // ones.
                page++;
                getScoreSort();
            }
        });
    }

    /**
     * 返回
     */
    public void OnBack(View view) {
        finish();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        if (view == allSort) {
            // Drops the last character of type before looking up the question name. For example,
            // "abc1" becomes "abc".
            StartIntentConfig.startToMainShareIntent(getApplicationContext(), musicName, Utils.getQuestionName(type.substring(0, type.length() - 1)), cId, uId, 1, 3,0);
        } else if (view == jump1) {
            Intent intent = new Intent();
            // The caller reads the int "type" extra to tell which jump button was pressed.
            intent.putExtra("type", 0);
            setResult(RESULT_OK, intent);
            finish();
        } else if (view == jump2) {
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            setResult(RESULT_OK, intent);
            finish();
        } else if (view == help) {
            StartIntentConfig.startToExplainActivity(this,uId,"-1","03");
        } else if (view == title) {
            // The popup is built once and reused on later taps. Its content is measured up front
            // so the drop-down has a size before it is first shown.
            if (questionPopMenu == null) {
                questionPopMenu = new QuestionPopMenu(getApplicationContext(), typeNames, 0);
                questionPopMenu.setMenuCallBack(new QuestionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int position) {
                        // Picking the period that is already selected does nothing, so no request
                        // is repeated.
                        if (selectPosition != position) {
                            selectPosition = position;
                            title.setText(typeNames[selectPosition]);
                            if(friendScoreSortUtils!=null) {
                                friendScoreSortUtils.clear();
                                adapter.initData(friendScoreSortUtils);
                            }
                            page = 1;
                           getScoreSort();
                        }
                    }
                });
                questionPopMenu.getContentView().measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()), Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }
            // Anchored below the title and aligned to its start edge.
            PopupWindowCompat.showAsDropDown(questionPopMenu, view, 0, 0, Gravity.START);
        }
    }
}

/*
 * Shows live streams in a ListView whose header holds a banner, with a horizontal category list
 * above it, all loaded over HTTP as JSON. On create it fetches the categories and the banner at
 * the same time. The category response then loads page 1 of the first category. Pull-to-refresh
 * reloads the banner and page 1, and load-more fetches the next page and appends it. Refresh,
 * load-more and category taps all share categoryUtils, selectPosition and page. Tapping a stream
 * fetches its details and either shows a toast or opens LivePlayActivity with the play URL.
 */
package com.jalriren.cet6.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.LiveClassifyAdapter;
import com.jalriren.cet6.adapter.LiveListAdapter;
import com.jalriren.cet6.gson.CategoryGson;
import com.jalriren.cet6.gson.LiveBannerGson;
import com.jalriren.cet6.gson.LiveDetailsGson;
import com.jalriren.cet6.gson.LiveListGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.utils.CategoryUtil;
import com.jalriren.cet6.utils.LiveBannerUtil;
import com.jalriren.cet6.utils.LiveDetailsUtil;
import com.jalriren.cet6.utils.LiveUtil;
import com.jalriren.cet6.views.BannerImageLoader;
import com.jalriren.cet6.views.MyRecyclerView;
import com.jalriren.cet6.views.SwipeRefreshView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LiveActivity extends BaseActivity implements LiveClassifyAdapter.OnItemClickListener {

    /**
     * Inflated in onCreate before initView, because initView looks up the banner inside it.
     */
    private View headView;

    private MyRecyclerView classifyRecycleView;//分类
    private LiveClassifyAdapter liveClassifyAdapter;//分类布局
    private List<CategoryUtil> categoryUtils;//分类类别
    private SwipeRefreshView swipeRefreshLayout;//刷新控件
    private ListView liveListView;//直播列表View
    private LiveListAdapter liveListAdapter;//直播列表适配器
    private List<LiveUtil> liveUtils;//直播列表
    /**
     * Index into categoryUtils; refresh and load-more read it to choose the category id, and it
     * stays 0 until a category is tapped.
     */
    private int selectPosition;//当前选中的分类位置
    /**
     * 1-based page sent as the "p" parameter. It is reset to 1 when categories load, on refresh
     * and on a category tap, and it is raised by load-more.
     */
    private int page = 1;//分页 加载页数

    private Banner liveBanner;//Banner
    private List<LiveBannerUtil> liveBannerUtils;//Banner
    /**
     * Starts empty so the banner can start before any data arrives; each banner response replaces
     * it with a new list.
     */
    private List<String> bannerPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        // Must come before initView; otherwise headView is null and the banner lookup in initView
        // throws.
        headView = View.inflate(this, R.layout.live_activity_head, null);//加载头布局

        initView();//初始化View及监听

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//分类列表水平显示
        classifyRecycleView.setLayoutManager(linearLayoutManager);
        // categoryUtils is still null at this point; the adapter is filled later through initData
        // when the category request succeeds.
        liveClassifyAdapter = new LiveClassifyAdapter(categoryUtils, this.getApplicationContext(), 0, this);
        classifyRecycleView.setAdapter(liveClassifyAdapter);

        //直播列表填充
        liveListView.addHeaderView(headView);//先将headView添加到listview中
        // liveUtils is also null here until the first list response; the header added just above
        // shifts every row position by one.
        liveListAdapter = new LiveListAdapter(this.getApplicationContext(), liveUtils);
        liveListView.setAdapter(liveListAdapter);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so a tapped row at position n is adapter item n-1; for
                // example, the first stream arrives as position 1 and reads item 0.
                final LiveUtil liveUtil = (LiveUtil) liveListAdapter.getItem(position - 1);
                // The list entry only supplies the id; whether the stream can be played is decided
                // from the fetched details.
                OkHttpUtils.get().url("http://www.live-service.example/api_live/view")
                        .addParams("id", liveUtil.getLid())
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<LiveDetailsGson> rr = new Gson().fromJson(response, new TypeToken<RequestResult<LiveDetailsGson>>() {
                        }.getType());
                        // A ret of "0" means success; any other value falls to the error toast.
                        if (rr.ret.equals("0")) {
                            LiveDetailsUtil liveDetailsUtil = rr.data.live;
                            // State "0" means the stream has not started. Any other state opens
                            // the player, passing the play URL under the "path" extra that
                            // LivePlayActivity reads.
                            if ("0".equals(liveDetailsUtil.getState())) {
                                Toast.makeText(getApplicationContext(), "直播还未开始", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), LivePlayActivity.class);
                                intent.putExtra("path", liveDetailsUtil.getPlay_url());
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        //初始化并填充轮播填充
        liveBanner.setBannerStyle(0);
        liveBanner.setImageLoader(new BannerImageLoader());
        // The banner is started with the empty list; initBanner later swaps in real pictures
        // through update.
        liveBanner.setImages(bannerPaths);
        liveBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        liveBanner.start();

        //从网络中获取分类和轮播的信息
        initLiveCategory();
        // Runs alongside initLiveCategory; the list request is chained from the category response,
        // so the list waits for categories but not for the banner.
        initBanner();
    }

    private void initView() {
        classifyRecycleView = (MyRecyclerView) findViewById(R.id.live_classify_list);


        liveListView = (ListView) findViewById(R.id.live_list);
        liveBanner = (Banner) headView.findViewById(R.id.live_banner);

        swipeRefreshLayout = (SwipeRefreshView) findViewById(R.id.live_swipe_refresh_layout);
        // Set here so the refresh and load gestures are wired before any data is requested.
        setSwipeRefreshViewListener();
    }

    private void setSwipeRefreshViewListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the request, because initLiveList reads page when it builds the
                // query.
                page = 1;//初始化page
                initBanner();//重新获取banner数据
                // Without categories there is no cid to ask for, so the spinner is stopped at
                // once; the banner is still refetched.
                if (categoryUtils == null) {//分类尚未加载
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // True makes the response replace the current list instead of appending to it.
                initLiveList(true, categoryUtils.get(selectPosition).getCid());//更新当前直播列表信息
            }
        });

        swipeRefreshLayout.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (categoryUtils == null) {//分类尚未加载
                    swipeRefreshLayout.setLoading(false);
                    return;
                }
                // Raised before the request; if the next page comes back empty, the callback
                // lowers it again.
                page = page + 1;//加载下一页
                initLiveList(false, categoryUtils.get(selectPosition).getCid());//加载当前直播列表的下一页
            }
        });
    }

    /**
     * On failure categoryUtils stays null, so refresh, load-more and category taps do nothing for
     * the list.
     */
    private void initLiveCategory() {//初始化直播的分类
        OkHttpUtils.get().url("http://www.live-service.example/api_live/category").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<CategoryGson> rr = new Gson().fromJson(response, new TypeToken<RequestResult<CategoryGson>>() {
                }.getType());
                if (rr.ret.equals("0")) {//请求到了数据
                    categoryUtils = rr.data.list;
                    liveClassifyAdapter.initData(categoryUtils);//用它来向adapter中初始化数据
                    page = 1;
                    // Page 1 of the first category (index 0) is loaded, replacing any list already
                    // shown.
                    initLiveList(true, categoryUtils.get(0).getCid());//初始化当前直播列表
                } else {
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initBanner() {//初始化轮播图信息
        OkHttpUtils.get().url("http://www.live-service.example/api_main/banner").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<LiveBannerGson> rr = new Gson().fromJson(response, new TypeToken<RequestResult<LiveBannerGson>>() {
                }.getType());
                if (rr.ret.equals("0")) {//请求数据
                    liveBannerUtils = rr.data.list;
                    // A fresh list is built and pushed with update, so pictures from an earlier
                    // response do not pile up.
                    bannerPaths = new ArrayList<>();
                    for (LiveBannerUtil liveBannerUtil : liveBannerUtils) {
                        bannerPaths.add(liveBannerUtil.getPicture());
                    }
                    liveBanner.update(bannerPaths);
                } else {
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * When type is true, the page replaces liveUtils; when false, it is appended. id is the
     * category id, and every request asks for 25 items.
     */
    private void initLiveList(final boolean type, String id) {//初始化当前直播列表信息
        OkHttpUtils.get().url("http://www.live-service.example/api_live/list")
                .addParams("cid", id)
                .addParams("p", Integer.toString(page))
                .addParams("ps", "25")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both indicators are cleared on error and on success, so whichever gesture
                // started the request ends its spinner.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setLoading(false);
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setLoading(false);
                RequestResult<LiveListGson> rr = new Gson().fromJson(response, new TypeToken<RequestResult<LiveListGson>>() {
                }.getType());
                if (rr.ret.equals("0")) {//请求到新列表
                    if (type) {
                        liveUtils = rr.data.list;
                    } else {//看数据长度判断是否还有数据可以加载 0 停止加载 否则 合并数据
                        if (rr.data.list.size() == 0) {
                            Toast.makeText(getApplicationContext(), "已经到底了", Toast.LENGTH_SHORT).show();
                            // Undoes the increment from onLoad. For example, if page 3 comes back
                            // empty, page returns to 2, so the next load-more asks for page 3
                            // again.
                            page--;
                        } else {
                            // Appending starts from an empty list when no earlier page has been
                            // loaded yet.
                            if (liveUtils == null) {
                                liveUtils = new ArrayList<>();
                            }
                            liveUtils.addAll(rr.data.list);
                        }
                    }
                    // The adapter is always handed the whole list, even when only a page was
                    // appended.
                    liveListAdapter.initData(liveUtils);
                } else {
                    Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 分类处理
     */
    @Override
    public void onItemClickListener(int position) {//分类
        // Taps before the categories arrive are ignored. Otherwise the tap records the selection,
        // restarts paging at 1 and replaces the list.
        if (categoryUtils != null) {
            selectPosition = position;
            page = 1;
            initLiveList(true, categoryUtils.get(position).getCid());
        }
    }
}

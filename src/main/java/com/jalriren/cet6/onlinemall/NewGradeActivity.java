/*
 * Shows a paged, searchable course list from the server and lets the user pick the course they
 * will study, with two tab buttons that switch `gradeType` between "Free" and "Vip". The header
 * shows the current grade and press names, which come either from fixed values or from a
 * comma-joined selection saved in the "new_grade" preferences. A `GradePopupWindow` shows the
 * category lists, which are fetched once. It reports a choice through `sureListener`, which resets
 * paging and reloads the list. Choosing a free or bought item, or paying for one through
 * `PayActivity`, runs `doGradeSelect` and then `postUserData`; only after the server accepts is
 * the choice saved locally and the next screen opened. List responses are cached per gradeType,
 * press id and search term, and replayed when the network fails.
 */
package com.jalriren.cet6.onlinemall;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.GradePopupWindow;
import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.PayActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.BaseActivity;
import com.jalriren.cet6.activitys.NewClassActivity;
import com.jalriren.cet6.adapter.GradeListViewAdapter;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.dao.UserEntityDao;
import com.jalriren.cet6.gson.GradeGson;
import com.jalriren.cet6.gson.GradeListGson;
import com.jalriren.cet6.gson.NavGson;
import com.jalriren.cet6.gson.PressGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.utils.MusicOkHttpUtil;
import com.jalriren.cet6.utils.NavUtils;
import com.jalriren.cet6.utils.RequestCodeUtils;
import com.jalriren.cet6.utils.RequestStringCallback;
import com.jalriren.cet6.utils.SendBroadcastUtil;
import com.jalriren.cet6.utils.SharedPreferencesUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.utils.UserUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.SwipeRefreshView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;

import okhttp3.Call;

public class NewGradeActivity extends BaseActivity implements View.OnClickListener,
        GradePopupWindow.SureCallBack {
    /**
     * Category endpoint, used by `requestGradeAndPress` to fill the popup; the next constant is
     * the paged list endpoint used by `requestGrade`.
     */
    private static final String REQUEST_GRADE_PRESS = "http://api.englishapp.example/api_product/category";
    private static final String REQUEST_GRADE = "http://api.englishapp.example/api_product/list";
    private RelativeLayout newGradePress;
    private RelativeLayout start;
    private RelativeLayout my;
    private ListView gradeListView;
    private LinearLayout seeGrades;
    private RelativeLayout title_rl;
    private TextView new_grade_name;
    private TextView new_press_name;
    private GradePopupWindow gradePopupWindow;
    private ImageView userImage;
    private String vipBookId;
    private String freeBookId;
    private ArrayList<PressGson> vipPressGsons;
    private ArrayList<PressGson> freePressGsons;
    private String pressName;
    private String gradeName;
    private String gradeId;
    private String pressId;
    private String uid;
    private GradeListViewAdapter gradeListViewAdapter;
    /**
     * Holds all pages loaded so far in order; it is cleared every time `page` is reset to 1, so
     * loading more appends to it.
     */
    private ArrayList<GradeGson> gradeGsons = new ArrayList<>();
    /**
     * One-based page number sent as "p"; pull-to-refresh resets it to 1 and load-more increments
     * it.
     */
    private int page = 1;
    private TextView studyRecord;
    private RelativeLayout searchBg;
    private Button vip;
    private Button free;
    private View headerView;
    private SwipeRefreshView swipeRefreshView;
    /**
     * Zero selects `gradeType` "Free" and highlights the vip button; any other value selects "Vip"
     * and highlights the free button (see `initVipOrFreeBg`).
     */
    private int gridType;
    /**
     * Used as the preference key for the saved selection, as the prefix of the list cache key, and
     * to choose which category list the popup shows.
     */
    private String gradeType = "Free";
    /**
     * Middle part of the list cache key: pressId, or "-1" when pressId is empty.
     */
    private String key;
    /**
     * Last item tapped in the list; it stays null until the first tap, which changes what the
     * start button does.
     */
    private GradeGson gradeGson;
    private UserEntity userEntity;
    private UserEntityDao userEntityDao;
    /**
     * Search term returned by `SearchGradeActivity`; it is also the last part of the cache key,
     * where a null value concatenates as "null".
     */
    private String searchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // `headerView` is inflated before `initView` because most of the views that `initView`
        // looks up live inside the header.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_grade);
        headerView = View.inflate(this, R.layout.new_grade_header_view, null);
        registerMyReceiver();
        initView();
        vipBookId = getIntent().getStringExtra("vipId");
        freeBookId = getIntent().getStringExtra("freeId");
        gridType = getIntent().getIntExtra("gridType", 0);
        uid = UserUtil.getCurrentUserId(getApplicationContext());
        userEntityDao = MusicApplication.instance.getDaoSession().getUserEntityDao();
        userEntity = userEntityDao.load(uid);
        // At this point `gradeType` still holds its initial "Free", so this reads the selection
        // saved under that key.
        String gradePressName = getSharedPreferences("new_grade", Context.MODE_PRIVATE)
                .getString(gradeType, null);
        if (!TextUtils.isEmpty(gradePressName)) {
            // The stored value is expected to have at least four comma-separated parts, for
            // example "A,B,12,34" gives gradeName A, pressName B, gradeId 12 and pressId 34.
            String[] split = gradePressName.split(",");
            gradeName = split[0];
            pressName = split[1];
            gradeId = split[2];
            pressId = split[3];
        }
        if (TextUtils.isEmpty(gradeName)) {
            gradeName = "未填写";
        }
        if (TextUtils.isEmpty(pressName)) {
            pressName = "未填写";
        }
        // Fall back to fixed book ids when the launching intent carries no extras.
        if (TextUtils.isEmpty(vipBookId)) {
            vipBookId = "178";
        }
        if (TextUtils.isEmpty(freeBookId)) {
            freeBookId = "136";
        }
        new_grade_name.setText(gradeName);
        new_press_name.setText(pressName);
        // The popup is built with the pressId just read, which may be null; it must exist before
        // `initGradeType`, which calls `isShowing` on it.
        gradePopupWindow = new GradePopupWindow(getApplicationContext(), "136", pressId);
        gradePopupWindow.setSureCallBack(this);
        // The header is added before `setAdapter`, as `ListView` requires on older platform
        // versions; it takes list position 0.
        gradeListView.addHeaderView(headerView);
        gradeListViewAdapter = new GradeListViewAdapter(getApplicationContext(), null, vipBookId);
        gradeListView.setAdapter(gradeListViewAdapter);
        newGradePress.setVisibility(View.GONE);
        // Overwrites the grade and press fields set above from `gridType`, updates the labels, and
        // issues the first page request.
        initGradeType();
        setSwipeRefreshViewListener();
        // Loads the stored user's avatar into a circle; this assumes `userEntityDao` has a row for
        // the current uid, because `getFace` is called on it.
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(userEntity.getFace())
                .apply(new RequestOptions()
                        .error(R.drawable.default_user_image)
                        .centerCrop())
                .into(new BitmapImageViewTarget(userImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Replaces the default bitmap handling so the avatar is drawn as a
                        // circular drawable.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        userImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    private void initView() {
        // The header-owned views are looked up on `headerView`, and the title, list, tabs and
        // swipe view on the activity layout.
        newGradePress = headerView.findViewById(R.id.new_grade_press);
        seeGrades = headerView.findViewById(R.id.see_grades);
        title_rl = findViewById(R.id.new_grade_title);
        gradeListView = findViewById(R.id.grade_list_view);
        new_grade_name = headerView.findViewById(R.id.new_grade_name);
        new_press_name = headerView.findViewById(R.id.new_press_name);
        studyRecord = findViewById(R.id.new_grade_study_record);
        searchBg = headerView.findViewById(R.id.search_bg);
        ReadMoreTextView new_press_explain = headerView.findViewById(R.id.new_press_explain);
        new_press_explain.setText("第一步：《4级词汇和例句》，每课要产生200分，听说练习占70%，词汇练习占20%\r\n" +
                "第二步： 《长对话听力》《篇章听力》《新闻听力》每册选50课学习：\r\n" +
                "第三步：《四级阅读--有声版》，选学50篇。\r\n" +
                "第四步：《四级阅读--无声版》，选学50篇。\r\n" +
                "第五步：《完型填空》，选学50篇。\r\n" +
                "第六步：《翻译》，《作文》\r\n" +
                "第七步：《美文与词汇串记》");
        vip = findViewById(R.id.grade_vip);
        free = findViewById(R.id.grade_free);
        swipeRefreshView = findViewById(R.id.new_grade_swipe_refresh);
        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header, so list position i maps to `gradeGsons` index i-1; for
                // example, a tap at position 3 selects `gradeGsons.get(2)`.
                if (i > 0) {
                    gradeGson = gradeGsons.get(i - 1);
                    // Rebinds the adapter with the tapped id as its second argument.
                    gradeListViewAdapter.initData(gradeGsons, gradeGson.id);
                    // When the tap follows a numeric search term that differs from the tapped id,
                    // the term is saved as the start-class mp3 id and then cleared so that it is
                    // used only once.
                    if (!TextUtils.isEmpty(searchName) && !gradeGson.id.equals(searchName) && Utils.isNum(searchName)) {
                        SharedPreferencesUtil.setUserStartClassMp3Id(getApplicationContext(),
                                uid, searchName);
                        searchName = null;
                    }
                    // Only bought ("1") or free ("0.00") items are applied immediately; for other
                    // items the user must press start, which opens payment.
                    if ("1".equals(gradeGson.isbuy) || "0.00".equals(gradeGson.price)) {
                        doGradeSelect(gradeGson.id, gradeGson.name);
                    }
                }
            }
        });
        start = findViewById(R.id.new_grade_start);
        my = findViewById(R.id.new_grade_my);
        userImage = findViewById(R.id.new_grade_user_image);
        seeGrades.setOnClickListener(this);
        start.setOnClickListener(this);
        free.setOnClickListener(this);
        vip.setOnClickListener(this);
        my.setOnClickListener(this);
        userImage.setOnClickListener(this);
        studyRecord.setOnClickListener(this);
        searchBg.setOnClickListener(this);
    }

    private void setSwipeRefreshViewListener() {
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over at page 1 with an empty list; load-more below keeps the
                // list and appends the next page.
                page = 1;
                gradeGsons.clear();
                requestGrade();
            }
        });
        swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                page++;
                requestGrade();
            }
        });
    }

    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalriren.cet6.utils.BroadcastActionUtil.SYSTEM_EXIT");
        // Listens for the system-exit action so this activity also closes when `exitSystem`
        // broadcasts.
        registerReceiver(myReceiver, filter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jalriren.cet6.utils.BroadcastActionUtil.SYSTEM_EXIT".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by comparing the clicked view with the stored fields.
        if (view == seeGrades) {
            requestGradeAndPress();
        } else if (view == start) {
            // With no item tapped yet, start only navigates onward and does not change the user's
            // course.
            if (gradeGson == null) {
                if ("zz".equals(gradeType)) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), NewClassActivity.class);
                    startActivity(intent);
                }
            } else if ("1".equals(gradeGson.isbuy) || "0.00".equals(gradeGson.price)) {
                doGradeSelect(gradeGson.id, gradeGson.name);
            } else {
                // Unpaid item: opens payment with request code 900, and `onActivityResult` applies
                // the course when payment succeeds.
                Intent intent = new Intent(getApplicationContext(), PayActivity.class);
                intent.putExtra("payTitle", gradeGson.name);
                intent.putExtra("payPrice", gradeGson.price);
                intent.putExtra("classId", gradeGson.id);
                intent.putExtra("payType", 1);
                startActivityForResult(intent, 900);
            }
        } else if (view == vip) {
            // Per `initGradeType`, zero maps to gradeType "Free"; this branch also hides the press
            // header and the search box and closes the popup.
            gridType = 0;
            initGradeType();
            newGradePress.setVisibility(View.GONE);
            searchBg.setVisibility(View.GONE);
            if (gradePopupWindow != null && gradePopupWindow.isShowing()) {
                gradePopupWindow.dismiss();
            }
        } else if (view == free) {
            // A non-zero value maps to gradeType "Vip", and this branch shows the press header and
            // the search box.
            gridType = 1;
            initGradeType();
            newGradePress.setVisibility(View.VISIBLE);
            searchBg.setVisibility(View.VISIBLE);
        } else if (view == my) {
            StartIntentConfig.startToSettingActivity(getApplicationContext());
        } else if (view == userImage) {
            StartIntentConfig.startToSettingActivity(getApplicationContext());
        } else if (view == studyRecord) {
            StartIntentConfig.startToStudyRecordActivity(getApplicationContext(), uid);
        } else if (view == searchBg) {
            Search();
        }
    }

    /**
     * Derives `gradeType` from `gridType` before `initVipOrFreeBg` runs, because that method reads
     * the saved selection under `gradeType`.
     */
    private void initGradeType() {
        if (gridType == 0) {
            gradeType = "Free";
        } else {
            gradeType = "Vip";
        }
        initVipOrFreeBg(gridType);
    }

    /**
     * Besides the tab highlight, this resets the grade and press fields, the labels and paging,
     * refreshes the popup if it is open, and requests page 1 again.
     */
    private void initVipOrFreeBg(int gridType) {
        if (gridType == 0) {
            vip.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
            free.setBackground(null);
        } else {
            vip.setBackground(null);
            free.setBackground(getResources().getDrawable(R.drawable.new_vip_bg));
        }
        // For gridType 0 the selection is always the fixed one; otherwise the last saved selection
        // for this gradeType is used, or fixed defaults when nothing is saved.
        if (gridType == 0) {
            gradeName = "考试英语";
            pressName = "大学六级";
            gradeId = "178";
            pressId = "182";
        } else {
            String gradePressName = getSharedPreferences("new_grade", Context.MODE_PRIVATE)
                    .getString(gradeType, null);
            Log.d("NewGrade", gradePressName + "");
            if (!TextUtils.isEmpty(gradePressName)) {
                // Uses the same four-part format that `postUserData` writes after a successful
                // selection.
                String[] split = gradePressName.split(",");
                gradeName = split[0];
                pressName = split[1];
                gradeId = split[2];
                pressId = split[3];
            } else {
                gradeName = "有声阅读";
                pressName = "一级 ( 3-6 )";
                gradeId = "136";
                pressId = "137";
            }
        }
        new_grade_name.setText(gradeName);
        new_press_name.setText(pressName);
        page = 1;
        gradeGsons.clear();
        // If the popup is open, it is shown again with the category list for the new gradeType.
        if (gradePopupWindow.isShowing()) {
            requestGradeAndPress();
        }
        requestGrade();
    }

    public void doGradeSelect(String id, String name) {
        // An empty name only navigates; a named course is written into both the vip and the free
        // course fields, so both hold the same id and name.
        if (TextUtils.isEmpty(name)) {
            if ("zz".equals(gradeType)) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), NewClassActivity.class);
                startActivity(intent);
            }
        } else {
            userEntity.setVipcoursename(name);
            userEntity.setVipcourseid(id);
            userEntity.setFreecoursename(name);
            userEntity.setFreecourseid(id);
            // The start-class id is stored locally at once, but `userEntity` is saved to the
            // database only after the server accepts in `postUserData`.
            SharedPreferencesUtil.setUserStartClassId(getApplicationContext(),
                    userEntity.getUid(), id);
            postUserData();
        }
    }

    /**
     * Sends the whole profile, not just the course fields; each value is concatenated with "", so
     * a null field is sent as the text "null".
     */
    private void postUserData() {
        String url = "http://api.englishapp.example/api_user/update";
        PostFormBuilder gb = OkHttpUtils.post().url(url);
        MusicOkHttpUtil.addCommonParams(gb);
        gb.addParams("nickname", userEntity.getNickname() + "");
        gb.addParams("sex", userEntity.getSex() + "");
        gb.addParams("age", userEntity.getAge() + "");
        gb.addParams("school", userEntity.getSchool() + "");
        gb.addParams("term", userEntity.getGrade_id() + "");
        gb.addParams("qq", userEntity.getQq() + "");
        gb.addParams("weixin", userEntity.getWeixin() + "");
        gb.addParams("vipcourseid", userEntity.getVipcourseid() + "");
        gb.addParams("vipcoursename", userEntity.getVipcoursename() + "");
        gb.addParams("freecourseid", userEntity.getFreecourseid() + "");
        gb.addParams("freecoursename", userEntity.getFreecoursename() + "");
        gb.build().execute(new RequestStringCallback() {
            @Override
            public void onResponse(String json, int id) {
                // On success the in-memory entity is persisted, and the current selection is saved
                // under gradeType in the format that `onCreate` and `initVipOrFreeBg` split back.
                userEntityDao.update(userEntity);
                getSharedPreferences("new_grade", Context.MODE_PRIVATE)
                        .edit()
                        .putString(gradeType, gradeName + "," + pressName + ","
                                + gradeId + "," + pressId)
                        .apply();
                MusicApplication.instance.setUserInfo(userEntity);
                MusicApplication.instance.setChangeGrade(true);
                if ("zz".equals(gradeType)) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), NewClassActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplicationContext(), "网络异常，请稍后重试",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestGrade() {
        String url = REQUEST_GRADE;
        GetBuilder builder = OkHttpUtils.get().url(url);
        MusicOkHttpUtil.addCommonParams(builder);
        // "nid" is "0" in both branches; only the book id passed on to the adapter depends on
        // gradeType.
        builder.addParams("p", page + "");
        String bookId;
        if ("Vip".equals(gradeType)) {
            builder.addParams("nid", "0");
            bookId = vipBookId;
        } else {
            builder.addParams("nid", "0");
            bookId = freeBookId;
        }
        // A search term replaces the category filter, but only when gridType is non-zero;
        // otherwise pressId is sent as "cid", or no filter at all if it is empty.
        if (!TextUtils.isEmpty(searchName) && gridType != 0) {
            builder.addParams("name", searchName);
        } else if (!TextUtils.isEmpty(pressId)) {
            builder.addParams("cid", pressId);
        }
        // A final copy is needed so the anonymous callback can capture the chosen book id.
        String finalBookId = bookId;
        builder.build().execute(new RequestStringCallback() {
            @Override
            public void onResponse(String json, int id) {
                com.jalriren.cet6.utils.Log.truncationE("class", json);
                if (TextUtils.isEmpty(pressId)) {
                    key = "-1";
                } else {
                    key = pressId;
                }
                // Caches the raw response under gradeType + key + searchName; for example, "Vip",
                // pressId "137" and no search give "Vip137null".
                getSharedPreferences("new_textbook", Context.MODE_PRIVATE)
                        .edit()
                        .putString(gradeType + key + searchName, json)
                        .apply();
                resolveTextbooks(json, finalBookId);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network error the response cached for the same key is replayed; if there is
                // none, null is passed and the list stays unchanged.
                if (TextUtils.isEmpty(pressId)) {
                    key = "-1";
                } else {
                    key = pressId;
                }
                String gradeString = getSharedPreferences("new_textbook", Context.MODE_PRIVATE)
                        .getString(gradeType + key + searchName, null);
                resolveTextbooks(gradeString, finalBookId);
            }
        });
    }

    /**
     * The second parameter receives the book id from `requestGrade` and is passed to the adapter;
     * Gson returns null for null input, so a missing cache only stops the spinners.
     */
    private void resolveTextbooks(String json, String gradeType) {
        RequestResult<GradeListGson> rr = new Gson().fromJson(json,
                new TypeToken<RequestResult<GradeListGson>>() {
                }.getType());
        if (rr != null && "0".equals(rr.ret)) {
            GradeListGson fg = rr.data;
            // A non-empty page is appended and the adapter is rebound; an empty page after page 1
            // means the end was reached.
            if (fg.list != null && fg.list.size() > 0) {
                gradeGsons.addAll(fg.list);
                gradeListViewAdapter.initData(gradeGsons, gradeType);
            } else if (page != 1) {
                Toast.makeText(getApplicationContext(), "已经是最后一页了",
                        Toast.LENGTH_SHORT).show();
            }
        }
        // Both spinners are always stopped, including on failure or a non-"0" ret, so refresh and
        // load-more can be triggered again.
        swipeRefreshView.setRefreshing(false);
        swipeRefreshView.setLoading(false);
    }

    private void requestGradeAndPress() {
        // Categories are fetched only until both lists are filled; after that the popup opens at
        // once from the cached fields.
        if (vipPressGsons == null || freePressGsons == null) {
            String url = REQUEST_GRADE_PRESS;
            PostFormBuilder builder = OkHttpUtils.post().url(url);
            MusicOkHttpUtil.addCommonParams(builder);
            builder.build().execute(new RequestStringCallback() {
                @Override
                public void onResponse(String json, int id) {
                    com.jalriren.cet6.utils.Log.i("class", json);
                    // Cached in the same preferences file as the saved selections, under the fixed
                    // key "NewGrade", and replayed when a later fetch fails.
                    getSharedPreferences("new_grade", Context.MODE_PRIVATE)
                            .edit()
                            .putString("NewGrade", json)
                            .apply();
                    resolveNewGrade(json);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    String gradeString = getSharedPreferences("new_grade", Context.MODE_PRIVATE)
                            .getString("NewGrade", null);
                    resolveNewGrade(gradeString);
                }
            });
        } else {
            if ("Vip".equals(gradeType)) {
                gradePopupWindow.show(title_rl, vipPressGsons, gradeName, pressName, gradeId, pressId);
            } else {
                gradePopupWindow.show(title_rl, freePressGsons, gradeName, pressName, gradeId, pressId);
            }
        }
    }

    private void resolveNewGrade(String json) {
        RequestResult<NavGson> rr = new Gson().fromJson(json,
                new TypeToken<RequestResult<NavGson>>() {
                }.getType());
        // nothing cached and no response to show
        if (rr == null) {
            return;
        }
        if ("0".equals(rr.ret)) {
            NavGson data = rr.data;
            ArrayList<NavUtils> navUtilses = data.nav;
            // Assumes that `nav` has at least two entries: index 0 gives the vip category list and
            // index 1 the free one.
            vipPressGsons = navUtilses.get(0).category;
            freePressGsons = navUtilses.get(1).category;
            if ("Vip".equals(gradeType)) {
                // The popup is anchored under the title bar and receives the current selection.
                gradePopupWindow.show(title_rl, vipPressGsons, gradeName, pressName, gradeId, pressId);
            } else {
                gradePopupWindow.show(title_rl, freePressGsons, gradeName, pressName, gradeId, pressId);
            }
        } else {
            Toast.makeText(getApplicationContext(), rr.msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void Search() {
        Intent intent = new Intent(getApplicationContext(), SearchGradeActivity.class);
        // `SearchGradeActivity` reports back using `HotSearchCode` as both the request and the
        // result code.
        startActivityForResult(intent, RequestCodeUtils.HotSearchCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful payment applies the course tapped before start was pressed; `gradeGson` is
        // still set because start opened payment only when it was non-null.
        if (requestCode == 900 && resultCode == 902) {
            boolean isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
            if (isPaySuccess) {
                Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                doGradeSelect(gradeGson.id, gradeGson.name);
            }
        }
        if (requestCode == RequestCodeUtils.HotSearchCode && resultCode == RequestCodeUtils.HotSearchCode) {
            // A returned search term restarts paging and reloads the list filtered by name.
            searchName = data.getStringExtra("name");
            page = 1;
            gradeGsons.clear();
            requestGrade();
        }
    }

    public void OnBack(View view) {
        // Goes to `MainActivity` and closes this screen.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void sureListener(String grade, String press, String gradeId, String pressId) {
        new_grade_name.setText(grade);
        new_press_name.setText(press);
        gradeName = grade;
        pressName = press;
        this.gradeId = gradeId;
        this.pressId = pressId;
        searchName = "";
        page = 1;
        gradeGsons.clear();
        requestGrade();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup; only when no popup is open does it go to
        // `MainActivity`.
        if (gradePopupWindow != null && gradePopupWindow.isShowing()) {
            gradePopupWindow.dismiss();
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            super.onBackPressed();
        }
    }

    /**
     * Set by the first back press and cleared by message 1 two seconds later; a second press while
     * it is set exits.
     */
    private boolean isWantExit = false;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 ends the exit window; any other message shows the "press again to exit"
            // toast.
            if (msg.what == 1) {
                isWantExit = false;
            } else {
                Toast.makeText(getApplicationContext(), "再次点击返回键退出应用", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The first press schedules the toast after 100 ms and the reset after 2000 ms; for
            // example, presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms count as two
            // first presses.
            case KeyEvent.KEYCODE_BACK:
                if (!isWantExit) {
                    isWantExit = true;
                    mHandler.sendEmptyMessageDelayed(1, 2000);
                    mHandler.sendEmptyMessageDelayed(2, 100);
                } else {
                    // Cancels both pending messages so no toast or reset fires after exit has
                    // started.
                    mHandler.removeMessages(1);
                    mHandler.removeMessages(2);
                    exitSystem();
                }
                break;
            default:
                // Keys other than back are left to the default handling.
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    private void exitSystem() {
        // Broadcasts the exit action so receivers such as `myReceiver` can finish, then after 800
        // ms finishes this activity and ends the process.
        SendBroadcastUtil.sendExitBroadcast(getApplicationContext());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                System.exit(0);
            }
        }, 800);
    }

}

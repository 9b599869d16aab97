/*
 * Shows the signed-in user's study scores and a paged score ranking, either for friends or for one
 * chosen group. onCreate wires the views, loads the locally stored daily plan scores and then
 * starts two requests: one fills the ranking list, the other fills the header's wave views and
 * progress bars. The fields page, type, scoreSortType and gId together decide what getScoreSort or
 * getGroupScoreSort fetches next. Pull-to-refresh, load-more, the ranking-type menu and the group
 * menu all change these fields and then re-run the active loader. The daily plan dialog writes new
 * plan scores and redraws the header from data already loaded.
 */
package com.jalriren.cet6.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.R;
import com.jalriren.cet6.adapter.MyScoreSortAdapter;
import com.jalriren.cet6.gson.FriendScoreSortGson;
import com.jalriren.cet6.gson.GroupUtilGson;
import com.jalriren.cet6.gson.MyScoreUtilGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.utils.CenterDialogUtils;
import com.jalriren.cet6.utils.FriendScoreSortUtil;
import com.jalriren.cet6.utils.GroupUtil;
import com.jalriren.cet6.utils.MyScoreUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.LoadingDialog;
import com.jalriren.cet6.views.MyScoreGroupTypePopMenu;
import com.jalriren.cet6.views.MyScoreProgress;
import com.jalriren.cet6.views.MyScoreTypePopMenu;
import com.jalriren.cet6.views.SwipeRefreshView;
import com.jalriren.cet6.views.WaterWaveView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyScoreActivity extends BaseActivity implements
		CenterDialogUtils.OnCenterItemClickListener, View.OnClickListener {

	/**
	 * Page size, sent as "ps" to the friend ranking, group list and group ranking requests.
	 */
	private static final int ps = 10;

	private View headView;

	private WaterWaveView waterWaveView1;
	private WaterWaveView waterWaveView2;
	private WaterWaveView waterWaveView3;

	private MyScoreProgress wordPro;// 单词学习率
	private MyScoreProgress sentencePro;// 句子学习率
	private MyScoreProgress questionPro;// 真题学习率

	private TextView scoreTv1;// 单词学习得分
	private TextView scoreTv2;// 句子学习得分
	private TextView scoreTv3;// 真题学习得分

	private TextView scoreSortName;// 积分排名类型名称

	private TextView scoreDateil;// 积分明细

	/**
	 * 0 = today, 1 = total, 2 = this week. It picks the source values in initScoreTextView and
	 * indexes that method's label array, so it must stay in 0..2.
	 */
	private int scoreDateilType;// 积分明细的类型

	// 积分排名
	private ListView listView;
	private MyScoreSortAdapter adapter;

	private String uId;

	// 顶部导航栏
	private ImageButton plan;
	private ImageButton back;
	private ImageButton scoreSort;

	private MyScoreTypePopMenu scoreTypePopMenu;
	private CenterDialogUtils centerDialogUtils;

	/**
	 * Planned scores for word, sentence and question study, read from Utils by indices 0, 1 and 2
	 * in initScore.
	 */
	private float dayScore1;// 单词分数
	private float dayScore2;// 句子分数
	private float dayScore3;// 真题分数
	/**
	 * Sum of the three plan scores, used as the denominator for the daily wave level.
	 */
	private float dayAllScore;// 总分

	// 加载页
	private LoadingDialog loadingDialog;
	// 判断是否为第一次加载
	private boolean isFirst;

	private MyScoreUtil myScoreUtil;
	/**
	 * Current ranking page, shared by the friend and group loaders. It is reset to 1 on every new
	 * query and incremented by load-more.
	 */
	private int page = 1;

	// 刷新
	private SwipeRefreshView swipeRefreshView;

	/**
	 * The same list instance is handed to the adapter. Each non-empty page is appended to it, and
	 * it is cleared whenever the query changes.
	 */
	private List<FriendScoreSortUtil> friendScoreSortUtils = new ArrayList<>();

	/**
	 * Ranking period sent as "type". The menu sets it to position + 1, so it is "1", "2" or "3".
	 */
	private String type = "1";

	// 顶部的grouptype
	private TextView myScoreSortType;

	private MyScoreGroupTypePopMenu groupTypePopMenu;

	private List<GroupUtil> groupUtils = new ArrayList<>();

	/**
	 * Page of the group list. It is rolled back by one when a later page comes back empty.
	 */
	private int groupPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);

		// The header has to be inflated before initView, because most widgets are looked up inside
		// it.
		headView = View.inflate(getApplicationContext(),
				R.layout.my_score_head_view, null);

		initView();

		uId = MusicApplication.instance.getUserInfo().getUid();

		initLoaderDialog();

		setSwipeRefreshViewListener();

		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		listView.addHeaderView(headView);

		adapter = new MyScoreSortAdapter(getApplicationContext(),
				friendScoreSortUtils);
		listView.setAdapter(adapter);

		// The dialog has two clickable ids (cancel, confirm) and three input ids. getText and
		// setText with indices 0, 1 and 2 refer to these inputs in this order.
		centerDialogUtils = new CenterDialogUtils(this,
				R.layout.day_plan_dialog, new int[] { R.id.day_plan_cancle,
						R.id.day_plan_sure}, new int[] {
						R.id.day_plan_word_score, R.id.day_plan_sentence_score,
						R.id.day_plan_question_score }, 4,
				R.style.Theme_MyDialog);
		centerDialogUtils.setOnCenterItemClickListener(this);

		// Plan scores must be loaded before getMyScore's response, because initScoreData divides
		// by dayAllScore.
		initScore();

		getScoreSort();
		getMyScore();
	}

	/**
	 * 0 selects the friend ranking (getScoreSort) and 1 the group ranking (getGroupScoreSort).
	 * Refresh, load-more and the type menu branch on it.
	 */
	private int scoreSortType;

	/**
	 * 初始化控件
	 */
	private void initView() {

		// 顶部控件
		waterWaveView1 = (WaterWaveView) headView
				.findViewById(R.id.my_score_wave1);
		waterWaveView2 = (WaterWaveView) headView
				.findViewById(R.id.my_score_wave2);
		waterWaveView3 = (WaterWaveView) headView
				.findViewById(R.id.my_score_wave3);

		myScoreSortType = (TextView) headView
				.findViewById(R.id.my_score_sort_type);

		swipeRefreshView = (SwipeRefreshView) findViewById(R.id.my_score_swipe_refresh);

		wordPro = (MyScoreProgress) headView.findViewById(R.id.my_score_word_pro);
		sentencePro = (MyScoreProgress) headView
				.findViewById(R.id.my_score_sentence_pro);
		questionPro = (MyScoreProgress) headView
				.findViewById(R.id.my_score_question_pro);

		scoreTv1 = (TextView) headView.findViewById(R.id.my_score_tv1);
		scoreTv2 = (TextView) headView.findViewById(R.id.my_score_tv2);
		scoreTv3 = (TextView) headView.findViewById(R.id.my_score_tv3);

		listView = (ListView) findViewById(R.id.my_score_list_view);

		plan = (ImageButton) headView.findViewById(R.id.my_score_plan);
		back = (ImageButton) headView.findViewById(R.id.my_score_back);
		scoreSort = (ImageButton) headView.findViewById(R.id.my_score_sort);
		scoreDateil = (TextView) headView.findViewById(R.id.score_detail);
		scoreSortName = (TextView) headView.findViewById(R.id.my_score_sort_name);

		plan.setOnClickListener(this);
		back.setOnClickListener(this);
		scoreSort.setOnClickListener(this);
		waterWaveView1.setOnClickListener(this);
		waterWaveView3.setOnClickListener(this);
		waterWaveView2.setOnClickListener(this);
		myScoreSortType.setOnClickListener(this);
	}

	/**
	 * 初始化加载页
	 */
	private void initLoaderDialog() {
		loadingDialog = new LoadingDialog.Builder(this).setMessage("加载中...")
				.setCancelable(false).setCancelOutside(false).create();
	}

	/**
	 * 获取用户积分排名
	 */
	private void getScoreSort() {
		// The dialog is dismissed by this request's error, or by the second of the two startup
		// responses.
		loadingDialog.show();
		OkHttpUtils.get()
				.url("http://www.score-service.example/api_friend/scores")
				.addParams("type", type)
				.addParams("p", String.valueOf(page))
				.addParams("ps", String.valueOf(ps)).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						loadingDialog.dismiss();
						swipeRefreshView.setRefreshing(false);
						swipeRefreshView.setLoading(false);
						Toast.makeText(getApplicationContext(),
								R.string.intent_error, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onResponse(String response, int id) {
						// During startup, whichever of this and getMyScore responds first only
						// sets isFirst, and the later one dismisses. After startup, every response
						// dismisses.
						if (isFirst) {
							loadingDialog.dismiss();
						} else {
							isFirst = true;
						}

						swipeRefreshView.setRefreshing(false);
						swipeRefreshView.setLoading(false);

						RequestResult<FriendScoreSortGson> requestResult = new Gson()
								.fromJson(
										response,
										new TypeToken<RequestResult<FriendScoreSortGson>>() {
										}.getType());

						// ret "0" marks success. Any other value only shows the network error
						// toast.
						if (requestResult.ret.equals("0")) {
							if (friendScoreSortUtils == null) {
								friendScoreSortUtils = new ArrayList<>();
							}
							// A non-empty page is appended and redrawn. An empty first page
							// redraws the empty list, and an empty later page only reports the
							// last page, leaving page at its incremented value.
							if (requestResult.data.user != null
									&& requestResult.data.user.size() != 0) {
								friendScoreSortUtils
										.addAll(requestResult.data.user);
								adapter.initData(friendScoreSortUtils);
							} else if (page == 1) {
								adapter.initData(friendScoreSortUtils);
							} else {
								Toast.makeText(getApplicationContext(),
										"已经是最后一页了",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.intent_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * 获取用户自己的积分排名信息
	 */
	private void getMyScore() {
		OkHttpUtils
				.get()
				.url("http://www.score-service.example/api_user/myscore")
				.build()
				.execute(
						new StringCallback() {
							@Override
							public void onError(Call call, Exception e, int id) {
								loadingDialog.dismiss();
								Toast.makeText(getApplicationContext(),
										R.string.intent_error,
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onResponse(String response, int id) {

								if (isFirst) {
									loadingDialog.dismiss();
								} else {
									isFirst = true;
								}

								RequestResult<MyScoreUtilGson> requestResult = new Gson()
										.fromJson(
												response,
												new TypeToken<RequestResult<MyScoreUtilGson>>() {
												}.getType());

								if (requestResult.ret.equals("0")) {
									// The header is filled only when a user object came back, so
									// initScoreTextView never runs with myScoreUtil null from this
									// path.
									myScoreUtil = requestResult.data.user;

									if (myScoreUtil != null) {
										initScoreData();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											R.string.intent_error,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
	}

	/**
	 * 初始化每日计划分数
	 */
	private void initScore() {
		// The stored plan values are strings parsed with Float.valueOf, which throws
		// NumberFormatException on non-numeric text.
		dayScore1 = Float.valueOf(Utils.getDayPlanScore(
				getApplicationContext(), 0, uId));
		dayScore2 = Float.valueOf(Utils.getDayPlanScore(
				getApplicationContext(), 1, uId));
		dayScore3 = Float.valueOf(Utils.getDayPlanScore(
				getApplicationContext(), 2, uId));
		dayAllScore = dayScore1 + dayScore2 + dayScore3;
	}

	/**
	 * 初始化积分数据
	 */
	private void initScoreData() {
		// The daily wave fills in proportion to today's score over the plan total. For example, 30
		// against plans of 20 + 20 + 20 gives a level of 30 / 60 = 0.5.
		waterWaveView1.setText(myScoreUtil.getScores_day());
		waterWaveView1.setmWaterLevel(Float.valueOf(myScoreUtil.getScores_day())
				/ dayAllScore);
		waterWaveView1.startWave();

		waterWaveView2.setText(myScoreUtil.getScores_all());
		// Total and weekly waves have no plan to compare against, so they are drawn full.
		waterWaveView2.setmWaterLevel(1.0F);
		waterWaveView2.startWave();

		waterWaveView3.setText(myScoreUtil.getScores_week());
		waterWaveView3.setmWaterLevel(1.0F);
		waterWaveView3.startWave();

		// Draws the three bars for whichever detail type is currently selected.
		initScoreTextView();
	}

	/**
	 * 初始化总分/周分/日分数据
	 */
	private void initScoreTextView() {
		float score1 = 0;
		float score2 = 0;
		float score3 = 0;

		float scoreNow1 = 0;
		float scoreNow2 = 0;
		float scoreNow3 = 0;

		// Labels indexed by scoreDateilType, in the same order as its cases.
		String[] types = new String[] { "今日明细", "总分明细", "本周明细" };

		// For daily detail, the bar maximum is the user's plan and the current value comes from
		// the server. For total and week, maximum and current are the same server value.
		switch (scoreDateilType) {
		case 0:
			// 日积分
			score1 = dayScore1;
			score2 = dayScore2;
			score3 = dayScore3;

			scoreNow1 = Float.valueOf(myScoreUtil.getScores_day_01());
			scoreNow2 = Float.valueOf(myScoreUtil.getScores_day_02());
			scoreNow3 = Float.valueOf(myScoreUtil.getScores_day_03());

			break;
		case 1:
			// 总分
			score1 = Float.valueOf(myScoreUtil.getScores_all_01());
			score2 = Float.valueOf(myScoreUtil.getScores_all_02());
			score3 = Float.valueOf(myScoreUtil.getScores_all_03());

			scoreNow1 = Float.valueOf(myScoreUtil.getScores_all_01());
			scoreNow2 = Float.valueOf(myScoreUtil.getScores_all_02());
			scoreNow3 = Float.valueOf(myScoreUtil.getScores_all_03());
			break;

		case 2:
			// 周分
			score1 = Float.valueOf(myScoreUtil.getScores_week_01());
			score2 = Float.valueOf(myScoreUtil.getScores_week_02());
			score3 = Float.valueOf(myScoreUtil.getScores_week_03());

			scoreNow1 = Float.valueOf(myScoreUtil.getScores_week_01());
			scoreNow2 = Float.valueOf(myScoreUtil.getScores_week_02());
			scoreNow3 = Float.valueOf(myScoreUtil.getScores_week_03());
			break;
		}

		wordPro.setMaxWidth(score1);
		wordPro.setNowWidth(scoreNow1);

		sentencePro.setMaxWidth(score2);
		sentencePro.setNowWidth(scoreNow2);

		questionPro.setMaxWidth(score3);
		questionPro.setNowWidth(scoreNow3);

		// String.valueOf on a float always shows a decimal point, so 12 appears as "12.0".
		scoreTv1.setText(String.valueOf(scoreNow1));
		scoreTv2.setText(String.valueOf(scoreNow2));
		scoreTv3.setText(String.valueOf(scoreNow3));

		scoreDateil.setText(types[scoreDateilType]);
	}

	/**
	 * 设置刷新、加载的监听器
	 */
	private void setSwipeRefreshViewListener() {
		swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts from page 1 on an empty list, so the response replaces the
				// old rows rather than being appended to them.
				page = 1;
				if (friendScoreSortUtils != null) {
					friendScoreSortUtils.clear();
				}
				if (scoreSortType == 0) {
					getScoreSort();
				} else{
					getGroupScoreSort();
				}
			}
		});
		swipeRefreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more keeps the list and asks for the next page of the same query.
				page++;
				if (scoreSortType == 0) {
					getScoreSort();
				} else {
					getGroupScoreSort();
				}
			}
		});
	}

	@Override
	public void OnCenterItemClick(CenterDialogUtils dialog, View view) {
		switch (view.getId()) {
		case R.id.day_plan_cancle:
			centerDialogUtils.dismiss();
			break;
		case R.id.day_plan_sure:
			// 设置计划积分
			String wordScore = centerDialogUtils.getText(0);
			String sentenceScore = centerDialogUtils.getText(1);
			String questionScore = centerDialogUtils.getText(2);

			// All three plan values must be non-empty. Otherwise nothing is saved and the dialog
			// stays open.
			if (!TextUtils.isEmpty(wordScore)
					&& !TextUtils.isEmpty(sentenceScore)
					&& !TextUtils.isEmpty(questionScore)) {

				Utils.setDayPlanScore(getApplicationContext(), wordScore, 0,
						uId);
				Utils.setDayPlanScore(getApplicationContext(), sentenceScore, 1,
						uId);
				Utils.setDayPlanScore(getApplicationContext(), questionScore, 2,
						uId);

				centerDialogUtils.dismiss();
				// The plan total is re-read before redrawing, so the daily wave level uses the new
				// plan. The redraw is skipped if the server data has not arrived yet.
				initScore();

				if (myScoreUtil != null) {
					initScoreData();
				}
			} else {
				Toast.makeText(getApplicationContext(), "计划分数不能为空",
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	@Override
	@SuppressLint("RtlHardcoded")
	public void onClick(View v) {
		if (v == plan) {
			// The dialog is shown first and then filled with the stored plan values.
			centerDialogUtils.show();
			centerDialogUtils.setText(0,
					Utils.getDayPlanScore(getApplicationContext(), 0, uId));
			centerDialogUtils.setText(1,
					Utils.getDayPlanScore(getApplicationContext(), 1, uId));
			centerDialogUtils.setText(2,
					Utils.getDayPlanScore(getApplicationContext(), 2, uId));
		} else if (v == back) {
			finish();
		} else if (v == scoreSort) {
			// 排名类型
			if (scoreTypePopMenu == null) {
				String[] types = new String[] { "总榜", "周榜", "日榜" };
				scoreTypePopMenu = new MyScoreTypePopMenu(getApplicationContext(),
						types);
				scoreTypePopMenu
						.setMenuCallBack(new MyScoreTypePopMenu.MenuCallBack() {
							@Override
							public void sureListener(int position) {
								// Menu index 0 ("总榜") becomes type "1", 1 becomes "2", and 2
								// becomes "3".
								int typeValue = position + 1;
								type = String.valueOf(typeValue);
								page = 1;
								friendScoreSortUtils.clear();

								if (scoreSortType == 0) {
									getScoreSort();
								} else {
									getGroupScoreSort();
								}
							}
						});
			}
			PopupWindowCompat.showAsDropDown(scoreTypePopMenu, v, 2, 2, 5);
		} else if (v == waterWaveView1) {
			// 日积分
			if (scoreDateilType != 0) {
				scoreDateilType = 0;
				initScoreTextView();
			}
		} else if (v == waterWaveView2) {
			// 总积分
			if (scoreDateilType != 1) {
				scoreDateilType = 1;
				initScoreTextView();
			}
		} else if (v == waterWaveView3) {
			// 周积分
			if (scoreDateilType != 2) {
				scoreDateilType = 2;
				initScoreTextView();
			}
		} else if (v == myScoreSortType) {
			// 加入的群和创建的群
			if (groupUtils.size() == 0) {
				getGroups();
			} else {
				initGroupPop();
			}
		}
	}

	// 下面是groups的相关

	/**
	 * 获取用户加入和创建的群
	 */
	private void getGroups() {
		OkHttpUtils
				.get()
				.url("http://www.score-service.example/api_group/list")
				.addParams("p", String.valueOf(groupPage))
				.addParams("ps", String.valueOf(ps))
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(getApplicationContext(),
								R.string.intent_error, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onResponse(String response, int id) {
						RequestResult<GroupUtilGson> rr = new Gson().fromJson(
								response,
								new TypeToken<RequestResult<GroupUtilGson>>() {
								}.getType());

						// Each non-empty page is appended and the popup is reopened with the whole
						// list. An empty page after the first rolls groupPage back so a later
						// "load more" asks for the same page again.
						if (rr.ret.equals("0")) {
							if (rr.data.list != null
									&& rr.data.list.size() != 0) {
								groupUtils.addAll(rr.data.list);
								initGroupPop();
							} else if (groupPage != 1) {
								groupPage--;
								Toast.makeText(getApplicationContext(),
										"没有更多群了", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				});
	}

	/**
	 * 初始化群组信息
	 */
	private void initGroupPop() {
		// Built once. The callback is attached only at creation time.
		if (groupTypePopMenu == null) {
			groupTypePopMenu = new MyScoreGroupTypePopMenu(this);
			groupTypePopMenu
					.setMenuCallBack(new MyScoreGroupTypePopMenu.MenuCallBack() {
						@Override
						public void sureListener(GroupUtil groupUtil) {
							// The gid value picks the action: "-1" returns to the friend ranking,
							// "-2" loads the next page of groups, and any other value ranks that
							// group.
							switch (groupUtil.getGid()) {
							case "-1":
								// 全部
								page = 1;
								if (friendScoreSortUtils != null) {
									friendScoreSortUtils.clear();
								}
								scoreSortType = 0;
								scoreSortName.setText("全部");
								getScoreSort();
								break;
							case "-2":
								// 加载
								groupPage++;
								getGroups();
								break;
							default:
								// 选择群
								scoreSortType = 1;
								page = 1;
								if (friendScoreSortUtils != null) {
									friendScoreSortUtils.clear();
								}
								scoreSortName.setText(groupUtil.getName());
								// gId has to be stored before the request, because
								// getGroupScoreSort reads it as its "gid" parameter.
								gId = groupUtil.getGid();
								
								getGroupScoreSort();
								break;
							}
						}
					});
		}
		PopupWindowCompat.showAsDropDown(groupTypePopMenu, myScoreSortType, 0,
				2, Gravity.CENTER);
		// The adapter data is refreshed after showing, so groups appended by getGroups appear in
		// the reused popup.
		groupTypePopMenu.initData(groupUtils);
	}

	/**
	 * Id of the group whose ranking is shown. It is set only by choosing a group in the group
	 * menu.
	 */
	private String gId;
	
	/**
	 * Fetches one page of a group's ranking with the same type, page and page size as the friend
	 * ranking and appends it to the shared list. Unlike getScoreSort it uses no loading dialog and
	 * only stops the refresh and load indicators.
	 */
	private void getGroupScoreSort() {
		OkHttpUtils
				.get()
				.url("http://www.score-service.example/api_group/scores")
				.addParams("gid", gId)
				.addParams("type", type)
				.addParams("p", String.valueOf(page))
				.addParams("ps", String.valueOf(ps))
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						swipeRefreshView.setRefreshing(false);
						swipeRefreshView.setLoading(false);
						Toast.makeText(getApplicationContext(),
								R.string.intent_error, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onResponse(String response, int id) {
						swipeRefreshView.setRefreshing(false);
						swipeRefreshView.setLoading(false);

						RequestResult<FriendScoreSortGson> requestResult = new Gson()
								.fromJson(
										response,
										new TypeToken<RequestResult<FriendScoreSortGson>>() {
										}.getType());

						if (requestResult.ret.equals("0")) {
							if (friendScoreSortUtils == null) {
								friendScoreSortUtils = new ArrayList<>();
							}
							// Same paging rule as the friend ranking: append a non-empty page,
							// redraw an empty first page, and report the last page otherwise.
							if (requestResult.data.user != null
									&& requestResult.data.user.size() != 0) {
								friendScoreSortUtils
										.addAll(requestResult.data.user);
								adapter.initData(friendScoreSortUtils);
							} else if (page == 1) {
								adapter.initData(friendScoreSortUtils);
							} else {
								Toast.makeText(getApplicationContext(),
										"已经是最后一页了",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.intent_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}
}

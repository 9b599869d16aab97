/*
 * Drives the main list screen: a local-file tree, two course lists loaded from the server, and a
 * recent-play list, each behind a header tab, plus the user header and entry points to other
 * screens. Course requests are parsed with Gson, cached in the "new_music_node" preferences per
 * user and grade, turned into MenuNode trees by TreeHelper, and pushed into OnlineAdapter
 * instances. On Wi-Fi every course track is also handed to DownMusicManager for bulk download,
 * with progress reported to the host activity through DownListener. Local folders are scanned into
 * FileBean nodes, and a background walk prepares a wave file for each track through
 * PcmWaveFileHelper. Broadcast receivers registered in onViewCreated and released in onDestroyView
 * keep the lists in step with MusicPlayService.
 */
package com.jalriren.cet6.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.jalriren.cet6.DownMusicManager;
import com.jalriren.cet6.FavoriteAdapter;
import com.jalriren.cet6.FileChooserListActivity;
import com.jalriren.cet6.MusicApplication;
import com.jalriren.cet6.OnlineAdapter;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.FriendActivity;
import com.jalriren.cet6.activitys.LoginActivity;
import com.jalriren.cet6.activitys.MyScoreActivity;
import com.jalriren.cet6.activitys.TeacherActivity;
import com.jalriren.cet6.adapter.SimpleTreeAdapter;
import com.jalriren.cet6.adapter.myExpendListAdapter;
import com.jalriren.cet6.bean.ExpendMusicBean;
import com.jalriren.cet6.bean.FileBean;
import com.jalriren.cet6.bean.bean.Node;
import com.jalriren.cet6.bean.bean.TreeListViewAdapter;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.dao.MusicBeanDao;
import com.jalriren.cet6.dao.UserEntity;
import com.jalriren.cet6.gson.MusicListGson;
import com.jalriren.cet6.gson.OnlineListGson;
import com.jalriren.cet6.gson.QiNiuTokenGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.UserGson;
import com.jalriren.cet6.interances.OnFaceToFaceListener;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.setting.SettingActivity;
import com.jalriren.cet6.share.FaceToFaceActivity;
import com.jalriren.cet6.tree.MenuNode;
import com.jalriren.cet6.tree.TreeHelper;
import com.jalriren.cet6.utils.FileUtils;
import com.jalriren.cet6.utils.MusicOkHttpUtil;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.NetUtils;
import com.jalriren.cet6.utils.PcmWaveFileHelper;
import com.jalriren.cet6.utils.PrefSave;
import com.jalriren.cet6.utils.RequestCodeUtils;
import com.jalriren.cet6.utils.RequestStringCallback;
import com.jalriren.cet6.utils.UserUtil;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.MyListView;
import com.jalriren.cet6.views.SettingView;
import com.jalriren.cet6.wavefile.IPcmWaveFileWriter;
import com.jalriren.cet6.wavefile.PcmWaveFileInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Implements OnFaceToFaceListener so the adapters can route a share tap back to onClicked. A file
 * that already has an http URL is shared directly; a local file is uploaded first and then shared.
 */
@SuppressLint("ValidFragment")
public class MusicFragment extends Fragment implements
		View.OnClickListener,OnFaceToFaceListener {

	/**
	 * Created fresh in onViewCreated, and its old task data is cleared there. The same instance is
	 * passed to every DownMusicManager.downloadAllMusic call.
	 */
	private FileDownloader fileDownloader;

	protected static final String TAG = "MusicFragment";
	public MenuNode musicBean;
	public List<MenuNode> muList;
	/**
	 * 头部按钮
	 */
	private ImageView menu1_sanjiao;
	private ImageView menu2_sanjiao;
	private ImageView menu3_sanjiao;
	private ImageView menu4_sanjiao;
	/**
	 * 我的界面的四个主按钮
	 */
	private LinearLayout icon1;
	private LinearLayout icon2;
	private LinearLayout icon3;
	private LinearLayout icon4;
	/**
	 * 四个按钮对应的主界面
	 */
	private View loaction_content;
	private View online_content;
	private View favorite_content;
	private View lately_content;
	/**
	 * 缓存下载管理
	 */
	private DownMusicManager downMusicManager;
	private View onlineEmpty;
	/**
	 * 在线课程列表
	 */
	private ArrayList<MenuNode> onlineList = null;
	/**
	 * 收藏列表数据
	 */
	private ArrayList<MenuNode> favList = null;
	/**
	 * 添加收藏
	 */
	public int REQ_TYPE_FAV_ADD = 0x04;
	/**
	 * 移除收藏
	 */
	public int REQ_TYPE_FAV_DEL = 0x05;
	/**
	 * 更新收藏列表
	 */
	public int REQ_TYPE_FAV_LIST = 0x06;

	/**
	 * 在线课程分类请求码
	 */
	public int REQ_TYPE_ONLINE = 0x01;
	/**
	 * 在线课程列表
	 */
	public int REQ_TYPE_ONLINE_LIST = 0x03;

	/**
	 * Request code matched in requestCallBack.onResponse; requestUserInfo does not use
	 * requestCallBack and has its own callback.
	 */
	public int REQ_TYPE_USER = 0x02;
	private int favPage = 1;
	private FavoriteAdapter favoriteAdapter = null;
	private ArrayList<MusicBean> favoriteList = new ArrayList<>();
	/**
	 * Built the first time the recent tab is shown and reused after that. Later visits and
	 * UPDATE_ACTION broadcasts refresh it through initData.
	 */
	private FavoriteAdapter latelyAdapter = null;
	/**
	 * Backing list for latelyAdapter. showLatelyData clears it and refills it in place, so the
	 * adapter keeps the same list object.
	 */
	private ArrayList<MusicBean> latelyList = new ArrayList<>();
	private View latelyEmpty;
	private ListView latelyListView;

	private ExpandableListView listView;

	private TextView emptyTV;
	private static final int REC_REQUESTCODE = 10;
	public ArrayList<MenuNode> menuList = new ArrayList<>();
	/**
	 * One group per folder added through addFilesResult. The whole list is handed to expendAdapter
	 * after each add.
	 */
	public List<ExpendMusicBean> explist = new ArrayList<ExpendMusicBean>();
	/**
	 * Distinct extra folder paths parsed from the comma-separated "paths" preference. getDataList
	 * clears and rebuilds it on every call, so a folder saved twice is scanned once.
	 */
	public Set<String> sets = new HashSet<String>();
	public String newPath;
	public ExpendMusicBean expendMusicBean = null;
	public myExpendListAdapter expendAdapter;
	/**
	 * Registered for the "refash" action in onViewCreated. Each such broadcast rebuilds the local
	 * file tree.
	 */
	private MyReceiver myReceivers = new MyReceiver();
	/**
	 * Tree list for the local tab. updateSelectedItem gives it a new adapter on every rebuild.
	 */
	public MyListView myListView;
	/**
	 * Current local tree nodes. updateSelectedItem replaces this reference with a fresh scan, so
	 * listeners read the field at click time rather than an older list.
	 */
	ArrayList<FileBean> datalist = new ArrayList<FileBean>();
	/**
	 * Queue walked by automaticPlotting. It stays null while no walk is pending and is set back to
	 * null when the walk reaches its end.
	 */
	private ArrayList<FileBean> automaticFileBeans;
	private TreeListViewAdapter mAdapter;

	private SettingView mSettinView;
	private ImageView header;
	private TextView nickname;
	private MusicListGson musicListGson;
	/**
	 * Posted once from onViewCreated, after header and nickname are bound. With a logged-in user
	 * it shows the avatar as a circle, using the default image for an empty or failed URL. It then
	 * sets the nickname and refreshes the profile from the server.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message paramMessage) {
			UserEntity userEntity = MusicApplication.instance.userInfo;
			if (userEntity != null) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.default_user_image)
						.showImageOnFail(R.drawable.default_user_image)
						.displayer(new CircleBitmapDisplayer()).build();
				ImageLoader.getInstance().displayImage(userEntity.getFace(),
						header, options);
				nickname.setText(userEntity.getNickname());
				requestUserInfo();
			}
		}
	};
	/**
	 * 歌曲列表请求页数
	 */
	private int musicPage = 1;
	private View setting_layout;
	private View setting_sanjiao;
	private ImageView setting;
	private ViewGroup setting_container;
	/**
	 * Deepest tree level clicked so far. It only ever grows and is passed as the starting level to
	 * each new SimpleTreeAdapter.
	 */
	private int Level = 0;

	/**
	 * Media-scanner events fall into an empty branch. For the main activity's Menu action, type 0
	 * opens the item menu for the current track in the list the player service marks as active (1
	 * is the online list, 2 the second course list). Any other type scrolls that list to the
	 * current track.
	 */
	private BroadcastReceiver myFileUpdateReceiver  = new BroadcastReceiver() {


		@Override
		public void onReceive(Context paramContext,Intent paramIntent) {
			if(Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(paramIntent.getAction())
					|| Intent.ACTION_MEDIA_SCANNER_STARTED.equals(paramIntent.getAction())){

			} else if(paramIntent.getAction().equals("com.jalriren.cet6.MainActivity.Menu")){
				// A missing "type" extra reads as 0, so such a broadcast opens the menu.
				int type = paramIntent.getIntExtra("type",0);
				MusicBean bean = MusicPlayService.getCurrentMusic(getContext());
				if(type==0){
					if(MusicPlayService.getFragmentId() == 1){
						onlineAdapter.setMenuOpen(true,bean);
					}else if(MusicPlayService.getFragmentId() == 2) {
						favAdapter.setMenuOpen(true,bean);
					}
				}else{
					// menuNodes comes from listRoll. If no node holds the current track, index
					// stays 0 and the list scrolls to the top. A match at position 7 gives
					// setSelection(7).
					if(bean!=null&&menuNodes!=null){
						MenuNode node = null;
						int index = 0;
						for(int i=0;i<menuNodes.size();i++){
							node = menuNodes.get(i);
							MusicBean musicBean = node.music;
							if(musicBean!=null&&musicBean.getId().equals(bean.getId())){
								index = i;
								break;
							}
						}
						if(MusicPlayService.getFragmentId() == 1){
							onlineAdapter.notifyDataSetChanged();
							onlineListView.setSelection(index);
						} else if(MusicPlayService.getFragmentId() == 2){
							favoriteListView.setSelection(index);
						}
					}
				}
			}
		}
	};
	/**
	 * Registered on the activity, so unregisterFileUpdateReceiver must run in onDestroyView to
	 * pair with it.
	 */
	private void registerFileUpdateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction("com.jalriren.cet6.downsucc");
		intentFilter.addAction("com.jalriren.cet6.MainActivity.Menu");
		getActivity().registerReceiver(myFileUpdateReceiver,intentFilter);
	}


	/**
	 * 接收音频播放业务返回信息
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The local tree is rebuilt first, then each adapter that exists re-reads the current
			// track. Adapters still null, because their tab was never opened, are skipped.
			if (intent.getAction().equals("com.jalriren.cet6.action.UPDATE_ACTION")) {

				/**
				 * 更新新界面
				 */
				updateSelectedItem();
				if(onlineAdapter!=null){
					onlineAdapter.initData(MusicPlayService.getCurrentMusic(getContext()));
				}
				if (latelyAdapter != null)
					latelyAdapter.initData();
				if(favAdapter!=null){
					favAdapter.initData(MusicPlayService.getCurrentMusic(getContext()));
				}
			} else if (intent.getAction().equals(
					"com.jalriren.cet6.action.MUSIC_CURRENT")) {
			} else if (intent.getAction().equals(
					"com.jalriren.cet6.action.MUSIC_DURATION")) {
			}
		}

	};

	/**
	 * Only UPDATE_ACTION has an effect in myReceiver; the other two actions reach empty branches.
	 */
	private void registerMyReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalriren.cet6.action.MUSIC_CURRENT");
		filter.addAction("com.jalriren.cet6.action.MUSIC_DURATION");
		filter.addAction("com.jalriren.cet6.action.UPDATE_ACTION");
		getActivity().registerReceiver(myReceiver, filter);
	}

	private void unregisterMyReceiver() {
		getActivity().unregisterReceiver(myReceiver);
	}

	/**
	 * Created the first time the online tab is shown. Receivers and onResume null-check it because
	 * they can run before that happens.
	 */
	private OnlineAdapter onlineAdapter = null;
	private ListView onlineListView;
	/**
	 * One callback shared by several requests. The type set through setType just before each
	 * execute picks the branch, so the type must be set before every call that reuses it.
	 */
	private RequestStringCallback requestCallBack = new
			RequestStringCallback() {
				@Override
				public void onError(Call call, Exception e,int id) {
					// Downloads paused before the request are resumed on failure here and on
					// success below. startDownloadMusic does nothing until getAllMusic has loaded
					// musicBeens.
					startDownloadMusic();
					// When the category request fails, the last successful response cached for
					// this user and grade is parsed instead, so the course tree still appears
					// offline.
					if(REQ_TYPE_ONLINE==type){
						UserEntity userEntity = MusicApplication.instance.getDaoSession()
								.getUserEntityDao().load(UserUtil.getCurrentUserId(getActivity()));
						SharedPreferences sp = getActivity().getSharedPreferences("new_music_node",Context.MODE_PRIVATE);
						// The key joins uid, grade name and grade id with no separator. For
						// example, uid "12", grade name "G3" and grade id "5" give "12G35".
						String temp = sp.getString(userEntity.getUid()+userEntity.getGrade_name()+userEntity.getGrade_id(),null);
						if(!TextUtils.isEmpty(temp)){
							RequestResult<OnlineListGson> requestResult =  new Gson().fromJson(temp,new
									TypeToken<RequestResult<OnlineListGson>>(){}.getType());
							onlineList = TreeHelper.online2Node(requestResult.data.list,requestResult.data.count);
							onlineAdapter.setDatas(onlineList);
							onlineAdapter.notifyDataSetChanged();
							if(downMusicManager!=null){
								downMusicManager.setOnlineAdapter(onlineAdapter);
							}
						}
					}else if(REQ_TYPE_ONLINE_LIST==type){
					}else if(REQ_TYPE_FAV_LIST==type){
					}
				}
				@Override
				public void onResponse(String response,int id) {
					startDownloadMusic();
					// An empty body skips every branch, leaving the adapters untouched.
					if(!TextUtils.isEmpty(response)){
						Log.e("Main",response);

						if(REQ_TYPE_USER==type){

						}else if(REQ_TYPE_ONLINE==type){
							/**
							 * 获取在线课程分类
							 */
							RequestResult<OnlineListGson> requestResult =  new Gson().fromJson(response,new
									TypeToken<RequestResult<OnlineListGson>>(){}.getType());
							// ret "0" with data marks success. Only then is the raw response
							// cached, replacing the earlier entry for this user and grade.
							if("0".equals(requestResult.ret)&&requestResult.data!=null){
								UserEntity userEntity = MusicApplication.instance.getDaoSession()
										.getUserEntityDao().load(UserUtil.getCurrentUserId(getActivity()));
								SharedPreferences sp = getActivity().getSharedPreferences("new_music_node",Context.MODE_PRIVATE);
								// commit writes synchronously, so the cache is on disk before the
								// tree is rebuilt.
								sp.edit().putString(userEntity.getUid()+userEntity.getGrade_name()+userEntity.getGrade_id(),response).commit();
								onlineList = TreeHelper.online2Node(requestResult.data.list,requestResult.data.count);
								onlineAdapter.setDatas(onlineList);
								onlineAdapter.notifyDataSetChanged();
								if(downMusicManager!=null){
									downMusicManager.setOnlineAdapter(onlineAdapter);
								}
								// After the tree is rebuilt, the play queue and fragment id saved
								// by Utils are restored. The adapter then re-selects the last
								// played track under its parent.
								MusicBean musicBeen = Utils.getPlayLastMusicBean(getContext());
								ArrayList<MusicBean> list = Utils.getPlayMusicBeans(getContext());
								TreeHelper.checkMusicDownload(list);
								if(list!=null){
									MusicPlayService.setMusicList(list,Utils.getPlayFragmentId(getContext()),getContext());
									onlineAdapter.onItemClick(musicBeen,musicBeen.parent_id,null);
								}
							}else{
								Toast.makeText(getActivity(),requestResult.msg,Toast.LENGTH_SHORT).show();
							}
						}else if(REQ_TYPE_ONLINE_LIST==type){
						}else if(REQ_TYPE_FAV_ADD==type&&REQ_TYPE_FAV_DEL==type){
							/**
							 * 收藏
							 */
							RequestResult requestResult =  new Gson().fromJson(response,new
									TypeToken<RequestResult>(){}.getType());

							if("0".equals(requestResult.ret)&&requestResult.data!=null){
								MusicBean musicbean = (MusicBean) getExtend();
								if("fav".equals(getExtend2())){
									favoriteList.remove(musicbean);
									favoriteAdapter.notifyDataSetChanged();
								}else if("lasted".equals(getExtend2())){
									if(REQ_TYPE_FAV_ADD != type)
										musicbean.setIsfav("0");
									else
										musicbean.setIsfav("1");
									latelyAdapter.notifyDataSetChanged();
								}else{
									if(REQ_TYPE_FAV_ADD != type)
										musicbean.setIsfav("0");
									else
										musicbean.setIsfav("1");
									onlineAdapter.notifyDataSetChanged();
								}
							}
						}else if(REQ_TYPE_FAV_LIST==type){
						}

					}
				}
			};
	/**
	 * Second OnlineAdapter, list id 2, filled by requestListFav from the user's VIP course id. The
	 * player service's fragment id 2 refers to this list.
	 */
	private OnlineAdapter favAdapter = null;

	/**
	 * Ids of folders to show expanded. A rebuild leaves only the playing track's parent here, and
	 * folder clicks add or remove ids while nothing plays.
	 */
	private List<Integer> selectNode = new ArrayList<>();

	private ImageButton myScore;

	/**
	 * Inflated without a parent, so layout parameters from the container are not applied to the
	 * root.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.music_list_fragment_layout,null);
	}
	/**
	 * Releases the four receivers registered in onViewCreated. Android throws
	 * IllegalArgumentException when unregistering a receiver that is not registered, so the
	 * register and unregister calls must stay paired.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterMyReceiver();
		getActivity().unregisterReceiver(myReceivers);
		unregisterFileUpdateReceiver();
		getActivity().unregisterReceiver(mNetNetworkStateReceiver);
	}


	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null){
			if (expendAdapter != null){
				updateSelectedItem();
				expendAdapter.notifyDataSetChanged();
			}
			// A grade change flagged elsewhere reloads both course lists, and the flag is cleared
			// so this runs once. If the second list's tab was never opened, showFavoriteData
			// creates favAdapter and requests its data. On Wi-Fi the bulk download also restarts.
			if(MusicApplication.instance.getChangeGrade()){
				if(onlineAdapter!=null){
					resetOnlineData();
				}
				if(favAdapter!=null){
					requestListFav();
				}else{
					showFavoriteData();
				}
				MusicApplication.instance.setChangeGrade(false);
				if(NetUtils.getNetWorkState(getContext()) == NetUtils.NETWORK_WIFI){
					getAllMusic();
				}
			}
		}
	}

	/**
	 * Order matters here: receivers and the progress dialog come first, then views are bound.
	 * DownMusicManager must be built before setIconSelected(2), because showOnlineData uses it.
	 * The host activity must implement DownListener.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		registerMyReceiver();
		registerFileUpdateReceiver();
		initProgressDialog();
		IntentFilter filter = new IntentFilter("refash");
		getActivity().registerReceiver(myReceivers, filter);

		// 网络状态监听与刷新广播共用同一个过滤器
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(mNetNetworkStateReceiver, filter);
		// A new downloader per view, with stale task data cleared before any bulk download starts.
		fileDownloader = new FileDownloader();
		fileDownloader.clearAllTaskData();

		emptyTV = (TextView) view.findViewById(R.id.empty_text);
		expendAdapter = new myExpendListAdapter(getActivity(), this,listView);
		myListView = (MyListView) view.findViewById(R.id.listview1);
		setting_container = (ViewGroup) view.findViewById(R.id.setting_container);
		mSettinView = new SettingView(this, setting_container);
		icon1 = (LinearLayout) view.findViewById(R.id.icon1);
		icon2 = (LinearLayout) view.findViewById(R.id.icon2);
		icon3 = (LinearLayout) view.findViewById(R.id.icon3);
		icon4 = (LinearLayout) view.findViewById(R.id.icon4);
		myScore = (ImageButton) view.findViewById(R.id.my_score);
		icon1.setOnClickListener(this);
		icon2.setOnClickListener(this);
		icon3.setOnClickListener(this);
		icon4.setOnClickListener(this);
		myScore.setOnClickListener(this);
		setting = (ImageView) view.findViewById(R.id.setting);
		setting.setOnClickListener(this);
		view.findViewById(R.id.friend).setOnClickListener(this);
		view.findViewById(R.id.teacher).setOnClickListener(this);
		setting_layout = view.findViewById(R.id.setting_layout);
		setting_sanjiao = view.findViewById(R.id.setting_sanjiao);

		loaction_content = view.findViewById(R.id.location_content);
		online_content = view.findViewById(R.id.online_content);
		onlineListView = (ListView) view.findViewById(R.id.online_music_list);
		onlineEmpty = view.findViewById(R.id.online_empty_text);
		favorite_content = view.findViewById(R.id.favorite_content);
		favoriteListView = (ListView) view.findViewById(R.id.favorite_music_list);
		favoriteEmpty = view.findViewById(R.id.favorite_empty_text);
		lately_content = view.findViewById(R.id.lately_content);
		latelyListView = (ListView) view.findViewById(R.id.lately_music_list);
		latelyEmpty = view.findViewById(R.id.lately_empty_text);
		menu1_sanjiao = (ImageView) view.findViewById(R.id.menu1_sanjiao);
		menu2_sanjiao = (ImageView) view.findViewById(R.id.menu2_sanjiao);
		menu3_sanjiao = (ImageView) view.findViewById(R.id.menu3_sanjiao);
		menu4_sanjiao = (ImageView) view.findViewById(R.id.menu4_sanjiao);
		/**
		 * 默认显示在线课程
		 *
		 */
		downMusicManager = new DownMusicManager(getContext());
		// Opens the online tab. With no user logged in this only hides every content pane and
		// shows the login toast.
		setIconSelected(2);
		header = (ImageView) view.findViewById(R.id.header);
		header.setOnClickListener(this);
		nickname = (TextView) view.findViewById(R.id.nickname);
		nickname.setOnClickListener(this);
		mHandler.sendEmptyMessage(0);
		// A host that does not implement DownListener aborts view creation with
		// CancellationException.
		try{
			downListener = (DownListener) getActivity();
		} catch (ClassCastException e){
			throw new CancellationException();
		}
		// Scans local audio and starts the background walk that prepares a wave file for each
		// track.
		copyFileBeans( getDataList());
		// Used by getQiNiuToken to upload local files before sharing.
		uploadManager = new UploadManager();

	}

	/**
	 * Request 11 returns from the file chooser opened by the add-file node. Request 900 returns
	 * from settings with result 901 after payment or 903 after a class pick. UserSetCode returns
	 * from SettingActivity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 11) {

			// 获取选中文件列表并显示
			String paths = data.getStringExtra("path");
			// An empty path only refreshes the tree; otherwise the folder is recorded and grouped.
			if(TextUtils.isEmpty(paths)){
				updateSelectedItem();
			}else{
				addFilesResult(paths);
			}
		} else if(requestCode == 900 && resultCode == 901){
			// A missing extra counts as not paid. Success sends message 10 to SettingView's
			// handler.
			boolean isPaySuccess = data.getBooleanExtra("isPaySuccess", false);
			if(isPaySuccess){
				mSettinView.handler.sendEmptyMessage(10);
			}
		} else if(requestCode == 900 && resultCode == 903){
			String classId = data.getStringExtra("classId");
			String className = data.getStringExtra("className");
			mSettinView.doGradeSelect(classId, className);
		}else if(requestCode == RequestCodeUtils.UserSetCode){
			if(onlineAdapter!=null){
			}
		}
	}



	/**
	 * 刷新本地文件列表及当前播放的选中状态
	 */
	public void updateSelectedItem() {
		// The old list is cleared, then the field points at a fresh scan. Any adapter built on the
		// old list therefore has to be replaced, which happens below.
		datalist.clear();
		datalist = getDataList();
		List<String> urlList = new ArrayList<>();
		for(FileBean fb : datalist){
			if(fb.getMusic()!=null){
				if(urlList.contains(fb.getMusic().getFileurl())){
				}else{
				}
			}
		}
		MusicUtil.setFav(datalist);
		try {
			MusicBean park = MusicPlayService.getCurrentMusic(getActivity());
			// Exactly the node whose id matches the playing track is marked selected, and every
			// other music node is cleared. That node's parent becomes the only expanded folder, or
			// none when the track sits at the root (parent 0).
			if (park != null) {
				for (FileBean mn : datalist) {
					if(mn.music!=null){
						if (park.getId().equals(mn.music.getId())) {
							mn.music.setSelected(true);
							if (mn.getParentId() == 0) {
								selectNode.clear();

							} else {
								selectNode.clear();
								selectNode.add(mn.getParentId());
							}
						} else {
							mn.music.setSelected(false);
						}
					}
				}
			}

			// A new adapter is built on every refresh with the current Level and expanded ids. If
			// the constructor throws IllegalAccessException, it is only logged and the list keeps
			// its previous adapter.
			mAdapter = new SimpleTreeAdapter<FileBean>  (myListView,MusicFragment.this,getActivity(), datalist, Level,selectNode);
			mAdapter.setOnFaceToFaceListener(this);

			//设置节点点击时，可以展开以及关闭；并且将ItemClick事件继续往外公布
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					// Keeps the deepest level seen; clicks on shallower nodes leave Level
					// unchanged.
					if(Level<=node.getLevel()){
						Level = node.getLevel();
					}
					if(node.isLeaf()){
						// The add-file leaf opens the file chooser with type "2", and its result
						// comes back to onActivityResult as request 11.
						if(node.getName().equals("添加文件")){
							Intent intent = new Intent(getActivity(),FileChooserListActivity.class);
							intent.putExtra("type","2");
							startActivityForResult(intent,11);
						} else if(node.getMusic()!=null){
							// Broadcasts ITEM_CILC, then sets the queue to this track's siblings
							// with fragment id 0, which marks the local list.
							sendOnItemListenerBroadcast();
							MusicPlayService.setMusicList(getMusicList(datalist,node),0,getContext());
							// If the wave file for this URL and id already exists, the track plays
							// at once and is saved as last played. Otherwise the progress dialog
							// shows while PcmWaveFileHelper writes the file; completion plays the
							// track (what 2) and failure only closes the dialog (what 4).
							if(PcmWaveFileHelper.canPlay(node.getMusic().getUrl(),node.getMusic().getId())){
								MusicUtil.startPlay(getActivity(),node.getMusic());
								MusicUtil.saveLastedMusic(getContext(),node.getMusic());
							} else {
								if(PcmWaveFileHelper.canPlay(node.getMusic().getUrl(),node.getMusic().getId())){
									MusicUtil.startPlay(getActivity(),node.getMusic());
									MusicUtil.saveLastedMusic(getContext(),node.getMusic());
								}else{
									mPlayHandler.sendEmptyMessage(1);
									// All dialog changes go through mPlayHandler, which runs on
									// the main looper, so these listener methods may be called
									// from any thread.
									PcmWaveFileHelper.write(node.getMusic().getUrl(),node.getMusic().getId(),new IPcmWaveFileWriter.WriterProgressListener() {
										@Override
										public void reportProgress(double paramDouble) {
											updateProgressDialogProgress(paramDouble);
										}
										@Override
										public void onFailed() {
											mPlayHandler.sendEmptyMessage(4);
										}
										@Override
										public void onCompelet(PcmWaveFileInfo paramPcmFile) {
											// The track travels in obj, so the handler plays
											// exactly the node that was clicked.
											Message message = Message.obtain();
											message.obj = node.getMusic();
											message.what = 2;
											mPlayHandler.sendMessage(message);
										}
									});
								}
							}
						}
					}else{
						// For a folder click with nothing playing, the folder id is added to
						// selectNode when it is expanded and removed when it is collapsed. With a
						// track playing, the playing track is re-marked and the list redrawn
						// instead.
						MusicBean park = MusicPlayService.getCurrentMusic(getActivity());
						if(park==null){
							if(node.isExpand()){
								selectNode.add(node.getId());
							}else{
								if(selectNode.contains(node.getId())){
									// The cast to Integer makes List.remove(Object) remove the id
									// value, not the element at that index.
									selectNode.remove((Integer)node.getId());
								}
							}
						}else{
							for(FileBean mn : datalist){
								if(mn.music!=null){
									if(park.getId().equals(mn.music.getId())){
										mn.music.setSelected(true);
									}else{
										mn.music.setSelected(false);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				}

			});
			myListView.setAdapter(mAdapter);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sent before local playback starts so other listeners see the same item-click action the
	 * online adapter uses.
	 */
	private void sendOnItemListenerBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.jalriren.cet6.onlineadapter.ITEM_CILC");
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Header and nickname open login with flag "main" and request 150, but only while logged out.
	 * Settings, friend and teacher show a login toast when no user is present.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header: {
				if(MusicApplication.instance.userInfo==null){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("flag","main");
					startActivityForResult(intent,150);
				}
			} break;
			case R.id.icon1:
				setIconSelected(1);
				break;
			case R.id.icon2:
				setIconSelected(2);
				break;
			case R.id.icon3:
				setIconSelected(3);
				break;
			case R.id.icon4:
				setIconSelected(4);
				break;
			case R.id.my_score: {
				Intent intent = new Intent(getContext(), MyScoreActivity.class);
				startActivity(intent);
			} break;
			case R.id.nickname: {
				if(MusicApplication.instance.userInfo==null){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("flag","main");
					startActivityForResult(intent,150);
				}
			} break;
			case R.id.setting: {
				// Settings open only while the inline setting layout is not already visible.
				if(setting_layout.getVisibility() != View.VISIBLE){
					if(MusicApplication.instance.userInfo==null){
						Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
						break;
					}
					Intent intent = new Intent(getContext(), SettingActivity.class);
					startActivityForResult(intent,RequestCodeUtils.UserSetCode);
				}
			} break;
			case R.id.friend:
			// One case serves both buttons and picks the target activity by view id.
			case R.id.teacher: {
				if(MusicApplication.instance.userInfo==null){
					Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent(getContext(), v.getId() == R.id.friend ? FriendActivity.class : TeacherActivity.class);
				startActivity(intent);
			} break;
			default:
				break;
		}
	}


	/**
	 * 更新头部界面
	 */
	private void setIconSelected(int icon) {
		// Every tab is first reset to unselected with its marker hidden and its content gone, then
		// the chosen one is turned on. Tabs 2 and 3 need a login; without one, all content stays
		// hidden.
		icon1.setSelected(false);
		icon1.getChildAt(1).setVisibility(View.VISIBLE);
		icon1.getChildAt(2).setVisibility(View.VISIBLE);
		menu1_sanjiao.setVisibility(View.INVISIBLE);
		icon2.setSelected(false);
		icon2.getChildAt(1).setVisibility(View.VISIBLE);
		icon2.getChildAt(2).setVisibility(View.VISIBLE);
		menu2_sanjiao.setVisibility(View.INVISIBLE);
		icon3.setSelected(false);
		icon3.getChildAt(1).setVisibility(View.VISIBLE);
		icon3.getChildAt(2).setVisibility(View.VISIBLE);
		menu3_sanjiao.setVisibility(View.INVISIBLE);
		icon4.setSelected(false);
		icon4.getChildAt(1).setVisibility(View.VISIBLE);
		icon4.getChildAt(2).setVisibility(View.VISIBLE);
		menu4_sanjiao.setVisibility(View.INVISIBLE);
		loaction_content.setVisibility(View.GONE);
		online_content.setVisibility(View.GONE);
		favorite_content.setVisibility(View.GONE);
		lately_content.setVisibility(View.GONE);
		// Tab 1 only reapplies favorite state to the existing local tree and redraws it, without
		// rescanning.
		switch (icon) {
			case 1:
				icon1.setSelected(true);
				icon1.getChildAt(1).setVisibility(View.VISIBLE);
				icon1.getChildAt(2).setVisibility(View.VISIBLE);
				loaction_content.setVisibility(View.VISIBLE);
				menu1_sanjiao.setVisibility(View.VISIBLE);
				MusicUtil.setFav(datalist);
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if(MusicApplication.instance.userInfo==null){
					Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.login),Toast.LENGTH_SHORT).show();
					break;
				}
				icon2.setSelected(true);
				menu2_sanjiao.setVisibility(View.VISIBLE);
				icon2.getChildAt(1).setVisibility(View.VISIBLE);
				icon2.getChildAt(2).setVisibility(View.VISIBLE);
				online_content.setVisibility(View.VISIBLE);
				showOnlineData();
				break;
			case 3:
				if(MusicApplication.instance.userInfo==null){
					Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.login),Toast.LENGTH_SHORT).show();
					break;
				}
				icon3.setSelected(true);
				icon3.getChildAt(1).setVisibility(View.VISIBLE);
				icon3.getChildAt(2).setVisibility(View.VISIBLE);
				menu3_sanjiao.setVisibility(View.VISIBLE);
				favorite_content.setVisibility(View.VISIBLE);
				showFavoriteData();
				break;
			case 4:
				icon4.setSelected(true);
				icon4.getChildAt(1).setVisibility(View.VISIBLE);
				icon4.getChildAt(2).setVisibility(View.VISIBLE);
				menu4_sanjiao.setVisibility(View.VISIBLE);
				lately_content.setVisibility(View.VISIBLE);
				showLatelyData();
				break;
			default:
				break;
		}
	}

	/**
	 * The adapter is created once with the current favList, which may still be null, and its data
	 * is requested right away. Later calls do nothing; data refreshes only through requestListFav.
	 */
	private void showFavoriteData() {
		if (downMusicManager == null)
			downMusicManager = new DownMusicManager(getContext());
		if (favAdapter == null) {
			favAdapter = new OnlineAdapter(this,favList,favoriteEmpty,downMusicManager, 2);
			favoriteListView.setAdapter(favAdapter);
			favAdapter.setOnFaceToFaceListener(this);
			requestListFav();
		}
	}

	/**
	 * The list is refilled from MusicUtil's played-track record, matched against datalist, every
	 * time the tab is shown.
	 */
	private void showLatelyData() {
		latelyList.clear();
		MusicUtil.getLastedMusicList(latelyList, datalist);
		if (latelyAdapter == null) {
			latelyAdapter = new FavoriteAdapter(this,latelyList,latelyEmpty,1,mPlayHandler,3,downMusicManager);
			latelyListView.setAdapter(latelyAdapter);
			latelyAdapter.setOnFaceToFaceListener(this);
		}else
			latelyAdapter.initData();
	}

	/**
	 * Built once; the category request only goes out on that first visit or through
	 * resetOnlineData.
	 */
	private void showOnlineData() {
		if (downMusicManager == null)
			downMusicManager = new DownMusicManager(getContext());
		if (onlineAdapter == null) {
			onlineAdapter = new OnlineAdapter(this,onlineList,onlineEmpty,downMusicManager, 1);
			onlineAdapter.setOnFaceToFaceListener(this);
			onlineListView.setAdapter(onlineAdapter);
			requestOnlineCategory();
		}
	}

	/**
	 * 获得菜单
	 */
	private void requestOnlineCategory() {
		// Fetches the course tree for the user's free course id. Bulk downloads pause first and
		// requestCallBack resumes them either way. A logged-in user is required, since userInfo is
		// dereferenced.
		requestCallBack.setType(REQ_TYPE_ONLINE);
		GetBuilder getBuilder;
		getBuilder = OkHttpUtils.get().url("http://www.lesson-api.example/api_product/course");
		getBuilder.addParams("id",MusicApplication.instance.userInfo.getFreecourseid()+"");
		stopDownloadMusic();
		getBuilder.build().execute(requestCallBack);
	}

	private void stopDownloadMusic() {
		if(downMusicManager!=null){
			downMusicManager.stopDownloadMusicAll();
		}
	}

	/**
	 * The host activity, cast in onViewCreated; it receives bulk download progress and network
	 * state.
	 */
	private DownListener downListener;

	/**
	 * Full track list from the last successful getAllMusic; startDownloadMusic resumes downloading
	 * this list.
	 */
	private ArrayList<MusicBean> musicBeens;
	/**
	 * Built in onViewCreated and used only through mPlayHandler and updateProgressDialogProgress.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Set through listRoll; myFileUpdateReceiver searches it for the current track's position.
	 */
	private ArrayList<MenuNode> menuNodes;
	/**
	 * Paired with stopDownloadMusic around each category and list request.
	 */
	private void startDownloadMusic() {
		if(downMusicManager!=null&&musicBeens!=null){
			downMusicManager.downloadAllMusic(musicBeens,fileDownloader,downListener);
		}
	}

	/**
	 * Restarts the bulk download only after the online tab exists and only on Wi-Fi.
	 */
	public void resetOnlinNodeData(){
		if (onlineAdapter != null){
			if(NetUtils.getNetWorkState(getContext()) == NetUtils.NETWORK_WIFI){
				getAllMusic();
			}
		}

	}

	/**
	 * Re-requests the categories, which also refreshes the cached copy for the current grade.
	 */
	public void resetOnlineData(){
		requestOnlineCategory();
	}



	private void unregisterFileUpdateReceiver() {
		getActivity().unregisterReceiver(myFileUpdateReceiver);
	}

	/**
	 * Requests the same free-course tree as the online tab, but only to flatten it into tracks for
	 * the bulk download. Nothing happens while logged out.
	 */
	private void getAllMusic() {
		if(MusicApplication.instance.userInfo!=null){
			GetBuilder getBuilder;
			getBuilder = OkHttpUtils.get().url("http://www.lesson-api.example/api_product/course");
			getBuilder.addParams("id",MusicApplication.instance.userInfo.getFreecourseid()+"");
			getBuilder.build().execute(new RequestStringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(final String response,int id) {
					com.jalriren.cet6.utils.Log.truncationE("DownloadAllMusic",response);
					RequestResult<OnlineListGson> requestResult =  new Gson().fromJson(response,new
							TypeToken<RequestResult<OnlineListGson>>(){}.getType());
					if("0".equals(requestResult.ret)&&requestResult.data!=null){

						musicBeens = MusicUtil.getAllMusic(requestResult.data.list);
						if(downMusicManager == null){
							downMusicManager = new DownMusicManager(getContext());
						}
						// isDownload is set to 0 here and to -1 when Wi-Fi is lost, the two values
						// this class uses. The download state of each track is checked before
						// downloading starts.
						downMusicManager.isDownload = 0;
						TreeHelper.checkMusicDownload(musicBeens);
						downMusicManager.downloadAllMusic(musicBeens,fileDownloader
								,downListener);
					}
				}
			});
		}
	}

	/**
	 * Pauses bulk downloads before asking for the profile. Unlike requestCallBack, this callback
	 * never calls startDownloadMusic.
	 */
	private void requestUserInfo() {
		stopDownloadMusic();
		GetBuilder getBuilder = OkHttpUtils.get().url("http://www.lesson-api.example/api_user/my");
		MusicOkHttpUtil.addCommonParams(getBuilder);
		getBuilder.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e,int id) {
			}
			@Override
			public void onResponse(String response,int id) {

				com.jalriren.cet6.utils.Log.e(TAG,"-----get user info---"+response);
				RequestResult<UserGson> requestResult =  new Gson().fromJson(response,new
						TypeToken<RequestResult<UserGson>>(){}.getType());
				// A non-"0" ret shows the server message and leaves the stored profile unchanged.
				if(!"0".equals(requestResult.ret)){
					Toast.makeText(getActivity(),requestResult.msg,Toast.LENGTH_SHORT).show();
				}else{
					UserEntity userEntity = MusicApplication.instance.userInfo;
					UserEntity userObj = requestResult.data.user;
					// Selected fields are copied onto the in-memory logged-in entity, which is
					// then saved through the DAO. SettingView is then asked to redraw with
					// updataView(3).
					if(userEntity!=null&&userObj!=null){



						userEntity.setAge(userObj.getAge());
						userEntity.setGrade_id(userObj.getGrade_id());
						userEntity.setSex(userObj.getSex());
						userEntity.setGrade_name(userObj.getGrade_name());
						userEntity.setSchool(userObj.getSchool());
						userEntity.setSchool_name(userObj.getSchool_name());
						userEntity.setQq(userObj.getQq());
						userEntity.setWeixin(userObj.getWeixin());
						userEntity.setMobile(userObj.getMobile());
						userEntity.setIsvip(userObj.getIsvip());
						userEntity.setVip_price(userObj.getVip_price());
						userEntity.setNickname(userObj.getNickname());
						userEntity.setCode_url(userObj.getCode_url());

						// A missing status is stored as -1, so later reads never see null.
						if(userObj.getStatus()==null){
							userEntity.setStatus(-1);
						}else{
							userEntity.setStatus(userObj.getStatus());

						}
						MusicApplication.instance.getDaoSession().getUserEntityDao().update(userEntity);
						mSettinView.updataView(3);
					}
				}
			}
		});
	}

	private ListView favoriteListView;
	private View favoriteEmpty;

	/**
	 * Implemented by the host activity. NetBroadcastReceiver calls setIntentState with 1 on Wi-Fi
	 * and 0 otherwise.
	 */
	public interface DownListener{
		void setWifiProgress(int progress);
		void setMusicTitle(String title);
		void setIntentState(int type);
	}

	/**
	 * Stores the caller's list reference; later changes to that list show up in menu scrolling.
	 */
	public void listRoll(ArrayList<MenuNode> datas){
		menuNodes = datas;

	}

	/**
	 * Appends the folder to the comma-separated "paths" preference, where the first entry stands
	 * alone. It then adds a group named after the last path segment. For example, "/sdcard/a/b"
	 * after a saved "x" is stored as "x,/sdcard/a/b", with group name "b" and path "/sdcard/a/b/".
	 */
	public void addFilesResult(String paths) {
		Toast.makeText(getActivity(), "添加文件成功", Toast.LENGTH_SHORT).show();
		String s = PrefSave.getString("paths");
		StringBuffer s1 = new StringBuffer();
		if (s == null) {
			s = paths;
			s1.append(s);
		} else {
			s1.append(s + "," + paths);
		}
		PrefSave.saveString("paths", s1.toString());
		// split drops trailing empty strings, so a path ending in "/" still yields its last folder
		// name.
		String[] ss = paths.split("/");
		int lenth = ss.length;
		expendMusicBean = new ExpendMusicBean();
		expendMusicBean.setNumber(0);
		expendMusicBean.setPath(paths + "/");
		expendMusicBean.setRenamePath(paths);
		expendMusicBean.setGroupFileName(ss[lenth - 1]);
		explist.add(expendMusicBean);
		expendAdapter.setData(explist);
	}
	public void requestAddFav(MusicBean node,String type){

	}

	public void requestDelFav(MusicBean node,String type){

	}

	/**
	 * Uses the same course endpoint with the VIP course id and caches under a "Free" prefix, so
	 * the two course lists never overwrite each other. On success every track is also queued for
	 * bulk download. favAdapter must already exist, as showFavoriteData and onResume ensure before
	 * calling.
	 */
	public void requestListFav() {
		GetBuilder getBuilder;
		getBuilder = OkHttpUtils.get().url("http://www.lesson-api.example/api_product/course");
		getBuilder.addParams("id",MusicApplication.instance.userInfo.getVipcourseid()+"");
		getBuilder.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e,int id) {
				UserEntity userEntity = MusicApplication.instance.getDaoSession()
						.getUserEntityDao().load(UserUtil.getCurrentUserId(getActivity()));
				SharedPreferences sp = getActivity().getSharedPreferences("new_music_node",Context.MODE_PRIVATE);
				// The prefix sets this key apart: uid "12", grade name "G3" and grade id "5" give
				// "Free12G35".
				String temp = sp.getString("Free"+userEntity.getUid()+userEntity.getGrade_name()+userEntity.getGrade_id(),null);
				if(!TextUtils.isEmpty(temp)){
					RequestResult<OnlineListGson> requestResult =  new Gson().fromJson(temp,new
							TypeToken<RequestResult<OnlineListGson>>(){}.getType());
					favList = TreeHelper.online2Node(requestResult.data.list,requestResult.data.count);
					favAdapter.setDatas(favList);
					favAdapter.notifyDataSetChanged();
					if(downMusicManager!=null){
						downMusicManager.setFavAdapter(favAdapter);
					}
				}
			}
			@Override
			public void onResponse(String response,int id) {
				com.jalriren.cet6.utils.Log.truncationE("iii",response);
				RequestResult<OnlineListGson> requestResult =  new Gson().fromJson(response,new
						TypeToken<RequestResult<OnlineListGson>>(){}.getType());
				// The cache entry is written only on success, so a failed reply leaves the last
				// good copy for onError.
				if("0".equals(requestResult.ret)&&requestResult.data!=null){
					UserEntity userEntity = MusicApplication.instance.getDaoSession()
							.getUserEntityDao().load(UserUtil.getCurrentUserId(getActivity()));
					SharedPreferences sp = getActivity().getSharedPreferences("new_music_node",Context.MODE_PRIVATE);
					sp.edit().putString("Free"+userEntity.getUid()+userEntity.getGrade_name()+userEntity.getGrade_id(),response).commit();
					favList = TreeHelper.online2Node(requestResult.data.list,requestResult.data.count);
					favAdapter.setDatas(favList);
					favAdapter.notifyDataSetChanged();
					if(downMusicManager!=null){
						downMusicManager.setFavAdapter(favAdapter);
					}
					ArrayList<MusicBean> list = MusicUtil.getAllMusic(requestResult.data.list);
					if(downMusicManager == null){
						downMusicManager = new DownMusicManager(getContext());
					}
					downMusicManager.isDownload = 0;
					TreeHelper.checkMusicDownload(list);
					downMusicManager.downloadAllMusic(list,fileDownloader
							,downListener);
				}else{
					Toast.makeText(getActivity(),requestResult.msg,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 请求在线课程歌曲列表
	 */
	public void requestOnlineMusicList(MenuNode node) {
		// Only numeric category ids are sent. Downloads pause, and the node rides along as extend.
		// musicPage is sent as "p" with 25 items per page.
		if(node != null&& TextUtils.isDigitsOnly(node.id)){
			stopDownloadMusic();
			requestCallBack.setType(REQ_TYPE_ONLINE_LIST);
			requestCallBack.setExtend(node);
			GetBuilder getBuilder = OkHttpUtils.get().url("http://www.lesson-api.example/api_info/list");
			MusicOkHttpUtil.addCommonParams(getBuilder);
			getBuilder.addParams("cid",node.id+"");
			getBuilder.addParams("p",musicPage+"");
			getBuilder.addParams("ps","25");
			getBuilder.build().execute(requestCallBack);
		}
	}



	/**
	 * The dialog is horizontal and cannot be cancelled, so it stays until mPlayHandler dismisses
	 * it on completion or failure.
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(getActivity());
		//设置进度条样式
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(R.string.progress_dialog_loading);
		mProgressDialog.setCancelable(false);
	}

	/**
	 * Any broadcast it receives rebuilds the local tree and its selection state.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateSelectedItem();
		}

	}


	/**
	 * Runs on the main looper. what 1 resets and shows the dialog, 2 dismisses it, plays obj and
	 * saves it as last played, 3 sets the progress from arg1, and 4 only dismisses it.
	 */
	private Handler mPlayHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					com.jalriren.cet6.utils.Log.d("MyAdapter","thread"+Thread.currentThread().getName());
					mProgressDialog.setProgress(0);
					mProgressDialog.show();
				} break;
				case 2: {

					mProgressDialog.dismiss();
					MusicUtil.startPlay(getActivity(),(MusicBean) msg.obj);
					MusicUtil.saveLastedMusic(getContext(),(MusicBean) msg.obj);
				}break;
				case 3: {
					mProgressDialog.setProgress(msg.arg1);
				} break;
				case 4: {
					mProgressDialog.dismiss();
				} break;
			}
		}

	};

	/**
	 * Collects the tracks whose parent id equals the clicked node's parent id, in scan order and
	 * including the node itself. For example, tapping a file in folder 4 queues every file of
	 * folder 4.
	 */
	private ArrayList<MusicBean> getMusicList(List<FileBean> nodes,Node node){
		ArrayList<MusicBean> list = new ArrayList<>();
		MusicBean musicBean = null;
		for(FileBean mn:nodes){
			if(mn.music!=null&&mn.getParentId()==node.getpId()){
				musicBean = mn.music;
				list.add(musicBean);
			}
		}
		return list;
	}

	public int getDialogMax(){
		return mProgressDialog.getMax();
	}

	/**
	 * Converts a 0 to 1 fraction into dialog units and posts it, so the writer thread never
	 * touches the dialog.
	 */
	private void updateProgressDialogProgress(double fractionComplete) {
		Message message = Message.obtain();
		message.what = 3;
		// Truncates toward zero: with a max of 100, 0.375 becomes 37.
		message.arg1 = (int) (mProgressDialog.getMax() * fractionComplete);
		mPlayHandler.sendMessage(message);
	}

	/**
	 * An empty URL does nothing.
	 */
	@Override
	public void onClicked(MusicBean node) {
		final String url = node.getFileurl();
		if(!TextUtils.isEmpty(url)){
			// A URL containing "http" is treated as already uploaded and opens the share screen
			// directly.
			if(url.contains("http")){
				Intent intent = new Intent(getContext(), FaceToFaceActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}else{
				// On Wi-Fi the upload starts at once; on other networks the user must confirm
				// first.
				if (NetUtils.getNetWorkState(getContext()) == NetUtils.NETWORK_WIFI) {
					final Toast toast = Toast.makeText(getContext(),"生成二维码中,请稍等...",Toast.LENGTH_LONG);
					// Shows the waiting toast after 10 ms. getQiNiuToken receives the timer and
					// the toast so it can cancel both when the upload finishes.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							toast.show();
						}
					},10);
					getQiNiuToken(url,node.getTitle(),node.getId(),timer,toast);
				}else{
					new AlertDialog.Builder(getActivity()).setMessage("不是WIFI状态,是否继续生成二维码?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final Toast toast = Toast.makeText(getContext(),"生成二维码中,请稍等...",Toast.LENGTH_LONG);
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									toast.show();
								}
							},10);
							getQiNiuToken(url,node.getTitle(),node.getId(),timer, toast);
						}
					}).setNegativeButton("取消",null).show();

				}
			}
		}
	}

	/**
	 * Created in onViewCreated; getQiNiuToken needs it to exist.
	 */
	private UploadManager uploadManager;

	/**
	 * Position in automaticFileBeans. 0 means no walk is in progress, which copyFileBeans checks
	 * before starting one.
	 */
	private int fileBeanIndex;

	/**
	 * Taken from the host in onAttach; told each new index as the walk moves on.
	 */
	private OnGetFileBeanIndexListen onGetFileBeanIndexListen;

	public interface OnGetFileBeanIndexListen{
		void getFileBeanIndex(int fileBeanIndex);
	}

	/**
	 * A null scan result is ignored.
	 */
	private void copyFileBeans(ArrayList<FileBean> beans){
		if(beans!=null){

			// The first call adopts the scanned list itself; later calls append to the pending
			// queue.
			if(automaticFileBeans == null){
				automaticFileBeans = beans;
			}else{
				automaticFileBeans.addAll(beans);
			}
			// Starts a walk only when none is running, so beans appended during a walk are reached
			// by that walk.
			if(fileBeanIndex == 0)
				automaticPlotting();
		}
	}

	/**
	 * Handles one bean per step. A non-music bean or an already converted track advances straight
	 * away. Otherwise the wave file is written and automaticPlottingHandle advances the walk on
	 * success or failure alike.
	 */
	private void automaticPlotting(){
			if(automaticFileBeans!=null){
				FileBean fileBean = automaticFileBeans.get(fileBeanIndex);

				if(fileBean.music != null){
					Log.e("MusicFragment",fileBean.music.getUrl()+"歌曲数目="+fileBeanIndex);
					// Converted tracks recurse through xunHuan at once, so a run of ready files is
					// handled in one call chain.
					if(PcmWaveFileHelper.canPlay(fileBean.music.getUrl(),fileBean.music.getId())){
							xunHuan();
					} else {
						PcmWaveFileHelper.write(fileBean.music.getUrl(), fileBean.music.getId(),
								new IPcmWaveFileWriter.WriterProgressListener() {
									@Override
									public void reportProgress(double paramDouble) {

									}

									@Override
									public void onFailed() {
										automaticPlottingHandle.sendEmptyMessage(2);
									}

									@Override
									public void onCompelet(PcmWaveFileInfo paramPcmFile) {
										automaticPlottingHandle.sendEmptyMessage(1);
									}
								});
					}
				}else{
					xunHuan();
				}
			}
	}

	/**
	 * Advances the walk and reports the new index once that bean's processing has started.
	 */
	private void xunHuan() {
		fileBeanIndex ++;
		// At the end the index resets to 0 and the queue is dropped, so the next copyFileBeans
		// starts a fresh walk. With 3 beans, the third step makes the index 3, which equals the
		// size.
		if(fileBeanIndex == automaticFileBeans.size()){
			fileBeanIndex = 0;
			automaticFileBeans = null;
		}else{
			automaticPlotting();
			onGetFileBeanIndexListen.getFileBeanIndex(fileBeanIndex);
		}
	}
	/**
	 * Builds the list of folders to scan: the yc_cet6 folder on external storage plus every
	 * distinct saved path. Saved "a,b,a" scans yc_cet6, a and b, with a and b in HashSet order.
	 */
	private ArrayList<FileBean> getDataList() {
		FileUtils fileUtils = new FileUtils();
		ArrayList<FileBean> fileBeens = null;
		List<String> setspath = new ArrayList<>();
		sets.clear();
		String str = PrefSave.getString("paths");
		if (!TextUtils.isEmpty(str)) {
			String path = String.valueOf(Environment.getExternalStorageDirectory()
					+ "/yc_cet6");
			setspath.add(path);
			String[] sy = str.split(",");
			for (String s : sy) {
				sets.add(s);
			}
			for(String ss : sets){
				setspath.add(ss);
			}
		}
		// With no saved paths, only yc_cet6 is scanned.
		if(setspath.size() > 0){
			fileBeens = (ArrayList<FileBean>) fileUtils.getMusicBeanFiles(setspath);
		} else{
			List<String> setspa = new ArrayList<>();
			String path = String.valueOf(Environment.getExternalStorageDirectory()
					+ "/yc_cet6");
			setspa.add(path);
			fileBeens = (ArrayList<FileBean>) fileUtils.getMusicBeanFiles(setspa);

		}
		return fileBeens;

	}
	/**
	 * The host must implement OnGetFileBeanIndexListen, or the fragment fails to attach with
	 * IllegalStateException.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if(context instanceof OnGetFileBeanIndexListen){
			onGetFileBeanIndexListen = (OnGetFileBeanIndexListen) context;
		} else {
			throw new IllegalStateException("Your activity must impl the callback");
		}
	}

	/**
	 * what 0 shows the upload error toast. The token request and the upload callback post here
	 * instead of showing the toast themselves.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(getContext(), "生成二维码错误，请重试", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Requests an upload token, then uploads the local file under the key uid[]mid[]name.mp3. For
	 * example, uid "12", mid "ab" and name "Unit1" give "12[]ab[]Unit1.mp3".
	 */
	private void getQiNiuToken(final String url, final String name, final String mid, final Timer timer, final Toast toast){
		final UserEntity userEntity = MusicApplication.instance.getUserInfo();
		OkHttpUtils.post().url("http://www.lesson-api.example/api_upload/token").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onResponse(String response, int id) {
				RequestResult<QiNiuTokenGson> requestResult =  new Gson().fromJson(response,new
						TypeToken<RequestResult<QiNiuTokenGson>>(){}.getType());
				// The upload starts only when ret is "0".
				if("0".equals(requestResult.ret)){
					uploadManager.put(url,userEntity.getUid()+"[]"+mid +"[]"+name+".mp3", requestResult.data.token,
							new UpCompletionHandler() {
								@Override
								public void complete(String key, ResponseInfo info, JSONObject response) {
									if (timer != null)
										timer.cancel();
									if (toast != null)
										toast.cancel();
									if(info.isOK()){
										MusicBeanDao musicBeanDao = MusicApplication.instance.getDaoSession().getMusicBeanDao();
										Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
										MusicBean musicBean = new MusicBean();
										// The id is the MD5 name of the local path, so repeat
										// uploads of one file replace its row through
										// insertOrReplace. The stored URL is the token's domain
										// plus the key, and the tree rebuild lets the file's
										// public URL be found. The share screen then opens with
										// that URL.
										musicBean.setId(md5FileNameGenerator.generate(url));
										musicBean.setFileurl(requestResult.data.domain+key);
										musicBeanDao.insertOrReplace(musicBean);
										updateSelectedItem();
										Intent intent = new Intent(getContext(), FaceToFaceActivity.class);
										intent.putExtra("url", requestResult.data.domain+key);
										startActivity(intent);
									} else {
										handler.sendEmptyMessage(0);
									}
								}
							}, null);
				}
			}
		});
	}

	/**
	 * Registered in onViewCreated with the shared filter and released in onDestroyView.
	 */
	public class NetBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				int netWorkState = NetUtils.getNetWorkState(context);
				// 接口回调传过去状态的类型

				if(netWorkState == NetUtils.NETWORK_WIFI){
					// Regaining Wi-Fi restarts the full course download, then reports state 1 to
					// the host.
					getAllMusic();
					if(downListener!=null){
						downListener.setIntentState(1);
					}
				}else{
					// Leaving Wi-Fi sets isDownload to -1 and reports state 0.
					if(downMusicManager!=null)
						downMusicManager.isDownload = -1;
					if(downListener!=null){
						downListener.setIntentState(0);
					}
				}
			}
		}
	}

	/**
	 * One instance, so the register and unregister calls refer to the same receiver.
	 */
	private NetBroadcastReceiver mNetNetworkStateReceiver = new NetBroadcastReceiver();

	/**
	 * Success (1) and failure (2) both advance the walk, so one bad file never stalls it.
	 */
	private Handler automaticPlottingHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1){
				xunHuan();
			}else if (msg.what == 2){
				xunHuan();
			}
		}
	};
}

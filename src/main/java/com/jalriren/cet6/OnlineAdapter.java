/*
 * Drives a ListView over a two-level tree. Folder rows (MenuNode with isMenu) expand and collapse,
 * and music rows start playback, a download or an exercise screen. copyGroupList holds every node
 * and groupList the rows now shown, and whenever a node's isExpend flips,
 * TreeHelper.doExpendMenu(copyGroupList, groupList) is rerun before the list is notified. getView
 * picks getMenuView or getMusicView by row type, and both tag each row with its node and position
 * so the shared click listeners can read them back. fragmentId limits highlighting to the screen
 * whose list MusicPlayService is playing.
 */
package com.jalriren.cet6;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.fragments.MusicFragment;
import com.jalriren.cet6.interances.OnFaceToFaceListener;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.tree.MenuNode;
import com.jalriren.cet6.tree.TreeHelper;
import com.jalriren.cet6.utils.GsonUtils;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.utils.StartIntentConfig;
import com.jalriren.cet6.views.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class OnlineAdapter extends BaseAdapter {

	/**
	 * Last song picked here: the fallback for folder highlighting when the service reports none,
	 * and the only source for music-row highlighting.
	 */
	private MusicBean playMusic;
	private ArrayList<MenuNode> groupList = new ArrayList<MenuNode>();
	/**
	 * setDatas assigns the caller's list here by reference, so node changes made by the adapter
	 * are visible to the caller too.
	 */
	private ArrayList<MenuNode> copyGroupList = new ArrayList<MenuNode>();
	private MusicFragment mFragment;
	private LayoutInflater mInflater;
	private DownMusicManager mDownManager;
	private String pid;
	private View empty;
	private int fragmentId;
	private OnFaceToFaceListener onFaceToFaceListener;

	/**
	 * setOnFaceToFaceListener must be called before any star is tapped, because the listener is
	 * used here without a null check.
	 */
	private OnClickListener mFavoClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			onFaceToFaceListener.onClicked((MusicBean) v.getTag());
		}
	};

	/**
	 * While true, the first folder row found to hold the current song is expanded automatically;
	 * getMenuView then clears it so later redraws respect the user's collapse.
	 */
	private boolean menuOpen = true;
	private boolean listOpen = true;

	private OnClickListener mDownClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disabling the button at once keeps repeated taps from starting the same download
			// twice.
			v.setEnabled(false);
			MenuNode node = (MenuNode) v.getTag();
			if (node == null || TextUtils.isEmpty(node.music.getFileurl())) {
				Toast.makeText(mFragment.getActivity(), "地址有误无法下载", Toast.LENGTH_SHORT).show();
			} else {
				// By precedence this reads "no download record, or (updatetime is not the fixed
				// marker and the stored state is empty or differs from updatetime)"; a record
				// whose state equals updatetime starts nothing.
				if (node.music.downloadEntity == null || (!"1497801600".equals(node.music.updatetime))
						&& (TextUtils.isEmpty(node.music.downloadEntity.getState()) || !node.music.downloadEntity.getState()
								.equals(node.music.updatetime))) {
					// The progress label is found through the clicked view's parent so the
					// download manager updates the same row.
					mDownManager.startDownMusic2(node.music, node.pId, (TextView) ((View) v.getParent())
							.findViewById(R.id.down_progress));
				}

			}
		}
	};

	public OnlineAdapter(MusicFragment fragment, ArrayList<MenuNode> list,
			View empty, DownMusicManager downManager, int fragmentId) {
		super();
		this.mFragment = fragment;
		this.empty = empty;
		this.mInflater = LayoutInflater.from(fragment.getActivity());
		this.mDownManager = downManager;
		this.fragmentId = fragmentId;
		TreeHelper.doExpendMenu(copyGroupList, groupList);
	}

	private OnClickListener mItemClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 获取Tree需要的数据
			MenuNode node = (MenuNode) v.getTag();
			MusicBean music = node.music;
			if (node.isMenu) {// 目录展开与关闭
				if ("0".equals(node.pId)) {// 根展开
					node.isExpend = !node.isExpend;
					TreeHelper.doExpendMenu(copyGroupList, groupList);
					OnlineAdapter.this.notifyDataSetChanged();
					// After a root toggle, a dialog asking the user to log in and upload appears
					// only when TreeHelper.checkWP fails for the whole list and the tapped root
					// has id "-1".
					if (!TreeHelper.checkWP(copyGroupList)) {// 是否有权限
						if ("-1".equals(node.id)) {
							MessageDialog dialog = new MessageDialog(mFragment
									.getContext(), "请登录www.study-portal.example上传文件");
							dialog.show();
						}
					}

				} else {// 直接判断是否需要服务器请求数据
					// Folders already loaded (isInit) or holding children just toggle. The first
					// tap on any other folder marks it loaded and expanded and asks the fragment
					// to fetch its contents, so each folder is requested once.
					if (node.isInit || node.children) {
						if (node.isExpend) {
							node.isExpend = false;
						} else {
							node.isExpend = true;
						}
						TreeHelper.doExpendMenu(copyGroupList, groupList);
						mFragment.listRoll(groupList);
						OnlineAdapter.this.notifyDataSetChanged();
					} else {
						node.isInit = true;
						node.isExpend = true;
						mFragment.requestOnlineMusicList(node);
					}
				}

			} else {
				// The service receives every song under the same parent as its playlist, so
				// playback stays inside this folder.
				pid = node.pId;
				playMusic = music;
				MusicPlayService.setMusicList(
						TreeHelper.getMusicList(copyGroupList, pid + ""),
						fragmentId, mFragment.getContext());
				initData(music);
				if (music != null) {
					// Only URLs containing ".mp3" reach onItemClick. Rows without an ensongurl
					// open an exercise chosen by question type, and rows with one pause playback
					// and open the spot-read screen.
					if (!TextUtils.isEmpty(music.getFileurl())
							&& music.getFileurl().contains(".mp3")) {// 音频
						onItemClick(music, node.pId,
								(TextView) v.findViewById(R.id.down_progress));
					} else {
						if (TextUtils.isEmpty(music.getEnsongurl())) {// 暂无歌曲
							if (music.getQuestion_type().equals("4")
									|| music.getQuestion_type().equals("5")) {
								// The whole visible list and the row position travel with the
								// cloze screen's Intent.
								StartIntentConfig.startToClozeTestActivity(
										mFragment.getContext(), music.getId(),
										music.getTitle(),
										music.getQuestion_type(),
										GsonUtils.objectToString(groupList),
										(Integer) v
												.getTag(R.id.music_position));
							} else if (music.getQuestion_type().equals("2")) {
								StartIntentConfig.startQuestionActivity(
										mFragment.getContext(), music.getId());
							} else if (music.getQuestion_type().equals("3")) {
								//填空听力
								StartIntentConfig.startSilentFillActivity(
										mFragment.getContext(), music.getTitle(), music.getId());

							}
						} else {// 精听
							if (music != null) {
								MusicUtil.exitRepeat(mFragment.getContext());
								MusicUtil.pausePlay(mFragment.getContext(),
										music);
							}
							StartIntentConfig.startToSpotReadActivity(
									mFragment.getContext(), music, 6);
						}
					}

				}
			}
		}
	};

	private View getMenuView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mFragment.getActivity()).inflate(
					R.layout.online_group_item, null);
		}
		final ImageView iconZK = (ImageView) convertView
				.findViewById(R.id.shouqi);
		final TextView title = (TextView) convertView.findViewById(R.id.title);
		ImageView upload = (ImageView) convertView.findViewById(R.id.upload);
		final MenuNode menuNode = getItem(position);

		MusicBean currentMusic = MusicPlayService.getCurrentMusic(mFragment.getContext());
		if (currentMusic == null)
			currentMusic = playMusic;
		if (currentMusic != null) {// 当前播放音乐不为空
			if (menuNode.id.equals(currentMusic.parent_id)
					&& fragmentId == MusicPlayService.getFragmentId()) {
				//如果文件夹id和播放的歌父id相同则title变色
				title.setTextColor(ContextCompat.getColor(mFragment.getContext(),R.color.list_item_text_color_2));

				//进入activity时控制文件的展开只执行一次
				if(!menuNode.isExpend && menuOpen) {
					// notifyDataSetChanged here, inside getView, triggers another layout pass;
					// clearing menuOpen below keeps that to a single time.
					menuNode.isExpend = true;
					TreeHelper.doExpendMenu(copyGroupList, groupList);
					OnlineAdapter.this.notifyDataSetChanged();
				}
				//打开上次列表的时候进行滚动操作
					mFragment.listRoll(groupList);
				// Scrolling still runs on every redraw of the matching folder; only auto-expansion
				// is one-shot.
				menuOpen = false;
			}  else {
				title.setTextColor(ContextCompat.getColor(mFragment.getContext(),R.color.title_bar_bg_color));
			}
		} else {
			title.setTextColor(ContextCompat.getColor(mFragment.getContext(),R.color.title_bar_bg_color));
		}

		if (menuNode.isExpend) {
			iconZK.setImageResource(R.drawable.listzhankai);
		} else {
			iconZK.setImageResource(R.drawable.listshouqi);
		}
		// A fresh listener on every bind makes a recycled row upload to the folder it now shows,
		// passing that folder's id as unitid.
		upload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mFragment.getContext(), FileChooserListActivity.class);
				intent.putExtra("fileChooserType",1);
				intent.putExtra("unitid",menuNode.id);
				mFragment.getContext().startActivity(intent);
			}
		});
		title.setText(menuNode.name);
		convertView.setOnClickListener(mItemClick);
		// mItemClick reads back the node on every tap and the position for the cloze screen.
		convertView.setTag(menuNode);
		convertView.setTag(R.id.music_position, position);
		return convertView;
	}

	private View getMusicView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mFragment.getActivity()).inflate(
					R.layout.online_list_item, null);
		}

		MenuNode node = getItem(position);
		MusicBean music = node.music;
		// A music row is highlighted when its id matches playMusic and the service is playing this
		// screen's list.
		MusicBean serviceMusic = playMusic;

		if(music != null && serviceMusic != null) {
			if (music.getId().equals(serviceMusic.getId()) && fragmentId == MusicPlayService.getFragmentId()) {
				((TextView) convertView.findViewById(R.id.title)).setTextColor(mFragment.getResources().getColor(R.color.list_item_text_color_2));
			} else {
				((TextView) convertView.findViewById(R.id.title)).setTextColor(mFragment.getResources().getColor(R.color.text_gray5));
			}
		} else {
			((TextView) convertView.findViewById(R.id.title)).setTextColor(mFragment.getResources().getColor(R.color.text_gray5));
		}

		((TextView) convertView.findViewById(R.id.title))
				.setText(node.name);
		// 收藏
		ImageView localImageView = (ImageView) convertView
				.findViewById(R.id.xing_img);
		localImageView.setOnClickListener(this.mFavoClick);
		localImageView.setTag(node.music);
		localImageView.setEnabled(true);

		convertView.setOnClickListener(mItemClick);
		convertView.setTag(node);
		convertView.setTag(R.id.music_position, position);

		TextView down_progress = (TextView) convertView
				.findViewById(R.id.down_progress);

		ImageView down_img = (ImageView) convertView
				.findViewById(R.id.down_img);

		down_img.setTag(node);
		down_progress.setTag(node);

		// An existing record shows truncated whole-percent progress and disables the label. A null
		// progress counts as done, so it shows "100%", and 0.456f shows "45%".
		if (node.music.downloadEntity != null) {
			Float p = node.music.downloadEntity.getProgress();
			if (p == null)
				p = 1f;
			down_progress.setText(((int) (p * 100)) + "%");
			down_progress.setEnabled(false);
			return convertView;
		} else {
			// Without a record the row shows "0%", and both the image and the label start a
			// download.
			down_progress.setText("0%");
			down_progress.setEnabled(true);
			down_img.setOnClickListener(mDownClick);
			down_progress.setOnClickListener(mDownClick);
		}
		return convertView;
	}

	public void addMusicList(String Pid, ArrayList<MusicBean> childrens) {
	}

	public void initAdapter() {
		TreeHelper.refreshMenuNodes(groupList);
		notifyDataSetChanged();
	}

	/**
	 * The empty view is shown or hidden here as a side effect, so it follows the row count on
	 * every layout.
	 */
	@Override
	public int getCount() {
		if (groupList != null && groupList.size() > 0) {
			empty.setVisibility(View.GONE);
			return groupList.size();
		} else {
			empty.setVisibility(View.VISIBLE);
			return 0;
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Music rows take BaseAdapter's default type 0 and folders type 1. getViewTypeCount
		// returns 2 to match, so convertView is reused only for the same layout.
		if (!groupList.get(position).isMenu) {
			return super.getItemViewType(position);
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public MenuNode getItem(int position) {
		if (groupList != null && groupList.size() > position) {
			return groupList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type != 1) {
			return getMusicView(position, convertView, parent);
		} else {
			return getMenuView(position, convertView, parent);
		}
	}

	/**
	 * A null list empties the visible rows. Otherwise the caller's list becomes the full list and
	 * the visible rows are rebuilt from it.
	 */
	public void setDatas(ArrayList<MenuNode> list) {
		if (list == null && groupList != null) {
			groupList.clear();
		}
		TreeHelper.refreshMenuNodes(list);
		if (groupList != null) {
			copyGroupList = list;
			TreeHelper.doExpendMenu(copyGroupList, groupList);
		} else {
			groupList = list;
		}
	}

	/**
	 * Another screen's playback deselects every visible song; otherwise only the song with the
	 * matching id is selected. Only groupList is walked, so songs in collapsed folders keep their
	 * old flag.
	 */
	public void initData(MusicBean paramMusicBean) {
		int fragmentId = MusicPlayService.getFragmentId();
		playMusic = paramMusicBean;
		if (fragmentId != this.fragmentId) {
			for (MenuNode node : groupList) {
				if (node.music != null)
					node.music.setSelected(false);
			}
		} else {
			if (groupList != null && paramMusicBean != null) {
				for (MenuNode node : groupList) {
					if (node.music != null) {
						if (node.music.getId().equals(paramMusicBean.getId()))
							node.music.setSelected(true);
						else
							node.music.setSelected(false);
					}
				}
			}
		}
		OnlineAdapter.this.notifyDataSetChanged();
	}

	// 发送条目点击广播
	public void sendOnItemListenerBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.jalriren.cet6.onlineadapter.ITEM_CILC");
		mFragment.getActivity().sendBroadcast(intent);
	}

	public void setOnFaceToFaceListener(
			OnFaceToFaceListener onFaceToFaceListener) {
		this.onFaceToFaceListener = onFaceToFaceListener;
	}

	/**
	 * Stores the auto-expand flag, then expands and scrolls to the first visible folder whose id
	 * equals lastMusic's parent_id.
	 */
	public void setMenuOpen(boolean open,MusicBean lastMusic){
		this.menuOpen = open;
		if(lastMusic!=null && groupList!=null){
			for(MenuNode node:groupList){
				if(node.id.equals(lastMusic.parent_id)){
					node.isExpend = true;
					TreeHelper.doExpendMenu(copyGroupList, groupList);
					mFragment.listRoll(groupList);
					break;
				}
			}
		}
		OnlineAdapter.this.notifyDataSetChanged();
	}

	/**
	 * mItemClick calls this only for URLs containing ".mp3", so the first branch runs whenever no
	 * download record exists yet.
	 */
	public void onItemClick(MusicBean music,String pId,TextView down_progress) {
		if ((music != null) && (music.downloadEntity == null)
				&& (!TextUtils.isEmpty(music.getFileurl()))) {
			Toast.makeText(mFragment.getContext(), "正在缓存,请稍等",
					Toast.LENGTH_SHORT).show();
			mDownManager.startDownMusic2(music, pId, down_progress);
		} else {
			if (!new File(music.downloadEntity.getFileurl()).exists()) {
				Toast.makeText(mFragment.getContext(),
						"未找到本地文件,重新缓存中...", Toast.LENGTH_SHORT).show();
				mDownManager.startDownMusic2(music, pId, down_progress);
			} else {
				// With the fixed marker any cached file plays. Otherwise the file plays only when
				// the record's state equals updatetime; an empty or different state triggers a new
				// download.
				if("1497801600".equals(music.updatetime)){
					MusicUtil.startPlay(mFragment.getActivity(),
							music);
					MusicUtil.saveLastedMusic(mFragment.getContext(),
							music);
				}else {
					if(TextUtils.isEmpty(music.downloadEntity.getState())){
						Toast.makeText(mFragment.getContext(),
								"在线文件已更新,重新缓存中...", Toast.LENGTH_SHORT).show();
						mDownManager.startDownMusic2(music, pId, down_progress);
					} else if(music.updatetime.equals(music.downloadEntity.getState())){
						MusicUtil.startPlay(mFragment.getActivity(), music);
						MusicUtil.saveLastedMusic(mFragment.getContext(), music);
					}else {
						Toast.makeText(mFragment.getContext(),
								"在线文件已更新,重新缓存中...", Toast.LENGTH_SHORT).show();
						mDownManager.startDownMusic2(music, pId, down_progress);
					}
				}
			}
			// The broadcast is sent only from this branch, after playback or a re-download, not
			// after a first download.
			sendOnItemListenerBroadcast();
		}
	}
}

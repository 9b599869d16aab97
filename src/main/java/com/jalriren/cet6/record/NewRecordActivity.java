/*
 * Runs a word pronunciation practice screen: it fetches a word list over HTTP for the chosen
 * accent and status, shows one pager page per word, and counts how many remain. Pages talk to the
 * activity only through broadcasts. Submits advance the pager and counters, play requests switch
 * the source of the one shared MediaPlayer, and repeat requests set a start/end loop. A Handler
 * polls the player every 100 ms while it plays and broadcasts the position back. A popup menu
 * picks one of eight list types and a dialog picks a range; every successful fetch replaces the
 * list and rebuilds all pages.
 */
package com.jalriren.cet6.record;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechEvaluator;
import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.BaseActivity;
import com.jalriren.cet6.fragments.NewRecordFragment;
import com.jalriren.cet6.gson.Mp3UtilGson;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.utils.Mp3Util;
import com.jalriren.cet6.utils.Utils;
import com.jalriren.cet6.views.NewRecordSectionDialog;
import com.jalriren.cet6.views.QuestionPopMenu;
import com.jalriren.cet6.views.QuestionProgress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class NewRecordActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener {

	/** 剩余题目数 */
	private TextView recordNNum;
	/** 答题进度 */
	private QuestionProgress questionProgress;
	/** 关闭按钮 */
	private ImageButton close;
	/** 内容viewPager */
	private ViewPager viewPager;
	/**
	 * Kept so that a fetch can call notifyDataSetChanged; it builds its pages from mp3Utils and
	 * the current menuType.
	 */
	private FragmentStatePagerAdapter adapter;
	/** 題庫分類彈窗menu */
	private QuestionPopMenu questionPopMenu;

	/** 该类所有题目列表 */
	private List<Mp3Util> mp3Utils;
	/** 该类列表状态参数 */
	private int mp3State;
	/** 该类题目列表count */
	private int mp3Count;
	/** 剩余题目数count */
	private int count;
	/** 進度條progress */
	private int progress;

	/** 各个分类选项 */
	private String[] menus = {"BrE New", "AmE New", "BrE Recorded", "AmE Recorded", "BrE Wrong", "AmE Wrong", "BrE OK", "AmE OK"};
	/** 后台分类选项参数 */
	private String[] mp3Types = {"en", "am"};

	/** 单词总数 */
	private int allCount;
	/** 当前选中的分类选项 */
	private int menuType;

	/**
	 * Broadcast action sent about every 100 ms while audio plays, with the selected page index,
	 * the repeat flag and the position in milliseconds.
	 */
	public static final String MUSIC_PROGROSS = "com.jalriren.cet6.record.NewRecordActivity.MUSIC_PROGROSS";
	/**
	 * Broadcast action sent when a new source has finished preparing; it names the selected page
	 * but does not start playback.
	 */
	public static final String ONPREPARED = "com.jalriren.cet6.record.NewRecordActivity.ONPREPARED";

	/** 播放相关 */
	private MediaPlayer mediaPlayer;
	/** 当前音频播放位置 */
	private int musicProgress;

	/**
	 * Created on the first RANGE_SELECTION broadcast and reused afterwards, so its listener is set
	 * only once.
	 */
	private NewRecordSectionDialog dialog;

	/** ise实例 */
	private SpeechEvaluator mIse;

	/**
	 * SUBMIT_SUCCESS and PLAY_MP3 carry a pagerPosition that is checked with isValidPosition,
	 * because a page may report after the list has been replaced by a shorter one or is still
	 * null.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.jalriren.cet6.fragments.NewRecordFragment.SUBMIT_SUCCESS")) {
				int pagerPosition = intent.getIntExtra("pagerPosition", 0);
				if (!isValidPosition(pagerPosition)) {
					return;
				}

				// When the last remaining word is submitted, the same list type is fetched again
				// with no range, and the fetch resets the counters. Otherwise count falls and
				// progress rises by one, so their sum stays equal to mp3Count.
				if (count == 1) {
					getMp3Utils(false, "", "");
				} else {
					count--;
					progress++;

					initProgress();

					if (pagerPosition != mp3Utils.size() - 1) {
						viewPager.setCurrentItem(pagerPosition + 1);
					} else {
						// The loop moves the pager to each unsubmitted word in turn, so it ends on
						// the highest-index one. For example, with pages 0 and 2 unsubmitted it
						// lands on 2.
						for (int i = 0; i < mp3Utils.size(); i++) {
							if (!mp3Utils.get(i).isSubmit()) {
								viewPager.setCurrentItem(i);
							}
						}
					}
				}
			} else if (intent.getAction().equals("com.jalriren.cet6.fragments.NewRecordFragment.PLAY_MP3")) {
				int pagerPosition = intent.getIntExtra("pagerPosition", 0);
				if (!isValidPosition(pagerPosition)) {
					return;
				}

				/* 新词列表不播放音频 */
				if (!(menuType == 0 || menuType == 1)) {
					// Inside playMp3, even menu types use the BrE URL and odd types use the AmE
					// URL.
					playMp3(pagerPosition);
				}
			} else if (intent.getAction().equals("com.jalriren.cet6.fragments.NewRecordFragment.WAVE_SUCCESS")) {
				startMusic();
			} else if (intent.getAction().equals("com.jalriren.cet6.fragments.NewRecordFragment.MUSIC_REPEATER")) {
				if (mediaPlayer == null) {
					return;
				}
				isRepeater = intent.getBooleanExtra("isRepeater", false);
				startTime = intent.getIntExtra("startTime", 0);
				endTime = intent.getIntExtra("endTime", 0);
				// The loop end is clamped to the track length, so an end of 5000 on a 3000 ms
				// track becomes 3000 and the Handler's end check can still be reached.
				if (endTime >= mediaPlayer.getDuration()) {
					endTime = mediaPlayer.getDuration();
				}
				startMusic();
			} else if (intent.getAction().equals("com.jalriren.cet6.fragments.NewRecordFragment.RANGE_SELECTION")) {
				initSectionDialog();
			}
		}
	};

	/** 当前使用的url */
	private String mp3Url = "";
	/** 片段时间选择 */
	private boolean isRepeater;
	/**
	 * Loop start and end in milliseconds; they are used only while isRepeater is true.
	 */
	private int startTime;
	private int endTime;
	/**
	 * Index of the selected page, set by onPageSelected and 0 at start; playMp3 ignores requests
	 * from any other page.
	 */
	private int fragmentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null); // pages are made again below from the fetched words: restored ones would lack what getInstance sets
		setContentView(R.layout.activity_new_record);

		// One evaluator is created here and handed to every page through getInstance.
		mIse = SpeechEvaluator.createEvaluator(getApplicationContext(), null);

		initView();
		registerMyReceiver();

		// One player is shared by all pages; it is created before the adapter so that getItem can
		// pass it on.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the end of the track a loop restarts from startTime. Without a loop, playback
				// stops and the Handler's polling ends on its next tick.
				if (isRepeater) {
					startMusic();
					mp.seekTo(startTime);
				}
			}
		});

		viewPager.setAdapter(adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return NewRecordFragment.getInstance(position, mIse, mediaPlayer);
			}

			@Override
			public int getCount() {
				// Zero until the first successful fetch, so the pager shows no pages until then.
				return mp3Utils != null ? mp3Utils.size() : 0;
			}

			/** 不缓存旧fragmt */
			@Override
			public int getItemPosition(Object object) {
				// Treating every page as gone makes notifyDataSetChanged rebuild all pages, so a
				// new list never shows fragments from the old one.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				NewRecordFragment newRecordFragment = (NewRecordFragment) super.instantiateItem(container, position);
				// initData runs each time a page is attached, whether super made the fragment or
				// reused it, so the page always gets the current menu type, accent code and word.
				newRecordFragment.initData(menuType, mp3Types[menuType % 2], mp3Utils.get(position));
				return newRecordFragment;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				fragmentPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The first load uses the default field values, menuType 0 and mp3State 0, with no range.
		getMp3Utils(false, "", "");
	}

	private void initView() {
		/** viewPager */
		viewPager = (ViewPager) findViewById(R.id.new_record_view_pager);
		viewPager.setSaveEnabled(false); // its saved state names pages that onCreate does not restore

		/** 剩余题量 */
		recordNNum = (TextView) findViewById(R.id.new_record_num);

		/** 答题进度 */
		questionProgress = (QuestionProgress) findViewById(R.id.new_record_progress);

		/** 关闭 */
		close = (ImageButton) findViewById(R.id.new_record_close);

		recordNNum.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	private void getMp3Utils(boolean isSection, String start, String end) {
		GetBuilder builder = OkHttpUtils.get().url("http://www.wordlist.example/api_word/list");
		// start and end are sent only for a range request.
		if (isSection) {
			builder.addParams("start", start);
			builder.addParams("end", end);
		}
		// type and state always follow the current menu choice; for example, menuType 5 sends type
		// "am" and state 2.
		builder.addParams("type", mp3Types[menuType % 2])
				.addParams("state", String.valueOf(mp3State))
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int i) {
				Toast.makeText(getApplicationContext(), "获取数据错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String s, int i) {
				RequestResult<Mp3UtilGson> requestResult = new Gson().fromJson(s, new TypeToken<RequestResult<Mp3UtilGson>>() {
				}.getType());
				// ret "0" marks success; any other value shows the server's msg and keeps the old
				// list.
				if (requestResult.ret.equals("0")) {
					List<Mp3Util> list = requestResult.data.list;
					// An empty result is only reported, so the pages and counters stay as they
					// were.
					if (list.size() == 0) {
						Toast.makeText(getApplicationContext(), "该区间没有单词", Toast.LENGTH_SHORT).show();
					} else {
						mp3Utils = list;
						// A new list resets both counters: every word remains and none is
						// submitted.
						count = mp3Count = mp3Utils.size();
						progress = 0;

						questionProgress.setMaxWidth(mp3Count);
						initProgress();

						allCount = requestResult.data.count;
						// The popup exists only after the counter has been tapped once; otherwise
						// it gets the total when it is created.
						if (questionPopMenu != null) {
							questionPopMenu.initCount(allCount);
						}
						// Rebuilds every page (see getItemPosition) and returns to the first word.
						adapter.notifyDataSetChanged();
						viewPager.setCurrentItem(0);
					}
				} else {
					Toast.makeText(getApplicationContext(), requestResult.msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initProgress() {
		recordNNum.setText(String.valueOf(count));
		questionProgress.setNowWidth(progress);
	}

	private boolean isValidPosition(int position) {
		return mp3Utils != null && position >= 0 && position < mp3Utils.size();
	}

	private void registerMyReceiver() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.jalriren.cet6.fragments.NewRecordFragment.SUBMIT_SUCCESS");
		intentFilter.addAction("com.jalriren.cet6.fragments.NewRecordFragment.PLAY_MP3");
		intentFilter.addAction("com.jalriren.cet6.fragments.NewRecordFragment.WAVE_SUCCESS");
		intentFilter.addAction("com.jalriren.cet6.fragments.NewRecordFragment.MUSIC_REPEATER");
		intentFilter.addAction("com.jalriren.cet6.fragments.NewRecordFragment.RANGE_SELECTION");

		// Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
		// whole life of the activity.
		registerReceiver(myReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		if (v == recordNNum) {
			// The popup is built and measured once and reused on later taps, so its selected
			// position is set only here.
			if (questionPopMenu == null) {
				questionPopMenu = new QuestionPopMenu(getApplicationContext(), menus);
				questionPopMenu.setMenuCallBack(new QuestionPopMenu.MenuCallBack() {
					@Override
					public void sureListener(int index) {
						// Each pair of types shares one state, with the even index for BrE and the
						// odd index for AmE: types 0-1 give state 0, 2-3 give 1, 4-5 give 2 and
						// 6-7 give 3.
						if (menuType != index) {
							menuType = index;
							if (menuType == 0 || menuType == 1) {
								mp3State = 0;
							} else if (menuType == 2 || menuType == 3) {
								mp3State = 1;
							} else if (menuType == 4 || menuType == 5) {
								mp3State = 2;
							} else if (menuType == 6 || menuType == 7) {
								mp3State = 3;
							}
						}

						// A fetch runs even when the same type is chosen again, which reloads the
						// list from the start.
						getMp3Utils(false, "", "");
					}
				});
				questionPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

					}
				});

				questionPopMenu.initSeletePosition(menuType);
				questionPopMenu.initCount(allCount);
				View contentView = questionPopMenu.getContentView();
				// Measured up front so that its width is known before the first show.
				contentView.measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()),
						Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
			}

			// Right-aligns the popup with the tapped counter; a 200 px view and a 300 px popup
			// give 200 - 300 + 5 = -95.
			int offsetX = v.getWidth() - questionPopMenu.getContentView().getMeasuredWidth() + 5;
			int offsetY = 5;

			PopupWindowCompat.showAsDropDown(questionPopMenu, v, offsetX, offsetY, Gravity.START);
		} else if (v == close) {
			finish();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		sendMusicPrepared();
	}

	/**
	 * Tells the selected page that the new source is ready; playback waits for a later startMusic
	 * call.
	 */
	private void sendMusicPrepared() {
		Intent intent = new Intent();

		intent.setAction(ONPREPARED);
		intent.putExtra("pagerPosition", fragmentPosition);

		sendBroadcast(intent);
	}

	private void sendMusicProgross() {
		Intent intent = new Intent();

		intent.setAction(MUSIC_PROGROSS);
		intent.putExtra("pagerPosition", fragmentPosition);
		intent.putExtra("isRepeater", isRepeater);
		intent.putExtra("progress", musicProgress);

		sendBroadcast(intent);
	}

	/**
	 * 切換音頻
	 */
	private void playMp3(int pagerPosition) {
		// Only the selected page can change or start the audio.
		if (pagerPosition == fragmentPosition) {
			String newMp3Url;
			if (menuType % 2 == 0) {
				newMp3Url = mp3Utils.get(pagerPosition).getEn_mp3();
			} else {
				newMp3Url = mp3Utils.get(pagerPosition).getAm_mp3();
			}

			// If the URL is the same as last time, playback resumes without preparing again;
			// otherwise the player is reset and prepared asynchronously, and onPrepared then
			// broadcasts ONPREPARED.
			if (newMp3Url.equals(mp3Url)) {
				startMusic();
			} else {
				mp3Url = newMp3Url;
				try {
					// Clears the source held from the previous URL before the new one is set.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(mp3Url);
					mediaPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 開始播放
	 */
	private void startMusic() {
		// start is skipped while audio is already playing, so repeated requests neither restart
		// the track nor start a second polling chain.
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			handler.sendEmptyMessage(1);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick reports the position and reschedules itself only while audio plays, so
			// polling stops by itself after a pause or completion.
			if (msg.what == 1) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					musicProgress = mediaPlayer.getCurrentPosition();
					sendMusicProgross();
					// Seeks back once the position passes endTime; with a window of 1000 to 2500
					// ms it jumps back to 1000 at most about 100 ms after 2500.
					if (isRepeater && musicProgress >= endTime) {
						mediaPlayer.seekTo(startTime);
					}
					// Removing pending ticks first keeps at most one in the queue, even if
					// startMusic has also posted one.
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 100);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops broadcasts from driving the player once it is released.
		unregisterReceiver(myReceiver);
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			// With the field null, the Handler and the MUSIC_REPEATER branch skip the player if a
			// tick or broadcast still arrives.
			mediaPlayer = null;
		}
	}

	private void initSectionDialog() {
		if (dialog == null) {
			dialog = new NewRecordSectionDialog(this);
			dialog.setOnSectionListener(new NewRecordSectionDialog.OnSectionListener() {
				@Override
				public void onSure(String start, String end) {
					// Confirming fetches only the chosen range.
					getMp3Utils(true, start, end);
				}

				@Override
				public void onCancle() {
					// Cancelling reloads the full list.
					getMp3Utils(false, "", "");
				}
			});
		}
		dialog.show();
	}
}

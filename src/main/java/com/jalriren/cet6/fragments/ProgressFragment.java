/*
 * Shows the current track's playback position as a percentage on a CustomProgressView and lets the
 * user seek by changing it. When the view is created it restores the last saved progress if a
 * current track exists, then follows MUSIC_CURRENT broadcasts while the view lives. A seek turns
 * the view's percentage back into a time and hands it to MusicUtil.refreshProgress. The receiver
 * is registered in onViewCreated and removed in onDestroyView, so it is tied to the view's
 * lifetime.
 */
package com.jalriren.cet6.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.utils.MusicUtil;
import com.jalriren.cet6.views.CustomProgressView;
import com.jalriren.cet6.views.listener.ProgressListener;

public class ProgressFragment extends Fragment{
	
	private CustomProgressView progressView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.progress_fragment_layout,null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);

		registerMyReceiver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterMyReceiver();
	}

	private void initView(View view) {
		progressView = (CustomProgressView)view.findViewById(R.id.progress_view);
		//判断当前是否有播放音乐，如果有则赋值
		if(MusicPlayService.getCurrentMusic(getActivity()) != null){
			int currentTime = MusicUtil.getLastPlayProgress(getActivity());
			int durationTime = MusicPlayService.getCurrentMusic(getActivity()).getDuration();
			updateProgress(currentTime,durationTime);
		}
		progressView.setProgressListener(new ProgressListener() {
			@Override
			public void updateProgress(float progress) {
				MusicBean bean = MusicPlayService.getCurrentMusic(getActivity());
				if(bean != null ){
					// A duration of 200000 at progress 25.0 gives 200000 * 25 / 100 = 50000; the
					// float result is truncated to int.
					int currentTime = (int)(bean.getDuration()*progress/100);
					MusicUtil.refreshProgress(getActivity(),bean,currentTime);
				}
			}
		});
	}

	private void registerMyReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jalriren.cet6.action.MUSIC_CURRENT");
		intentFilter.addAction("com.jalriren.cet6.action.MUSIC_DURATION");
		intentFilter.addAction("com.jalriren.cet6.action.UPDATE_ACTION");
		// Registered on the activity, so unregisterMyReceiver must use the activity too.
		getActivity().registerReceiver(myReceiver, intentFilter);
	}

	private void unregisterMyReceiver(){
		getActivity().unregisterReceiver(myReceiver);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// UPDATE_ACTION and MUSIC_DURATION are received but their branches do nothing.
			if(intent.getAction().equals("com.jalriren.cet6.action.UPDATE_ACTION")){
				//更新
			}else if(intent.getAction().equals("com.jalriren.cet6.action.MUSIC_CURRENT")){
				//更新进度条进度
				MusicBean bean = MusicPlayService.getCurrentMusic(getActivity());
				// Time updates are ignored while there is no current track; a missing currentTime
				// extra reads as 0.
				if(bean != null ){
					//获取当前音乐播放时间
					int currentTime = intent.getIntExtra("currentTime", 0);
					int durationTime = bean.getDuration();		
					updateProgress(currentTime,durationTime);
				}
			}else if(intent.getAction().equals("com.jalriren.cet6.action.MUSIC_DURATION")){
				//获取当前音乐总时间,
			}
		}
	};


	protected void updateProgress(int currentTime, int durationTime) {
		if(progressView != null){
			// currentTime 30000 of 120000 gives 30000 * 1.0 / 120000 * 100 = 25; the 1.0f forces
			// float division, since integer division would give 0 for any time below the duration.
			progressView.setProgress((int)(currentTime*1.0f/durationTime*100));
			progressView.setDurationTime(durationTime);
		}		
	}
}

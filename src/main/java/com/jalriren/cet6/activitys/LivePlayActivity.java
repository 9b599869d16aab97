/*
 * Plays the stream URL passed in the "path" extra with NELivePlayer, drawing into a SurfaceView.
 * onCreate reads the path, finds the surface and builds the player. Autoplay is off, so the
 * prepared listener starts playback once asynchronous preparation finishes. A surface callback
 * hands the holder to the player when the surface is created, and onDestroy resets and releases
 * the player.
 */
package com.jalriren.cet6.activitys;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.jalriren.cet6.R;

import java.io.IOException;

/**
 * 展示界面
 */
public class LivePlayActivity extends BaseActivity {

    /**
     * Tag for the error and info logs written by the listeners below.
     */
    private static String TAG = LivePlayActivity.class.getSimpleName();

    private String path;//播放地址

    private SurfaceView surfaceView;//展示区域
    private NELivePlayer mLivePlayer = null;// 播放器实例

    //播放器的事件
    NELivePlayer.OnPreparedListener mPreparedListener = new NELivePlayer.OnPreparedListener() {
        //准备完毕 播放
        @Override
        public void onPrepared(NELivePlayer neLivePlayer) {
            // Required because autoplay is turned off in initLivePlay; without this call the
            // prepared stream would not start.
            mLivePlayer.start();
        }
    };

    NELivePlayer.OnErrorListener mErrorListener = new NELivePlayer.OnErrorListener() {
        @Override
        public boolean onError(NELivePlayer neLivePlayer, int i, int i1) {
            // Errors are only logged, with the code and its extra value.
            Log.e(TAG, "错误码=" + i + "-----错误扩展信息=" + i1);
            return false;
        }
    };

    NELivePlayer.OnInfoListener mInfoListener = new NELivePlayer.OnInfoListener() {
        @Override
        public boolean onInfo(NELivePlayer neLivePlayer, int i, int i1) {
            Log.e(TAG, "状态码=" + i + "-----状态扩展信息=" + i1);
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);

        path = getIntent().getStringExtra("path");
        // A null or empty extra both fall back to the fixed stream address below.
        if (TextUtils.isEmpty(path)) {//防止接到null的路径
            path = "rtmp://live-stream.example/live/YOUR_STREAM_KEY";
        }

        initView();
        initLivePlay();
    }

    private void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.live_play_surface_view);
    }

    private void initLivePlay() {
        // 销毁已有的播放器实例，
        if (mLivePlayer != null) {
            mLivePlayer.reset();
            mLivePlayer.release();
            mLivePlayer = null;
        }

        // 创建播放器实例
        mLivePlayer = NELivePlayer.create(getApplicationContext());

        //设置播放引擎参数
        mLivePlayer.setBufferStrategy(1);   //设置缓冲策略
        mLivePlayer.setShouldAutoplay(false);   //prepare完成后不自动播放
        mLivePlayer.setHardwareDecoder(false);   //不使用硬件解码
        mLivePlayer.setOnPreparedListener(mPreparedListener);
        mLivePlayer.setOnErrorListener(mErrorListener);
        mLivePlayer.setOnInfoListener(mInfoListener);

        // 为播放器添加渲染承载的surfaceview
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The display is attached only once the surface exists; the player is not given a
                // display before this callback.
                mLivePlayer.setDisplay(holder);
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        // 为播放器传入要播放的url地址
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Setting the source and preparing run on a separate thread. An IOException is
                    // only printed, so prepareAsync is never reached and the prepared listener
                    // never starts playback.
                    mLivePlayer.setDataSource(Uri.parse(path).toString());
                    mLivePlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Releases the player when the screen closes; the field is not cleared here.
        if (mLivePlayer != null) {
            mLivePlayer.reset();
            mLivePlayer.release();
        }
        super.onDestroy();
    }
}
